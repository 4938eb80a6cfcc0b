package app.plugins;

/**
 * Told the id of the plugin state picked from the plugin state menu.
 */
public interface PluginStateListener {

    void onStateSelected(String stateId);
}
