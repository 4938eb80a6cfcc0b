package app.services.plugins;

import app.core.utilities.Pref;

/**
 * The page that lists the active plugins: the setting active.plugins.url, empty when not set.
 */
public final class ActivePlugins {

    private ActivePlugins() {
    }

    public static String getUrl() {
        return Pref.getInstance().get("active.plugins.url", "");
    }
}
