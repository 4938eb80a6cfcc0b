/*
 * Handles a click on the left text-alignment button. It restyles the three horizontal alignment
 * buttons so that only left shows its selected class, and it records 4 in the frame's textHAlign,
 * which saveToAction later writes to the action.
 */
package app.action.visuals;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class AlignLeftHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    AlignLeftHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Skipped when left is already chosen, so a second click cannot add
        // btnTextAlignLeftSelected twice. A fresh frame has textHAlign 0, so its first click
        // passes.
        if (frame.textHAlign != 4) {
            frame.textAlignLeftButton.getStyleClass().remove("btnTextAlignLeft");
            frame.textAlignLeftButton.getStyleClass().add("btnTextAlignLeftSelected");
            frame.textAlignCenterButton.getStyleClass().remove("btnTextAlignCenterSelected");
            frame.textAlignCenterButton.getStyleClass().add("btnTextAlignCenter");
            frame.textAlignRightButton.getStyleClass().remove("btnTextAlignRightSelected");
            frame.textAlignRightButton.getStyleClass().add("btnTextAlignRight");
            frame.textHAlign = 4;
        }
    }
}
