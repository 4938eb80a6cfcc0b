package app.settings.tab;

/**
 * Told about the plugin tree it listens to.
 */
public interface PluginListener {

    void setPluginTree(PluginTree tree);
}
