/*
 * Deletes one backup folder after the user confirms, then reloads the settings frame so its backup
 * list reflects the removal.
 */
package app.settings.frame;

import app.core.api.ApiClient;
import app.core.logging.Logger;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.apache.commons.io.FileUtils;

final class DeleteBackupHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;
  private final File file;

  DeleteBackupHandler(SettingsFrame settingsframe, File file) {
    this.settingsFrame = settingsframe;
    this.file = file;
  }

  @Override
  public final void handle(ActionEvent event) {
    //ask if they wish to delete the backup
    if (ApiClient.confirm(
        Messages.getString("SettingsFrame.are_you_sure_to_delete_backup"))) { // yes no question
      // The reload runs only if deleteDirectory returns normally. An IOException skips the reload
      // and goes to the log instead.
      try {

        //remove/delete the backup folder
        FileUtils.deleteDirectory(file);

        //reload backup lists
        this.settingsFrame.reload();
      } catch (IOException e) {
        // A failure is only logged with the folder's absolute path. The user sees no dialog, and
        // the folder may be left partly deleted.
        Logger.getInstance().error("Icon Pack", "Cannot remove the icon pack from " + file.getAbsolutePath());
      }
    }
  }
}
