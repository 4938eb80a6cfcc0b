/*
 * Opens a ProDialog owned by the settings frame and modal for the whole application, so other
 * windows ignore input until it closes.
 */
package app.settings.frame;

import app.services.hue.ProDialog;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Modality;

final class ProDialogHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;

  ProDialogHandler(SettingsFrame settingsframe) {
    this.settingsFrame = settingsframe;
  }

  @Override
  public final void handle(ActionEvent event) {
    ProDialog proDialog = new ProDialog(this.settingsFrame);
    proDialog.initOwner(this.settingsFrame);
    proDialog.initModality(Modality.APPLICATION_MODAL);
    // show returns at once, so the handler does not wait for the dialog's result.
    proDialog.show();
  }
}
