package app.settings.frame;

import app.core.api.ApiClient;
import app.core.base.AppPaths;
import app.core.logging.Logger;
import app.frames.Messages;
import app.plugins.PluginRunner;
import app.util.PluginRegistry;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Replaces the data folder with the backup's contents. Plugins are stopped first so none use the
 * files during the swap.
 */
final class RestoreBackupTask implements Runnable {
  private final File backup;

  RestoreBackupTask(File backup) {
    this.backup = backup;
  }

  @Override
  public final void run() {
    File data = new File(AppPaths.getDataPath());
    try {
      // stop plugins
      Logger.getInstance().info("Auto-Backup", "Stopping plugins...");
      // Graceful stop first; the forced stop then ends any plugin that did not stop.
      PluginRunner.getInstance().stopAll();

      // kills all plugins
      Logger.getInstance().info("Auto-Backup", "Force close not stopped plugins...");
      PluginRunner.getInstance().forceStopAll();

      //empty registry
      PluginRegistry.getInstance().clear();

      //remove data folder
      Logger.getInstance().info("Auto-Backup", "Delete current data folder...");
      // Current data is deleted before the copy, so the result holds only the backup's files.
      FileUtils.deleteDirectory(data);

      //copy backup folder
      Logger.getInstance().info("Auto-Backup", "Restore backup to data folder...");

      // A copy failure is logged, then handed on to the failure message below instead of the
      // restore-done message.
      try {
        FileUtils.copyDirectory(backup, data);
      } catch (Exception e) {
        Logger.getInstance().info("Auto-Backup", "Restore backup failed: " + e.getMessage());
        Logger.getInstance()
            .info(
                "Auto-Backup",
                "Restore backup failed: Try to restore the backup manually, more information check https://www.deskconsole.example/faq.php?faqId=restoring-deskconsole-backups");
        throw new IOException(e);
      }

      ApiClient.showMessage(
          Messages.getString("SettingsFrame.backup_is_restored_tp_will_be_closed_please_restart"));
    } catch (IOException e) {
      // Reached when an IOException escapes the steps above, such as deleting the data folder
      // (no copy is attempted then) or the copy.
      Logger.getInstance().error("Auto-Backup", "Backup failed: " + e.getMessage());
      ApiClient.showErrorDialog(
          "Something went wrong...",
          "Restoring the backup failed. Please try again. If it fails again, visit our websites FAQ for a guide to restore the backup manually.");
    }
  }
}
