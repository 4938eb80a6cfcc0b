package app.settings.tab;

import app.core.model.Clip;
import app.core.states.StateFunction;
import app.events.EventBus;
import app.plugins.PluginListView;
import app.tabs.TabHost;
import app.util.PluginRegistry;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * The tree of plugins (with their states) above the plugin list, which shows the same plugins. A
 * plugin shows when its name contains the search text and it passes the filter: enabled 0 = all,
 * 1 = allowed, 2 = not allowed; icon 0 = all, 1 = with an icon.png in its folder, 2 = without;
 * a Clip shows only the plugin of its name.
 */
public class PluginTree extends VBox {

    final TreeView<String> tree = new TreeView<>(new TreeItem<>());

    private final PluginList list;

    private final TextField searchField = new TextField();

    private final ComboBox<String> enabledBox = new ComboBox<>(FXCollections.observableArrayList("All", "Allowed", "Not allowed"));

    private final List<PluginListView> shown = new ArrayList<>();

    private String searchText = "";

    private int enabledFilter;

    private int iconFilter;

    private Clip selection;

    public PluginTree(TabHost source, PluginList list) {
        this.list = list;
        searchField.setPromptText("Search plugins");
        searchField.textProperty().addListener((value, old, text) -> search(text));
        enabledBox.getSelectionModel().select(0);
        enabledBox.setOnAction(event -> applyFilter(enabledBox.getSelectionModel().getSelectedIndex(), iconFilter, selection));
        Button refresh = new Button("Refresh");
        refresh.setOnAction(event -> refresh());
        tree.setShowRoot(false);
        tree.setPrefHeight(180);
        tree.setOnMouseClicked(event -> {
            TreeItem<String> item = tree.getSelectionModel().getSelectedItem();
            while (item != null && item.getParent() != tree.getRoot()) {
                item = item.getParent();
            }
            if (item != null) {
                list.scrollTo(event.getClickCount(), tree.getRoot().getChildren().indexOf(item));
            }
        });
        getChildren().addAll(new HBox(8, searchField, enabledBox, refresh), tree);
        EventBus.getInstance().register(this);
        refresh();
    }

    public void onHide() {
        tree.getSelectionModel().clearSelection();
    }

    /** Reads the plugin folder again. */
    public void refresh() {
        PluginRegistry.getInstance().load();
        update();
    }

    public void search(String text) {
        searchText = text;
        searchField.setText(text);
        update();
    }

    /** The tree has no callbacks yet; SettingsTab hands the listener the tree itself. */
    public void addListener(PluginListener listener) {
    }

    public void applyFilter(int enabledFilter, int iconFilter, Clip treeSelection) {
        this.enabledFilter = enabledFilter;
        this.iconFilter = iconFilter;
        this.selection = treeSelection;
        enabledBox.getSelectionModel().select(enabledFilter);
        update();
    }

    @Subscribe
    public final void pluginChanged(PluginListView plugin) {
        Platform.runLater(this::update);
    }

    /** Shows the plugins that pass the search and the filter, in the tree and the list. */
    private void update() {
        shown.clear();
        List<TreeItem<String>> items = new ArrayList<>();
        for (PluginListView plugin : PluginRegistry.getInstance().search(searchText)) {
            File icon = new File(plugin.getFolder(), "icon.png");
            if ((enabledFilter == 0 || plugin.isAllowed() == (enabledFilter == 1))
                    && (iconFilter == 0 || icon.isFile() == (iconFilter == 1))
                    && (selection == null || selection.name.equals(plugin.getName()))) {
                TreeItem<String> item = new TreeItem<>(plugin.getName(), icon.isFile() ? new ImageView(new Image(icon.toURI().toString(), 16, 16, true, true)) : null);
                for (StateFunction state : plugin.getStates()) {
                    item.getChildren().add(new TreeItem<>(state.name));
                }
                items.add(item);
                shown.add(plugin);
            }
        }
        tree.getRoot().getChildren().setAll(items);
        list.show(shown);
    }
}
