/*
 * Moves the settings window with the mouse during a drag, using the offset stored when the drag
 * began.
 */
package app.settings.frame;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DragHandler implements EventHandler<MouseEvent> {
  private SettingsFrame settingsFrame;

  DragHandler(SettingsFrame settingsframe) {
    this.settingsFrame = settingsframe;
  }

  @Override
  public final void handle(MouseEvent mouseEvent) {
    // Subtracting the in-scene press point keeps the grabbed spot under the cursor. For example,
    // pressing at scene x 40 with the mouse at screen x 500 puts the window at 460.
    this.settingsFrame.stage.setX(mouseEvent.getScreenX() - this.settingsFrame.dragOffsetX);
    this.settingsFrame.stage.setY(mouseEvent.getScreenY() - this.settingsFrame.dragOffsetY);
  }
}
