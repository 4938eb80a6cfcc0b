/*
 * Handles the middle text-alignment button. Middle gets its selected style, top and bottom get
 * their plain ones, and textVAlign becomes 2, the value saveToAction stores as the vertical
 * alignment.
 */
package app.action.visuals;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class TextMiddleHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    TextMiddleHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Skipped when middle is already chosen, so repeat clicks cannot add
        // btnTextAlignMiddleSelected twice. A fresh frame has textVAlign 0, so its first click
        // passes.
        if (frame.textVAlign != 2) {
            frame.textAlignTopButton.getStyleClass().remove("btnTextAlignTopSelected");
            frame.textAlignTopButton.getStyleClass().add("btnTextAlignTop");

            frame.textAlignMiddleButton.getStyleClass().remove("btnTextAlignMiddle");
            frame.textAlignMiddleButton.getStyleClass().add("btnTextAlignMiddleSelected");

            frame.textAlignBottomButton.getStyleClass().remove("btnTextAlignBottomSelected");
            frame.textAlignBottomButton.getStyleClass().add("btnTextAlignBottom");

            frame.textVAlign = 2;
        }
    }
}
