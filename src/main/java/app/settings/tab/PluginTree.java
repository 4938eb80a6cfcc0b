package app.settings.tab;

import app.core.model.Clip;
import app.tabs.TabHost;

import javafx.scene.layout.VBox;

/**
 * The tree of plugins above the plugin list.
 */
public class PluginTree extends VBox {

    public PluginTree(TabHost source, PluginList list) {
    }

    public void onHide() {
    }

    public void refresh() {
    }

    public void search(String text) {
    }

    public void addListener(PluginListener listener) {
    }

    public void applyFilter(int enabledFilter, int iconFilter, Clip treeSelection) {
    }
}
