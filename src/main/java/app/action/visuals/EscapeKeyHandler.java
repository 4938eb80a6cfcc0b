/*
 * Hides the frame when Escape is pressed, without saving the form. Every key event that reaches it
 * is consumed, whichever key it is.
 */
package app.action.visuals;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

final class EscapeKeyHandler implements EventHandler<KeyEvent> {
    private ButtonVisualsFrame frame;

    EscapeKeyHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(KeyEvent event) {
        if (event.getCode() == KeyCode.ESCAPE) {
            frame.frame.hide();
        }
        event.consume();
    }
}
