/*
 * Handles a click on the center text-alignment button. It restyles the three horizontal alignment
 * buttons so that only center shows its selected class, and it records 5 in the frame's
 * textHAlign, which saveToAction later writes to the action.
 */
package app.action.visuals;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class AlignCenterHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    AlignCenterHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Skipped when center is already chosen, so a second click cannot add
        // btnTextAlignCenterSelected twice. A fresh frame has textHAlign 0, so its first click
        // passes.
        if (frame.textHAlign != 5) {
            frame.textAlignLeftButton.getStyleClass().remove("btnTextAlignLeftSelected");
            frame.textAlignLeftButton.getStyleClass().add("btnTextAlignLeft");
            frame.textAlignCenterButton.getStyleClass().remove("btnTextAlignCenter");
            frame.textAlignCenterButton.getStyleClass().add("btnTextAlignCenterSelected");
            frame.textAlignRightButton.getStyleClass().remove("btnTextAlignRightSelected");
            frame.textAlignRightButton.getStyleClass().add("btnTextAlignRight");
            frame.textHAlign = 5;
        }
    }
}
