package app.settings.tab;

import app.core.states.State;
import app.core.states.StateChangedEvent;
import app.core.states.StateFunction;
import app.core.states.StateManager;
import app.events.EventBus;
import app.plugins.PluginListView;

import com.google.common.eventbus.Subscribe;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * The list of the plugins the tree shows, each with its status and state values. Between onStart
 * and onStop it follows the state values on the event bus.
 */
public class PluginList extends VBox {

    final ListView<PluginListView> listView = new ListView<>();

    public PluginList() {
        listView.setCellFactory(view -> new ListCell<>() {
            @Override
            protected void updateItem(PluginListView plugin, boolean empty) {
                super.updateItem(plugin, empty);
                setText(empty || plugin == null ? null : describe(plugin));
            }
        });
        getChildren().add(listView);
        VBox.setVgrow(listView, Priority.ALWAYS);
    }

    /** The plugin's name, status and state values, one state a line. */
    public static String describe(PluginListView plugin) {
        StringBuilder text = new StringBuilder(plugin.getName() + "  (" + (plugin.isRunning() ? "running" : "stopped")
                + (plugin.isAllowed() ? ", allowed)" : ", not allowed)"));
        for (StateFunction function : plugin.getStates()) {
            State state = StateManager.getInstance().getState(function.id);
            text.append("\n    ").append(function.name).append(": ").append(state == null ? "" : state.getValue());
        }
        return text.toString();
    }

    /** Shows these plugins. */
    final void show(List<PluginListView> plugins) {
        listView.getItems().setAll(plugins);
    }

    public void onShow() {
        listView.refresh();
    }

    public void onResume() {
        listView.refresh();
    }

    public void onStart() {
        EventBus.getInstance().register(this);
    }

    public void onStop() {
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public final void stateChanged(StateChangedEvent event) {
        Platform.runLater(listView::refresh);
    }

    /** Scrolls to the plugin at index; a double click on its tree entry also selects it. */
    public void scrollTo(int entryClickCount, int index) {
        listView.scrollTo(index);
        if (entryClickCount > 1) {
            listView.getSelectionModel().select(index);
        }
    }
}
