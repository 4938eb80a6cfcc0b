/*
 * Cleans up after a finished task for a visual-change action: it deletes the action's icon file,
 * disposes the action, then reloads the editor pane.
 */
package app.core.ui.actions;

import app.action.visuals.ChangeButtonVisualsAction;
import app.tasks.common.callback.TaskCallback;
import app.util.FileUtils;

final class ActionCompletionCallback implements TaskCallback {

    private EditorPane editorPane;

    private final ChangeButtonVisualsAction action;

    ActionCompletionCallback(EditorPane editorPane, ChangeButtonVisualsAction action) {
        this.editorPane = editorPane;
        this.action = action;
    }

    @Override
    public final void onComplete() {
        // The icon filename is read here, before dispose, while the action is still intact.
        FileUtils.delete(this.action.getIconFilename());

        this.action.dispose();
        this.editorPane.reload();
    }
}
