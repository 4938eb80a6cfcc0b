/*
 * Mouse handler that opens the editor for one action on a double click. A click with the selection
 * modifier held is left alone, so it can be used for selection instead.
 */
package app.core.ui.actions;

import app.core.base.actions.AbstractAction;
import app.core.api.ApiClient;
import app.util.PlatformUtils;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DoubleClickOpenHandler implements EventHandler<MouseEvent> {

    private EditorPane editorPane;

    private final AbstractAction action;

    DoubleClickOpenHandler(EditorPane editorPane, AbstractAction action) {
        this.editorPane = editorPane;
        this.action = action;
    }

    @Override
    public final void handle(MouseEvent e) {
        boolean handleSelect = e.isControlDown();
        // On macOS only Command counts as the selection modifier, and Control is then ignored.
        if (PlatformUtils.isMac()) {
            handleSelect = e.isMetaDown();
        }
        // Any click count above one opens the editor, including a triple click.
        if (e.getClickCount() > 1 && !handleSelect) {
            ApiClient.openEditor(this.action, this.editorPane.ownerWindow);
        }
    }
}
