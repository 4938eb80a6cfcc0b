package app.util;

import app.core.data.ActionData;

/**
 * Placeholders in button titles: the same resolver as VariableResolver.
 */
public final class PlaceholderUtil {

    private PlaceholderUtil() {
    }

    public static String replace(String text, ActionData data) {
        return VariableResolver.resolve(text, data);
    }
}
