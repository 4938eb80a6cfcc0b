package app.plugins;

/**
 * One plugin in the settings window, with what its controls do.
 */
public class PluginListView {

    private boolean allowed;

    public final boolean isAllowed() {
        return allowed;
    }

    public final void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public void start() {
    }

    public void stop() {
    }

    public void remove() {
    }
}
