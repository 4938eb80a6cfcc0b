package app.util;

import app.core.base.AppPaths;

import java.io.File;

/**
 * Files of the icon folder.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static String getIconPath(String iconFilename) {
        return AppPaths.getIconDirectory() + File.separator + iconFilename;
    }

    /** Deletes the icon of that bare name from the icon folder. */
    public static boolean delete(String name) {
        return name != null && new File(getIconPath(name)).delete();
    }
}
