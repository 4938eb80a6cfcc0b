/*
 * Adapts the root action calls to the OBS actions' own names: run goes to execute, load to
 * loadJson, release to dispose and createEditorPane to createPane. It keeps one HBox pane, the
 * editor's link and the action's index. The pane lives until dispose drops it.
 */
package app.core.action.base;

import app.core.data.ActionData;

import java.awt.Color;

import javafx.scene.control.Hyperlink;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

/**
 * Base of the OBS actions.
 */
public abstract class AbstractAction extends app.core.blocks.actions.AbstractAction {

    /** The pane, built once and reused. */
    protected HBox container;

    /** The editor's link that shows this action's text. */
    protected Hyperlink actionLink;

    /** The action's place in its rule's flow. */
    protected int index;

    public abstract void execute(ActionData data);

    public abstract String serialize();

    public abstract void loadJson(String json);

    public abstract String getDisplayText();

    public abstract String getName();

    public abstract String getDescription();

    public abstract Color getMainColor();

    public abstract Color getCellColor();

    public abstract boolean isRepeatable();

    /** Drops the pane. */
    public void dispose() {
        container = null;
    }

    public Pane createPane(int left, int top, int bottom, int right, int row) {
        // The link is made only on the first call, with the text of that moment; later calls reuse
        // it, so its text changes only through updateLink.
        if (actionLink == null) {
            actionLink = new Hyperlink(getDisplayText());
        }
        // Passes the stored index, so the index stays the same.
        return createPane(left, top, bottom, right, row, actionLink, index);
    }

    public Pane createPane(int left, int top, int bottom, int right, int row, Hyperlink link, int index) {
        setIndex(index);
        actionLink = link;
        // Once built, the same HBox is returned on every call; after dispose sets it to null, the
        // next call builds a new empty one.
        if (container == null) {
            container = new HBox(0.0);
        }
        return container;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Shows the action's current text on the link. */
    public void updateLink(Hyperlink link) {
        // A null link is ignored.
        if (link != null) {
            link.setText(getDisplayText());
        }
    }

    @Override
    public void release() {
        // Routes the root's release to dispose, so releasing the action drops its pane.
        dispose();
    }

    @Override
    public void run(ActionData data) {
        execute(data);
    }

    @Override
    public void load(String json) {
        loadJson(json);
    }

    @Override
    public Pane createEditorPane(int left, int top, int bottom, int right, int row) {
        return createPane(left, top, bottom, right, row);
    }
}
