/*
 * Shows the settings stage and then reloads the frame, so its contents are refreshed each time the
 * window is brought up.
 */
package app.settings.frame;

import app.util.Browser;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ShowWindowHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;

  ShowWindowHandler(SettingsFrame settingsframe) {
    this.settingsFrame = settingsframe;
  }

  @Override
  public final void handle(ActionEvent event) {
    Browser.show(settingsFrame.stage);
    this.settingsFrame.reload();
  }
}
