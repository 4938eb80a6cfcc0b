/*
 * Closes the settings frame when an action fires.
 */
package app.settings.frame;

import app.events.EventBus;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CloseHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;

  CloseHandler(SettingsFrame settingsframe) {
    this.settingsFrame = settingsframe;
  }

  @Override
  public final void handle(ActionEvent event) {
    // The frame is unregistered from the event bus before the stage is hidden, so it is no longer
    // registered while hidden.
    EventBus.getInstance().unregister(this.settingsFrame);
    this.settingsFrame.stage.hide();
  }
}
