/*
 * After confirmation, clears the stored Twitter credentials and blanks the frame's screen name,
 * then refreshes the frame's Twitter section.
 */
package app.settings.frame;

import app.core.api.ApiClient;
import app.frames.Messages;
import app.twitter.action.TwitterManager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class TwitterRemoveHandler implements EventHandler<ActionEvent> {
  private SettingsFrame settingsFrame;

  TwitterRemoveHandler(SettingsFrame settingsframe) {
    this.settingsFrame = settingsframe;
  }

  @Override
  public final void handle(ActionEvent event) {
    if (ApiClient.confirm(
        Messages.getString("SettingsFrame.question_remove_twitter"))) { // Yes No question
      TwitterManager.clearCredentials(); // remove twitter credentials

      // The frame keeps its own copy of the screen name, so it is set to an empty string here
      // before updateTwitter runs.
      this.settingsFrame.twitterScreenName = "";
      this.settingsFrame.updateTwitter();
    }
  }
}
