/*
 * Checks that search and filter in SettingsTab narrow the plugin tree, and that the plugin list
 * shows the same names in the same order. plugin() writes a plugin folder with a plugin.json and,
 * if asked, an "allowed" marker. shown() reads the tree's names on the JavaFX thread and asserts
 * that the list matches them. The finally block disposes the tab, deletes the folders and reloads
 * the registry.
 */
package app.settings.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.Fx;
import app.core.base.AppPaths;
import app.core.model.Clip;
import app.plugins.PluginListView;
import app.tabs.TabHost;
import app.util.PluginRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Search and filter of the Settings tab's plugin tree, which the plugin list follows. */
class PluginTreeTest {

    private static File plugin(String id, String name, boolean allowed) throws Exception {
        File folder = new File(AppPaths.getPluginDirectory(), id);
        Files.createDirectories(folder.toPath());
        // The id and name are inserted without escaping, and the single state gets the id
        // "<id>.on".
        Files.writeString(folder.toPath().resolve("plugin.json"), "{\"id\": \"" + id + "\", \"name\": \"" + name
                + "\", \"command\": [\"java\", \"Plugin.java\"], \"states\": [{\"id\": \"" + id + ".on\", \"name\": \"On\"}]}");
        if (allowed) {
            new File(folder, "allowed").createNewFile();
        }
        return folder;
    }

    private static List<String> shown(SettingsTab tab) throws Exception {
        return Fx.call(() -> {
            // The casts rely on the tree being the tab's first child and the list its second.
            PluginTree tree = (PluginTree) tab.getChildren().get(0);
            PluginList list = (PluginList) tab.getChildren().get(1);
            List<String> names = tree.tree.getRoot().getChildren().stream().map(item -> item.getValue()).collect(Collectors.toList());
            assertEquals(names, list.listView.getItems().stream().map(PluginListView::getName).collect(Collectors.toList()));
            return names;
        });
    }

    @Test
    void searchAndFilterPickThePluginsOfTreeAndList() throws Exception {
        File alpha = plugin("test-alpha", "Alpha lights", true);
        File beta = plugin("test-beta", "Beta chat", false);
        SettingsTab tab = Fx.call(() -> new SettingsTab(new TabHost()));
        try {
            assertEquals(List.of("Alpha lights", "Beta chat"), shown(tab));
            // "LIGHT" matches "Alpha lights", so search ignores case and matches part of a name.
            Fx.run(() -> tab.search("LIGHT"));
            assertEquals(List.of("Alpha lights"), shown(tab));

            Fx.run(() -> {
                // The search is cleared first so the filter alone decides what shows. Filter (2,
                // 0, null) must leave only "Beta chat", and (0, 2) with an "Alpha lights" clip
                // only "Alpha lights".
                tab.search("");
                tab.applyFilter(2, 0, null);
            });
            assertEquals(List.of("Beta chat"), shown(tab));
            Fx.run(() -> tab.applyFilter(0, 2, new Clip("Alpha lights")));
            assertEquals(List.of("Alpha lights"), shown(tab));
        } finally {
            Fx.run(tab::dispose);
            FileUtils.deleteDirectory(alpha);
            FileUtils.deleteDirectory(beta);
            // The reload runs after the folders are deleted so the registry forgets both test
            // plugins.
            PluginRegistry.getInstance().load();
        }
    }
}
