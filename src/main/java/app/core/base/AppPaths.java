package app.core.base;

import app.core.utilities.Pref;

import java.io.File;

/**
 * Folders of the data folder. The data folder comes from the system property app.data, by default a
 * folder in the user's home.
 */
public final class AppPaths {

    /** The settings version this program writes. */
    public static final int SETTINGS_VERSION = 150;

    public static final Settings settings = new Settings();

    private AppPaths() {
    }

    public static String getDataPath() {
        return System.getProperty("app.data", System.getProperty("user.home") + File.separator + ".deskconsole");
    }

    public static String getIconDirectory() {
        return folder("icons");
    }

    public static String getSnapshotDirectory() {
        return folder("snapshots");
    }

    /** Beside the data folder (its name + "-backups"), as a restore deletes the data folder. */
    public static String getBackupDirectory() {
        File data = new File(getDataPath()).getAbsoluteFile();
        File dir = new File(data.getParentFile(), data.getName() + "-backups");
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getPluginDirectory() {
        return folder("plugins");
    }

    public static String getIconPackDirectory() {
        return folder("iconpacks");
    }

    /** The named folder inside the data folder, created when missing. */
    private static String folder(String name) {
        File dir = new File(getDataPath(), name);
        dir.mkdirs();
        return dir.getPath();
    }

    /** Settings that decide how stored page titles are read. */
    public static final class Settings {

        public final int getVersion() {
            return Pref.getInstance().getInt("settings.version", SETTINGS_VERSION);
        }

        public final boolean isLegacyMode() {
            return Boolean.parseBoolean(Pref.getInstance().get("legacy.mode", "false"));
        }
    }
}
