/*
 * Adapts the root calls to the button visuals action's names: run goes to execute, load to
 * fromJson, release to releasePane and createEditorPane to createPane. RuleEngine calls holdStart
 * when a hold rule's button is pressed and holdEnd when it is released. Both send a visuals update
 * with empty data.
 */
package app.core.base.actions;

import app.core.data.ActionData;

import java.awt.Color;

import javafx.scene.layout.Pane;

/**
 * Base of the button visuals action.
 */
public abstract class AbstractAction extends app.core.blocks.actions.AbstractAction {

    public abstract boolean isSupported();

    public abstract void releasePane();

    public abstract void execute(ActionData data);

    public abstract String toJsonString();

    public abstract void fromJson(String json);

    public abstract String getSummary();

    public abstract String getCategory();

    public abstract String getDescription();

    public abstract Color getPrimaryColor();

    public abstract Color getSecondaryColor();

    public abstract String getType();

    public abstract Pane createPane(int indent, int gap, int width, int titleArcRadius, int bottomArcRadius);

    public abstract void sendVisualsUpdate(boolean makeRestorePoint, boolean restoreFromRestorePoint, ActionData data);

    /** Releases the action's pane. */
    public void dispose() {
        // release reaches releasePane through this method.
        releasePane();
    }

    @Override
    public void release() {
        dispose();
    }

    @Override
    public void run(ActionData data) {
        execute(data);
    }

    /** The held button keeps a restore point, then gets the changes. */
    @Override
    public void holdStart() {
        sendVisualsUpdate(true, false, new ActionData());
    }

    /** The released button gets back the visuals of its restore point. */
    @Override
    public void holdEnd() {
        sendVisualsUpdate(false, true, new ActionData());
    }

    @Override
    public void load(String json) {
        fromJson(json);
    }

    @Override
    public Pane createEditorPane(int left, int top, int bottom, int right, int row) {
        // left, top and bottom become indent, gap and width, and both arc radii are fixed at 10.
        return createPane(left, top, bottom, 10, 10);
    }
}
