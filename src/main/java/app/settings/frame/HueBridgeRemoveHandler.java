/*
 * Removes one Hue bridge by its id when the action fires, then asks the settings frame to redraw
 * its bridge list so the removed entry disappears.
 */
package app.settings.frame;

import app.integrations.hue.HueBridge;
import app.integrations.hue.HueBridges;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class HueBridgeRemoveHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;
  private final HueBridge bridge;

  HueBridgeRemoveHandler(SettingsFrame settingsframe, HueBridge bridge) {
    this.settingsFrame = settingsframe;
    this.bridge = bridge;
  }

  @Override
  public final void handle(ActionEvent event) {
    HueBridges.remove(this.bridge.getId());

    this.settingsFrame.refreshHueBridges();
  }
}
