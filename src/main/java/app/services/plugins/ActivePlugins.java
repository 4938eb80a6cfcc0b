package app.services.plugins;

import app.core.utilities.Pref;

/**
 * The page that lists the active plugins.
 */
public final class ActivePlugins {

    private ActivePlugins() {
    }

    public static String getUrl() {
        return Pref.getInstance().get("active.plugins.url", "http://127.0.0.1:8080/plugins");
    }
}
