package app.settings.frame;

import app.core.api.ApiClient;
import app.frames.Messages;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Opens the given folder in the system file manager after confirmation.
 */
final class OpenFolderHandler implements EventHandler<ActionEvent> {
  private final File folder;

  OpenFolderHandler(File file) {
    this.folder = file;
  }

  @Override
  public final void handle(ActionEvent event) {
    // can open the folder of backups
    if (ApiClient.confirm(
        Messages.getString("SettingsFrame.do_you_want_to_open_backup_folder"))) { // yes no question
      // Failing to open the folder is only printed; the user sees no message.
      try {
        //open backup folder
        SettingsFrame.openPath(folder.getPath()); // off the FX thread, where Desktop.open hangs on Linux
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
  }
}
