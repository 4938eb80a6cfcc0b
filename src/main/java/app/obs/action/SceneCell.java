/*
 * List cell used by the scene and action combo boxes that shows each item on the background colour
 * given to its constructor. For an empty or null row it clears both text and style, so a reused
 * cell does not keep an earlier item's look.
 */
package app.obs.action;

import javafx.scene.control.ListCell;

final class SceneCell extends ListCell<String> {

        private final String cellColor;

        SceneCell(final String cellColor) {
                this.cellColor = cellColor;
        }


        @Override
        protected final void updateItem(final String item, final boolean empty) {
                super.updateItem(item, empty);
                if(empty || (item == null)) {
                        setText(null);
                        setStyle(null);
                } else {
                        setText(item);
                        setStyle("-fx-background-color: " + cellColor + ";");
                }
        }
}
