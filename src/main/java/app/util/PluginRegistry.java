package app.util;

/**
 * The plugins the program knows.
 */
public final class PluginRegistry {

    private static final PluginRegistry instance = new PluginRegistry();

    public static PluginRegistry getInstance() {
        return instance;
    }

    public final void clear() {
    }
}
