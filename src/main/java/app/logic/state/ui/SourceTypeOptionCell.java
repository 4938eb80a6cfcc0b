/*
 * List cell for the input/output type combo; it paints each item on the given background color.
 */
package app.logic.state.ui;

import javafx.scene.control.ListCell;

final class SourceTypeOptionCell extends ListCell<String> {
    private final String backgroundColor;

    SourceTypeOptionCell(String backgroundColor) {
        super();
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected final void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // Resets text and style on empty rows, because reused cells would otherwise keep a
        // previous item's look.
        if (empty || item == null) {
            this.setText(null);
            this.setStyle(null);
        } else {
            this.setText(item);
            this.setStyle("-fx-background-color: " + backgroundColor + ";");
        }
    }
}
