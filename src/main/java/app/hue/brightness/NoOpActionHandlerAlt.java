package app.hue.brightness;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Does nothing, so picking a bridge leaves the stored address unchanged.
 */
final class NoOpActionHandlerAlt implements EventHandler<ActionEvent> {

    @Override
    public final void handle(ActionEvent arg0) {
    }
}
