package app.core.blocks.actions;

import app.core.data.ActionData;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Root of every action and trigger; each package base maps these calls to its own names.
 */
public abstract class AbstractAction {

    public abstract JSONObject toJson();

    /** Runs the action with the event's data. */
    public abstract void run(ActionData data);

    /** Reads the action's settings from its JSON. */
    public abstract void load(String json);

    /** The action's pane in the rules editor, with its top and bottom margins. */
    public abstract Pane createEditorPane(int left, int top, int bottom, int right, int row);

    /** Frees the action's controls. */
    public void release() {
    }

    /** Called when the device button of the action's rule is pressed. */
    public void holdStart() {
    }

    /** Called when that button is released. */
    public void holdEnd() {
    }

    /** The action's pane in a rule that holds its button. */
    public Pane createHoldPane() {
        return createEditorPane(0, 0, 0, 0, 0);
    }
}
