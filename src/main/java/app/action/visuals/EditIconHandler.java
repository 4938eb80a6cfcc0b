/*
 * Opens the icon editor on the frame's stored image, hands it the frame's iconList, and makes the
 * frame its owner.
 */
package app.action.visuals;

import app.core.api.ApiClient;
import app.core.base.AppPaths;
import app.pro.ProDialogs;
import app.tools.window.IconEditorFrame;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class EditIconHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    EditIconHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Only names containing ".png" or ".jpg" reach the ProDialogs check, because &&
        // short-circuits, so stored gif files never open the editor. The editor opens only when
        // that check returns OK.
        if ((frame.imageFileName.contains(".png") || frame.imageFileName.contains(".jpg")) && ProDialogs.show(2, ApiClient.current(), true, true) == ProDialogs.OK) {
            IconEditorFrame window = new IconEditorFrame(AppPaths.getIconDirectory() + File.separator + frame.imageFileName,frame.frame, null, null);
            window.setIconEdits(frame.iconList);
            window.initOwner(frame.frame);
            window.show();
        }
    }
}
