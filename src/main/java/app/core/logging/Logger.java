/*
 * Prints log lines to standard output through one shared instance; info, warn and error only pick
 * the level, and the one-argument warn uses the tag "App".
 */
package app.core.logging;

/**
 * The program's one logger: writes each line, with its level and tag, to standard output.
 */
public final class Logger {

    private static final Logger instance = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return instance;
    }

    public final void info(String tag, String message) {
        log("INFO", tag, message);
    }

    public final void warn(String message) {
        log("WARN", "App", message);
    }

    public final void warn(String tag, String message) {
        log("WARN", tag, message);
    }

    public final void error(String tag, String message) {
        log("ERROR", tag, message);
    }

    private void log(String level, String tag, String message) {
        // For example, error("Actions", "x") prints "[ERROR] [Actions] x".
        System.out.println("[" + level + "] [" + tag + "] " + message);
    }
}
