/*
 * On a single click in the plugin tree, tells the settings frame which plugin is selected.
 */
package app.settings.frame;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.scene.text.Text;

final class PluginTreeClickHandler implements EventHandler<MouseEvent> {
  private SettingsFrame settingsFrame;
  private final TreeView treeView;

  PluginTreeClickHandler(SettingsFrame settingsframe, TreeView tree) {
    this.settingsFrame = settingsframe;
    this.treeView = tree;
  }

  @Override
  public final void handle(MouseEvent event) {
    // Only a click count of exactly 1 passes, so double clicks are ignored.
    if (event.getClickCount() == 1) {

      PickResult pickResult = event.getPickResult();
      Node node = pickResult.getIntersectedNode();
      // Only clicks that land on a Text or a TreeCell are handled. Clicks on any other node do
      // nothing.
      if (node instanceof Text || node instanceof TreeCell) {

        // empty tree cells are ignored
        TreeCell cell;
        if (node instanceof TreeCell) {
          cell = (TreeCell) node;
          // A cell with null text shows no item, and returning here keeps such a click from
          // reselecting the previously selected plugin.
          if (cell.getText() == null) {
            return;
          }
        }
        // The value comes from the tree's selection model, not from the clicked node. A null
        // selection is skipped.
        TreeItem<String> item = (TreeItem) this.treeView.getSelectionModel().getSelectedItem();
        if (item != null) {
          this.settingsFrame.selectPlugin(item.getValue());
        }
      }
    }
  }
}
