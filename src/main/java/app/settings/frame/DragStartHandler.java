/*
 * Records where inside the scene the mouse was pressed. DragHandler later subtracts this offset
 * from screen coordinates while it moves the window.
 */
package app.settings.frame;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DragStartHandler implements EventHandler<MouseEvent> {
  private SettingsFrame settingsFrame;

  DragStartHandler(SettingsFrame settingsframe) {
    this.settingsFrame = settingsframe;
  }

  @Override
  public final void handle(MouseEvent event) {
    this.settingsFrame.dragOffsetX = event.getSceneX();
    this.settingsFrame.dragOffsetY = event.getSceneY();
  }
}
