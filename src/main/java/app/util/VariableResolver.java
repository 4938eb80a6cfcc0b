package app.util;

import app.core.data.ActionData;
import app.core.dynamictext.DynamicTextRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the event's variables ($name) and the registered dynamic texts into a text.
 */
public final class VariableResolver {

    private VariableResolver() {
    }

    /** A null text gives an empty one. Longer names go first, so $username wins over $user. */
    public static String resolve(String text, ActionData data) {
        if (text == null) {
            return "";
        }
        if (data != null) {
            List<String> names = new ArrayList<>(data.getVariables().keySet());
            names.sort((a, b) -> b.length() - a.length());
            for (String name : names) {
                String value = data.get(name);
                text = text.replace("$" + name, value == null ? "" : value);
            }
        }
        return DynamicTextRegistry.getInstance().resolve(text);
    }
}
