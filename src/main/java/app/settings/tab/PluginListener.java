package app.settings.tab;

/**
 * Told about the plugin tree it listens to, and about the plugin picked in it.
 */
public interface PluginListener {

    void setPluginTree(PluginTree tree);

    /** The plugin of that name was clicked in the tree. */
    void onPluginSelected(String name);
}
