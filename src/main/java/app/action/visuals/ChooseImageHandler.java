/*
 * Menu item handler that runs the frame's chooseImage, which opens the file chooser and stores the
 * picked image.
 */
package app.action.visuals;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ChooseImageHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    ChooseImageHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {

        frame.chooseImage();
    }
}
