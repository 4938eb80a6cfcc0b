package app.frames;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's texts, from messages.properties.
 */
public final class Messages {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("messages");

    private Messages() {
    }

    /** The text of the key, or the key between exclamation marks when it is missing. */
    public static String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    public static String get(String key) {
        return getString(key);
    }
}
