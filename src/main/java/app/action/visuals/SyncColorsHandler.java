/*
 * Copies the background start color into the end picker, so both background colors become the
 * same.
 */
package app.action.visuals;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class SyncColorsHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    SyncColorsHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {
        frame.bgEndPicker.setValue(frame.bgStartPicker.getValue());
    }
}
