/*
 * Asks the user to confirm restoring a backup, then hands a RestoreBackupTask for that folder to
 * Browser.runTask along with the frame's scene.
 */
package app.settings.frame;

import app.core.api.ApiClient;
import app.frames.Messages;
import app.util.Browser;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class RestoreBackupHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;
  private final File file;

  RestoreBackupHandler(SettingsFrame settingsframe, File file) {
    this.settingsFrame = settingsframe;
    this.file = file;
  }

  @Override
  public final void handle(ActionEvent event) {
    //ask if they want to restore the backup
    if (ApiClient.confirm(
        Messages.getString("SettingsFrame.are_you_sure_to_restore_backup"))) { // yes no question

      // Declining skips the task. The settings frame is used here only for its scene.
      Browser.runTask(settingsFrame.getScene(), new RestoreBackupTask(file));
    }
  }
}
