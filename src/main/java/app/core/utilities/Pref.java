/*
 * Loads the settings file from the data folder once, when the singleton is first built, and serves
 * string, int and boolean lookups that fall back to a default the caller gives. Each set changes
 * the in-memory properties and then writes the whole file back. A read or write failure is only
 * logged, so the program keeps running on defaults or on unsaved values. The typed accessors below
 * each wrap one fixed key.
 */
package app.core.utilities;

import app.core.base.AppPaths;
import app.core.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The settings, kept in settings.properties in the data folder. Every host, port and URL of an
 * outside service is a setting here.
 */
public final class Pref {

    /**
     * Built lazily by getInstance on first use.
     */
    private static Pref instance;

    private final Properties properties = new Properties();

    private final File file;

    /**
     * A missing file is not an error: the settings start empty and every lookup returns its
     * default.
     */
    private Pref() {
        file = new File(AppPaths.getDataPath(), "settings.properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                Logger.getInstance().error("Settings", "Cannot read " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * Synchronized so two threads calling first at the same time cannot each build an instance
     * with its own properties.
     */
    public static synchronized Pref getInstance() {
        if (instance == null) {
            instance = new Pref();
        }
        return instance;
    }

    public final String get(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * The default goes in as text and is parsed back when the key is absent; trimming lets " 4455
     * " parse, while "abc" falls back to the default.
     */
    public final int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(get(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Stores the value (null removes the key) and saves the file. */
    public final synchronized void set(String key, String value) {
        // Properties rejects null values, so null is turned into removing the key.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        // Creates the data folder for a first save; if that fails, the write below fails and is
        // logged.
        file.getParentFile().mkdirs();
        // Rewrites the whole file on every call, so each setter costs one file write; on failure
        // the new value stays in memory only.
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            Logger.getInstance().error("Settings", "Cannot write " + file + ": " + e.getMessage());
        }
    }

    public final String getLastImageDir() {
        // Falls back to the user's home directory.
        return get("last.image.dir", System.getProperty("user.home"));
    }

    public final void setLastImageDir(String dir) {
        set("last.image.dir", dir);
    }

    /**
     * Like every setter here, passing null clears the stored value.
     */
    public final void setTwitterToken(String token) {
        set("twitter.token", token);
    }

    public final void setTwitterTokenSecret(String secret) {
        set("twitter.token.secret", secret);
    }

    public final void setTwitterScreenName(String screenName) {
        set("twitter.screen.name", screenName);
    }

    public final boolean isPhotoshopConfigured() {
        // Only "true", in any case, counts as configured; anything else reads as false.
        return Boolean.parseBoolean(get("photoshop.configured", "false"));
    }

    public final void setPhotoshopConfigured() {
        set("photoshop.configured", "true");
    }

    public final String getPhotoshopHost() {
        return get("photoshop.host", "127.0.0.1");
    }

    public final String getPhotoshopPassword() {
        return get("photoshop.password", "");
    }
}
