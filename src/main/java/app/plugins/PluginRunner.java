package app.plugins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.MenuItem;

/**
 * Runs the plugins of the plugin folder.
 */
public final class PluginRunner {

    private static final PluginRunner instance = new PluginRunner();

    public static PluginRunner getInstance() {
        return instance;
    }

    public final void stopAll() throws IOException {
    }

    public final void forceStopAll() throws IOException {
    }

    public final String getStateName(String stateId) {
        return "";
    }

    public final List<MenuItem> createMenuItems(PluginStateListener listener) {
        return new ArrayList<>();
    }
}
