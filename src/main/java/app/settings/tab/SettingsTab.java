/*
 * Stacks a plugin tree above a plugin list, with the list taking all spare vertical space. Show,
 * resume, start and stop go to the list, while hide and pause act on the tree, as do search,
 * refresh, filtering and listener registration. The tree is built with the host and the list, so
 * it holds both.
 */
package app.settings.tab;

import app.core.model.Clip;
import app.core.theme.Theme;
import app.tabs.BaseTab;
import app.tabs.TabHost;
import app.events.EventBus;

import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public final class SettingsTab extends BaseTab {
    private PluginTree pluginTree;
    private PluginList pluginList;
    private TabHost source;

    public SettingsTab(TabHost source) {
        this.source = source;
        this.pluginList = new PluginList();
        // The list must exist before the tree, because the tree receives it in its constructor.
        this.pluginTree = new PluginTree(source, pluginList);

        getStyleClass().add("generalTabBackground");
        setStyle(Theme.getInstance().getStyle());
        getChildren().add(pluginTree);
        getChildren().add(pluginList);
        VBox.setVgrow(pluginList, Priority.ALWAYS);
    }

    @Override
    public final void dispose() {
        // The tree is unregistered from the event bus, and the host and children are dropped
        // before the base class disposes.
        EventBus.getInstance().unregister(pluginTree);
        source = null;
        getChildren().clear();

        super.dispose();
    }

    @Override
    public final void onShow() {
        pluginList.onShow();
    }

    @Override
    public final void onHide() {
        pluginTree.onHide();
    }

    @Override
    public final void onResume() {
        pluginList.onResume();
    }

    @Override
    public final void onStart() {
        pluginList.onStart();
    }

    @Override
    public final void onStop() {
        pluginList.onStop();
    }

    @Override
    public final void onPause() {
        pluginTree.refresh();
    }

    public final void search(String text) {
        pluginTree.search(text);
    }

    public final void addListener(PluginListener listener) {
        pluginTree.addListener(listener);

        // The listener receives a reference back to the tree after it has been added to the tree.
        listener.setPluginTree(pluginTree);
    }

    public final void refresh() {
        pluginTree.refresh();
    }

    public final void applyFilter(int enabledFilter, int iconFilter, Clip treeSelection) {
        pluginTree.applyFilter(enabledFilter, iconFilter, treeSelection);
    }

    public final void scrollTo(int entryClickCount, int index) {
        pluginList.scrollTo(entryClickCount, index);
    }
}
