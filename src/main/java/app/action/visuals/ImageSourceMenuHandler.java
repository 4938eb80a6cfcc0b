package app.action.visuals;

import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

/**
 * Shows a menu for choosing the icon source: a file on disk or an icon pack.
 */
final class ImageSourceMenuHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;
    private final Button button;

    ImageSourceMenuHandler(ButtonVisualsFrame frame, Button button1) {
        this.frame = frame;
        button=button1;
    }

    @Override
    public final void handle(ActionEvent event) {

        final ContextMenu contextMenu = new ContextMenu();
        MenuItem mi2 = new MenuItem();
        mi2.setText(Messages.getString("TouchObjectFrame.MenuItem_from_file"));
        mi2.setOnAction(new ChooseImageHandler(frame));
        contextMenu.getItems().add(mi2);

        MenuItem mi1 = new MenuItem();
        mi1.setText(Messages.getString("TouchObjectFrame.MenuItem_from_icon_pack"));
        mi1.setOnAction(new IconPackHandler(frame));
        contextMenu.getItems().add(mi1);

        // Adds the layout offsets of the button, its parent and its grandparent to the stage
        // origin, plus the fixed pixel offsets 210, 36 and 72.
        contextMenu.show(frame.frame, frame.frame.getX() + button.getLayoutX() + button.getParent().getLayoutX() + button.getParent().getParent().getLayoutX() + 210,
                frame.frame.getY() + button.getHeight() + 36 + 72 + button.getLayoutY() + button.getParent().getLayoutY() + button.getParent().getParent().getLayoutY());
    }
}
