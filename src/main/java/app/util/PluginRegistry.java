/*
 * Holds the known plugins in one shared copy-on-write list: load rescans the plugin folder and
 * replaces the list's contents, and search, find, remove and clear read or change that same list.
 * getPlugins and load hand out the live list rather than a copy, so later loads show through it.
 */
package app.util;

import app.core.base.AppPaths;
import app.core.logging.Logger;
import app.plugins.PluginListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plugins the program knows: the folders of the plugin folder that hold a plugin.json.
 */
public final class PluginRegistry {

    private static final PluginRegistry instance = new PluginRegistry();

    private final List<PluginListView> plugins = new CopyOnWriteArrayList<>();

    public static PluginRegistry getInstance() {
        return instance;
    }

    /** Reads the plugin folder again; plugins already known keep their process. */
    public final synchronized List<PluginListView> load() {
        File[] folders = new File(AppPaths.getPluginDirectory()).listFiles(File::isDirectory);
        List<PluginListView> found = new ArrayList<>();
        // Files sort by path, so the plugins come out in folder-name order on every load.
        Arrays.sort(folders);
        for (File folder : folders) {
            PluginListView plugin = null;
            // A folder already known reuses its existing object, so a running plugin is not
            // created anew.
            for (PluginListView known : plugins) {
                if (known.getFolder().equals(folder)) {
                    plugin = known;
                    break;
                }
            }
            // A new folder counts only with a plugin.json file; a constructor failure is logged
            // and the folder skipped.
            if (plugin == null && new File(folder, "plugin.json").isFile()) {
                try {
                    plugin = new PluginListView(folder);
                } catch (Exception e) {
                    Logger.getInstance().warn("Plugins", "Cannot read the plugin in " + folder + ": " + e.getMessage());
                }
            }
            if (plugin != null) {
                found.add(plugin);
            }
        }
        // Clearing and refilling replaces the contents; plugins whose folder has vanished drop out
        // here.
        plugins.clear();
        plugins.addAll(found);
        return plugins;
    }

    public final List<PluginListView> getPlugins() {
        return plugins;
    }

    /** The plugins whose name contains the text, in either case. */
    public final List<PluginListView> search(String text) {
        List<PluginListView> found = new ArrayList<>();
        for (PluginListView plugin : plugins) {
            // Both sides are lower-cased, so "Cam" matches "webcam"; an empty text matches every
            // plugin.
            if (plugin.getName().toLowerCase().contains(text.toLowerCase())) {
                found.add(plugin);
            }
        }
        return found;
    }

    /** The plugin of that name, or null. */
    public final PluginListView find(String name) {
        for (PluginListView plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public final void remove(PluginListView plugin) {
        plugins.remove(plugin);
    }

    public final void clear() {
        plugins.clear();
    }
}
