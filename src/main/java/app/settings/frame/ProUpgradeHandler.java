/*
 * Shows the pro upsell dialog with a plugin-needs-pro message. If the dialog returns the pro
 * result, it opens the upgrade window owned by the settings stage.
 */
package app.settings.frame;

import app.frames.Messages;
import app.plugins.upgrade.ProUpgradeFrame;
import app.pro.ProDialogs;
import app.pro.ProProfile;
import app.pro.profiles.ProfileFactory;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ProUpgradeHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;

  ProUpgradeHandler(SettingsFrame settingsframe) {
    this.settingsFrame = settingsframe;
  }

  @Override
  public final void handle(ActionEvent event) {
    // The profile is created from id -1, and its message is replaced before the dialog shows it.
    ProProfile profile = ProfileFactory.create(-1);
    profile.message = Messages.getString("ProUpgrade.msg_use_plugin_needs_pro");

    // Any other result ends the handler without further action.
    if (ProDialogs.show(
            2, profile, true, true)
        == ProDialogs.PRO_RESULT) {
      new ProUpgradeFrame(this.settingsFrame.stage).show();
    }
  }
}
