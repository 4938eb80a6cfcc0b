package app.logic.state.ui;

import javafx.scene.control.ListCell;

/**
 * Paints each entry with the given background. Empty or null cells clear their text and style
 * because list cells are reused for other rows.
 */
final class WindowsSourceValueCell extends ListCell<String> {
    private final String backgroundColor;

    WindowsSourceValueCell(String backgroundColor_) {
        super();
        this.backgroundColor = backgroundColor_;
    }

    @Override
    protected final void updateItem(String item_, boolean empty_) {
        String item = item_;
        boolean empty = empty_;
        super.updateItem(item, empty);
        if (empty || item == null) {
            this.setText(null);
            this.setStyle(null);
        } else {
            this.setText(item);
            this.setStyle("-fx-background-color: " + backgroundColor + ";");
        }
    }
}
