/*
 * Moves the frame while its title bar is dragged, placing it at the pointer's screen position
 * minus the grab offset DragStartHandler recorded.
 */
package app.action.visuals;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DragHandler implements EventHandler<MouseEvent> {
    private ButtonVisualsFrame frame;

    DragHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(MouseEvent me) {
        frame.frame.setX(me.getScreenX() - frame.pressX);
        frame.frame.setY(me.getScreenY() - frame.pressY);
    }
}
