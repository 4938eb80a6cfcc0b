package app.plugins;

import app.core.states.StateFunction;
import app.util.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.MenuItem;

/**
 * Runs the plugins of the plugin folder and lists their states.
 */
public final class PluginRunner {

    private static final PluginRunner instance = new PluginRunner();

    private PluginRunner() {
        Runtime.getRuntime().addShutdownHook(new Thread(this::forceStopAll));
    }

    public static PluginRunner getInstance() {
        return instance;
    }

    /** Reads the plugin folder and starts the allowed plugins. */
    public final void startAll() {
        for (PluginListView plugin : PluginRegistry.getInstance().load()) {
            if (plugin.isAllowed()) {
                plugin.start();
            }
        }
    }

    /** Asks every running plugin to stop. */
    public final void stopAll() {
        for (PluginListView plugin : PluginRegistry.getInstance().getPlugins()) {
            plugin.stop();
        }
    }

    /** Kills the plugins that still run. */
    public final void forceStopAll() {
        for (PluginListView plugin : PluginRegistry.getInstance().getPlugins()) {
            plugin.forceStop();
        }
    }

    /** "plugin name: state name", or "" for an id no plugin declares. */
    public final String getStateName(String stateId) {
        for (PluginListView plugin : PluginRegistry.getInstance().getPlugins()) {
            for (StateFunction state : plugin.getStates()) {
                if (state.id.equals(stateId)) {
                    return plugin.getName() + ": " + state.name;
                }
            }
        }
        return "";
    }

    /** One item per plugin state; choosing it tells the listener the state's id. */
    public final List<MenuItem> createMenuItems(PluginStateListener listener) {
        List<MenuItem> items = new ArrayList<>();
        for (PluginListView plugin : PluginRegistry.getInstance().getPlugins()) {
            for (StateFunction state : plugin.getStates()) {
                MenuItem item = new MenuItem(getStateName(state.id));
                item.setOnAction(e -> listener.onStateSelected(state.id));
                items.add(item);
            }
        }
        return items;
    }
}
