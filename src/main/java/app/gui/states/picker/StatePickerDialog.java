package app.gui.states.picker;

import app.core.states.State;

import javafx.stage.Stage;

/**
 * Lists the registered states; picking one tells the listener.
 */
public class StatePickerDialog extends Stage {

    /** Told the dialog whose state was picked. */
    public interface Listener {
        void onPicked(StatePickerDialog dialog);
    }

    private State state;

    public StatePickerDialog(int width, int height, String startColorCss, String endColorCss, boolean closeOnPick, Listener listener) {
    }

    public final State getState() {
        return state;
    }
}
