/*
 * Opens a fixed path through SettingsFrame's static openPath, then has the owning frame update its
 * buttons once openPath has returned.
 */
package app.settings.frame;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class OpenPathHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;
  private final String path;

  OpenPathHandler(SettingsFrame settingsframe, String path) {
    this.settingsFrame = settingsframe;
    this.path = path;
  }

  @Override
  public final void handle(ActionEvent event) {
    SettingsFrame.openPath(path);
    this.settingsFrame.updateButtons();
  }
}
