/*
 * Renders each entry of a combo box's drop-down list as the bridge text with a bridge icon, filled
 * with the given background color.
 */
package app.hue.brightness;

import app.integrations.hue.HueBridges;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class BridgeListCell extends ListCell<String> {

    /**
     * CSS color string inserted verbatim into the background style of every non-empty cell.
     */
    private final String color;

    BridgeListCell(String color) {
        super();
        this.color = color;
    }

    @Override
    protected final void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused, so an empty or null item clears text, icon and style.
        if (empty || item == null) {
            setText(null);
            setGraphic(null);
            setStyle(null);
        } else {
            setText(item);
            // Each update builds its own ImageView node around the shared bridge icon image.
            setGraphic(new ImageView(HueBridges.bridgeIcon));
            setStyle("-fx-background-color: " + color + ";");
        }
    }
}
