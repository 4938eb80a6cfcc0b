/*
 * Starts a full press-drag-release gesture on the box, so mouse-drag events reach nodes other than
 * the one where the drag began.
 */
package app.core.ui.actions;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

final class FullDragStartHandler implements EventHandler<MouseEvent> {

    private final VBox box;

    FullDragStartHandler(VBox box) {
        this.box = box;
    }

    @Override
    public final void handle(MouseEvent event) {
        this.box.startFullDrag();
    }
}
