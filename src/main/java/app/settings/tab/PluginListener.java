package app.settings.tab;

/**
 * Given the plugin tree it listens to, so it can call back into it.
 */
public interface PluginListener {

    void setPluginTree(PluginTree tree);
}
