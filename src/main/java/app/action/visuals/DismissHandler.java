package app.action.visuals;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

/**
 * Bottom bar handler that writes the form into the action and hides the frame; the parent stage
 * is not kept.
 */
final class DismissHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    DismissHandler(ButtonVisualsFrame frame, Stage parent) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {
        frame.saveToAction();
        frame.hide();
    }
}
