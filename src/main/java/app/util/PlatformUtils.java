package app.util;

/**
 * Facts about the operating system.
 */
public final class PlatformUtils {

    private PlatformUtils() {
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().contains("mac");
    }

    /** Systems whose default fonts need the wider layout. */
    public static boolean isWideLayout() {
        return !System.getProperty("os.name", "").toLowerCase().contains("windows");
    }
}
