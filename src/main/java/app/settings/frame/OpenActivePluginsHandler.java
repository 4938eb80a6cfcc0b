/*
 * Opens the active-plugins page in the browser, using the URL that ActivePlugins supplies,
 * whenever the action fires.
 */
package app.settings.frame;

import app.services.plugins.ActivePlugins;
import app.util.Browser;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class OpenActivePluginsHandler implements EventHandler<ActionEvent> {
  @Override
  public final void handle(ActionEvent event) {
    Browser.openUrl(ActivePlugins.getUrl());
  }
}
