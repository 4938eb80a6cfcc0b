/*
 * Adapts the root calls to the Twitter actions' names. run goes to execute, load to deserialize,
 * and createEditorPane to buildPane.
 */
package app.core.base.action;

import app.core.data.ActionData;
import app.twitter.action.TwitterManager;

import java.awt.Color;

import javafx.scene.layout.Pane;

/**
 * Base of the Twitter actions.
 */
public abstract class AbstractAction extends app.core.blocks.actions.AbstractAction {

    /**
     * One manager, taken when the class loads, is shared by every subclass.
     */
    protected static final TwitterManager twitterManager = TwitterManager.getInstance();

    public abstract void execute(ActionData data);

    public abstract String serialize();

    public abstract void deserialize(String json);

    public abstract String getDisplayText();

    public abstract String getTypeName();

    public abstract String getPreview();

    public abstract Color getPrimaryColor();

    public abstract Color getSecondaryColor();

    public abstract boolean isMultiRow();

    public abstract Pane buildPane(int border, int initialMargin, int margin, int topRadius, int bottomRadius);

    @Override
    public void run(ActionData data) {
        execute(data);
    }

    @Override
    public void load(String json) {
        deserialize(json);
    }

    @Override
    public Pane createEditorPane(int left, int top, int bottom, int right, int row) {
        // left, top and bottom become border, initialMargin and margin, and both radii are fixed
        // at 10.
        return buildPane(left, top, bottom, 10, 10);
    }
}
