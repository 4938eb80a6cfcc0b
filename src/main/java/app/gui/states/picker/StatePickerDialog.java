/*
 * Builds a list of the states the StateManager holds when the dialog is made, with the row and
 * list colours taken from two CSS values. Selecting a state stores it, calls the listener, which
 * reads it back through getState, and closes the dialog if closeOnPick is set.
 */
package app.gui.states.picker;

import app.core.states.State;
import app.core.states.StateManager;

import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

/**
 * Lists the registered states; picking one tells the listener.
 */
public class StatePickerDialog extends Stage {

    /** Told the dialog whose state was picked. */
    public interface Listener {
        void onPicked(StatePickerDialog dialog);
    }

    /**
     * Null until the first pick.
     */
    private State state;

    public StatePickerDialog(int width, int height, String startColorCss, String endColorCss, boolean closeOnPick, Listener listener) {
        ListView<State> list = new ListView<>();
        // A snapshot: states registered after construction are not listed.
        list.getItems().addAll(StateManager.getInstance().getStates());
        list.setStyle("-fx-background-color: " + startColorCss + ";");
        list.setCellFactory(view -> new ListCell<>() {
            @Override
            protected void updateItem(State item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : item.getName());
                // Set on every cell, empty ones included, so unused rows also take the end colour.
                setStyle("-fx-background-color: " + endColorCss + "; -fx-text-fill: #ffffff;");
            }
        });
        // Selecting a state (by click or by keys) picks it.
        list.getSelectionModel().selectedItemProperty().addListener((observable, oldState, newState) -> {
            // A cleared selection reports null and is ignored.
            if (newState != null) {
                // Stored before the listener runs so its getState call sees the new state.
                state = newState;
                listener.onPicked(this);
                if (closeOnPick) {
                    close();
                }
            }
        });
        setTitle("Select a state");
        setScene(new Scene(list, width, height));
    }

    public final State getState() {
        return state;
    }
}
