/*
 * Copies every row of the settings frame's data table to the system clipboard as plain text, with
 * one "key: value" line per item under a fixed heading.
 */
package app.settings.frame;

import app.core.model.DataItem;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.Iterator;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CopyDataHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;

  CopyDataHandler(SettingsFrame settingsframe) {
    this.settingsFrame = settingsframe;
  }

  @Override
  public final void handle(ActionEvent event) {
    String result = "Desk Console desktop data: \n\n";
    Iterator<DataItem> all = this.settingsFrame.dataView.getItems().iterator();
    while (all.hasNext()) {
      DataItem item = all.next();
      String key = item.getKey();
      String value = item.getValue();
      // For example, an item with key os and value Linux adds the line "os: Linux". An empty table
      // leaves only the heading.
      result += key + ": " + value + "\n";
    }
    StringSelection stringSelection = new StringSelection(result);
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // The selection is passed as its own clipboard owner.
    clipboard.setContents(stringSelection, stringSelection);
  }
}
