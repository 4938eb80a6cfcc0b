/*
 * Toggles whether a plugin may run, with a confirmation in each direction.
 */
package app.settings.frame;

import app.core.api.ApiClient;
import app.frames.Messages;
import app.plugins.PluginListView;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

final class PluginToggleHandler implements EventHandler<ActionEvent> {
  private final PluginListView pluginView;
  private final Button button;

  PluginToggleHandler(PluginListView view, Button btn) {
    this.pluginView = view;
    this.button = btn;
  }

  @Override
  public final void handle(ActionEvent event) {
    // The current allowed flag picks the branch. An allowed plugin is revoked and stopped, and any
    // other plugin is allowed and started. The button text then offers the opposite action.
    if (pluginView.isAllowed()) {
      if (ApiClient.confirm(Messages.getString("SettingsFrame.msg_sure_to_stop_plugin"))) {
        // Declining either dialog changes nothing, including the button label.
        pluginView.setAllowed(false);
        pluginView.stop();
        button.setText(Messages.getString("SettingsFrame.plugin_allow_btn"));
      }
    } else {
      if (ApiClient.confirm(Messages.getString("SettingsFrame.msg_sure_to_start_plugin"))) {
        pluginView.setAllowed(true);
        pluginView.start();
        button.setText(Messages.getString("SettingsFrame.plugin_revoke_btn"));
      }
    }
  }
}
