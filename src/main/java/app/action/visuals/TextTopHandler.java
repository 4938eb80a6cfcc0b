/*
 * Handles the top text-alignment button. Top gets its selected style, middle and bottom get their
 * plain ones, and textVAlign becomes 1, the value saveToAction stores as the vertical alignment.
 */
package app.action.visuals;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class TextTopHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    TextTopHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Skipped when top is already chosen, so repeat clicks cannot add btnTextAlignTopSelected
        // twice. A fresh frame has textVAlign 0, so its first click passes.
        if (frame.textVAlign != 1) {
            frame.textAlignTopButton.getStyleClass().remove("btnTextAlignTop");
            frame.textAlignTopButton.getStyleClass().add("btnTextAlignTopSelected");

            frame.textAlignMiddleButton.getStyleClass().remove("btnTextAlignMiddleSelected");
            frame.textAlignMiddleButton.getStyleClass().add("btnTextAlignMiddle");

            frame.textAlignBottomButton.getStyleClass().remove("btnTextAlignBottomSelected");
            frame.textAlignBottomButton.getStyleClass().add("btnTextAlignBottom");

            frame.textVAlign = 1;
        }
    }
}
