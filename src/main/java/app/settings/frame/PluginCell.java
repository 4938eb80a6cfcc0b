/*
 * List cell that shows a plugin name on a dark background.
 */
package app.settings.frame;

import javafx.scene.control.ListCell;

final class PluginCell extends ListCell<String> {
  @Override
  protected final void updateItem(String item, boolean empty) {
    super.updateItem(item, empty);

    // Empty or null cells clear both text and style, because reused cells would otherwise keep a
    // previous item's look.
    if (empty || item == null) {
      setText(null);
      setStyle(null);
    } else {
      setText(item);
      setStyle("-fx-background-color: #333333;");
    }
  }
}
