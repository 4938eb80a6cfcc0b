/*
 * After confirmation, stops and removes one plugin from its list view, then re-applies the
 * settings frame's filter with an empty query.
 */
package app.settings.frame;

import app.core.api.ApiClient;
import app.frames.Messages;
import app.plugins.PluginListView;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class PluginRemoveHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;
  private final PluginListView pluginView;

  PluginRemoveHandler(SettingsFrame settingsframe, PluginListView view) {
    this.settingsFrame = settingsframe;
    this.pluginView = view;
  }

  @Override
  public final void handle(ActionEvent event) {
    if (ApiClient.confirm(Messages.getString("SettingsFrame.msg_sure_to_remove_plugin"))) {
      // The plugin is stopped first, so it is no longer running when remove is called.
      this.pluginView.stop();
      this.pluginView.remove();

      // The filter call is deferred with runLater, so it runs after the current event handler
      // finishes.
      Platform.runLater(
          () -> {
            settingsFrame.filter("");
          });
    }
  }
}
