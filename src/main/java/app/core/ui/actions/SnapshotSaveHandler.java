/*
 * Handles the snapshot action. It asks for a PNG target in a save dialog, then passes the write to
 * SnapshotWriteTask through Browser.runTask. Cancelling the dialog writes nothing.
 */
package app.core.ui.actions;

import app.core.base.AppPaths;
import app.frames.Messages;
import app.util.Browser;

import java.io.File;
import java.util.Date;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

final class SnapshotSaveHandler implements EventHandler<ActionEvent> {

    /**
     * Package-private so that SnapshotWriteTask can reach the pane through its parent handler.
     */
    EditorPane editorPane;

    SnapshotSaveHandler(EditorPane editorPane) {
        this.editorPane = editorPane;
    }

    @Override
    public final void handle(ActionEvent event) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle(Messages.getString("Snapshot.title_dialog_file_chooser"));

        ExtensionFilter pngFilter =
                new ExtensionFilter(
                        Messages.getString("Snapshot.file_snapshot_title"), "*.png");
        chooser.getExtensionFilters().addAll(pngFilter);

        // The proposed name is the current time in milliseconds followed by .png, so the
        // suggestion changes from one millisecond to the next.
        chooser.setInitialFileName(new Date().getTime() + ".png");
        // The snapshot directory becomes the start folder only when it exists; otherwise the
        // chooser keeps its own default.
        final File destFolder = new File(AppPaths.getSnapshotDirectory());
        if (destFolder.exists()) {
            chooser.setInitialDirectory(destFolder);
        }

        final File target;
        if ((target = chooser.showSaveDialog(this.editorPane.ownerWindow)) != null) {
            Browser.runTask(this.editorPane.ownerWindow.getScene(), new SnapshotWriteTask(this, target));
        }
    }
}
