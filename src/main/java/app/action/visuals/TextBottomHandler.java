/*
 * Handles the bottom text-alignment button. Bottom gets its selected style, top and middle get
 * their plain ones, and textVAlign becomes 3, the value saveToAction stores as the vertical
 * alignment.
 */
package app.action.visuals;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class TextBottomHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    TextBottomHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Skipped when bottom is already chosen, so repeat clicks cannot add
        // btnTextAlignBottomSelected twice. A fresh frame has textVAlign 0, so its first click
        // passes.
        if (frame.textVAlign !=3) {
            frame.textAlignTopButton.getStyleClass().remove("btnTextAlignTopSelected");
            frame.textAlignTopButton.getStyleClass().add("btnTextAlignTop");

            frame.textAlignMiddleButton.getStyleClass().remove("btnTextAlignMiddleSelected");
            frame.textAlignMiddleButton.getStyleClass().add("btnTextAlignMiddle");

            frame.textAlignBottomButton.getStyleClass().remove("btnTextAlignBottom");
            frame.textAlignBottomButton.getStyleClass().add("btnTextAlignBottomSelected");

            frame.textVAlign = 3;
        }
    }
}
