/*
 * Forwards a button press to the owning settings frame's clearSelection and ignores the event
 * itself.
 */
package app.settings.frame;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ClearSelectionHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;

  ClearSelectionHandler(SettingsFrame settingsframe) {
    this.settingsFrame = settingsframe;
  }

  @Override
  public final void handle(ActionEvent event) {
    this.settingsFrame.clearSelection();
  }
}
