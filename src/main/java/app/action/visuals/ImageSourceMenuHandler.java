/*
 * Shows a two-item menu for the Change Image button: the first item runs ChooseImageHandler to
 * pick a file, and the second runs IconPackHandler to open an icon pack. A new menu is built on
 * every click.
 */
package app.action.visuals;

import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

final class ImageSourceMenuHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;
    private final Button button;

    ImageSourceMenuHandler(ButtonVisualsFrame frame, Button button) {
        this.frame = frame;
        this.button = button;
    }

    @Override
    public final void handle(ActionEvent event) {

        final ContextMenu contextMenu = new ContextMenu();
        MenuItem fromFileItem = new MenuItem();
        fromFileItem.setText(Messages.getString("TouchObjectFrame.MenuItem_from_file"));
        fromFileItem.setOnAction(new ChooseImageHandler(frame));
        contextMenu.getItems().add(fromFileItem);

        MenuItem fromIconPackItem = new MenuItem();
        fromIconPackItem.setText(Messages.getString("TouchObjectFrame.MenuItem_from_icon_pack"));
        fromIconPackItem.setOnAction(new IconPackHandler(frame));
        contextMenu.getItems().add(fromIconPackItem);

        // The menu's screen position adds the window origin to the layout offsets of the button,
        // its parent and its grandparent. On top of that it adds a fixed 210 across, and the
        // button height plus 36 and 72 down.
        contextMenu.show(frame.frame, frame.frame.getX() + button.getLayoutX() + button.getParent().getLayoutX() + button.getParent().getParent().getLayoutX() + 210,
                frame.frame.getY() + button.getHeight() + 36 + 72 + button.getLayoutY() + button.getParent().getLayoutY() + button.getParent().getParent().getLayoutY());
    }
}
