/*
 * Drop-down cell for the light, room and zone type choices, drawing each label on the given
 * background color.
 */
package app.hue.brightness;

import javafx.scene.control.ListCell;

final class TypeListCell extends ListCell<String> {

    private final String color;

    TypeListCell(String color) {
        super();
        this.color = color;
    }

    @Override
    protected final void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // Reused cells must drop stale text and style when they become empty or hold null.
        if (empty || item == null) {
            setText(null);
            setStyle(null);
        } else {
            setText(item);
            setStyle("-fx-background-color: " + color + ";");
        }
    }
}
