/*
 * Handles a click on the right text-alignment button. It restyles the three horizontal alignment
 * buttons so that only right shows its selected class, and it records 6 in the frame's textHAlign,
 * which saveToAction later writes to the action.
 */
package app.action.visuals;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class AlignRightHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    AlignRightHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Skipped when right is already chosen, so a second click cannot add
        // btnTextAlignRightSelected twice. A fresh frame has textHAlign 0, so its first click
        // passes.
        if (frame.textHAlign != 6) {
            frame.textAlignLeftButton.getStyleClass().remove("btnTextAlignLeftSelected");
            frame.textAlignLeftButton.getStyleClass().add("btnTextAlignLeft");
            frame.textAlignCenterButton.getStyleClass().remove("btnTextAlignCenterSelected");
            frame.textAlignCenterButton.getStyleClass().add("btnTextAlignCenter");
            frame.textAlignRightButton.getStyleClass().remove("btnTextAlignRight");
            frame.textAlignRightButton.getStyleClass().add("btnTextAlignRightSelected");
            frame.textHAlign = 6;
        }
    }
}
