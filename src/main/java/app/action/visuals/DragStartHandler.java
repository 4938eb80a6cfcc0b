/*
 * Records where in the scene the title bar was pressed, giving the offset that DragHandler
 * subtracts so the window follows the pointer.
 */
package app.action.visuals;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DragStartHandler implements EventHandler<MouseEvent> {
    private ButtonVisualsFrame frame;

    DragStartHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(MouseEvent e) {
        frame.pressX = e.getSceneX();
        frame.pressY = e.getSceneY();
    }
}
