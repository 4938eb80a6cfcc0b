/*
 * Delegates to the settings frame's openFolder. The frame decides which folder opens and how.
 */
package app.settings.frame;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class OpenDataFolderHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;

  OpenDataFolderHandler(SettingsFrame settingsframe) {
    this.settingsFrame = settingsframe;
  }

  @Override
  public final void handle(ActionEvent event) {
    this.settingsFrame.openFolder();
  }
}
