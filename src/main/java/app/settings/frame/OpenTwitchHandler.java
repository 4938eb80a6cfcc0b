/*
 * Opens a fixed Twitch token page in the browser whenever the action fires, regardless of frame
 * state.
 */
package app.settings.frame;

import app.util.Browser;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class OpenTwitchHandler implements EventHandler<ActionEvent> {
  @Override
  public final void handle(ActionEvent event) {
    Browser.openUrl("https://twitchapps.com/tmi/");
  }
}
