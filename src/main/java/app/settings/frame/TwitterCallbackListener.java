/*
 * Completes a Twitter OAuth sign-in from a popup's redirect URL. It exchanges the returned code
 * for an access token, checks the credentials, stores the token, secret and screen name in
 * preferences, and updates the settings frame. URLs that do not contain the callback address are
 * ignored and leave the popup open.
 */
package app.settings.frame;

import app.core.api.ApiClient;
import app.core.utilities.Pref;
import app.frames.CallbackListener;
import app.frames.PopupWindow;

import app.twitter.action.TwitterManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

final class TwitterCallbackListener implements CallbackListener {
  /** The callback URL the sign-in asks Twitter to return to. */
  static final String CALLBACK_URL = "https://www.deskconsole.example/apps/deskconsole/twittercallback";
  private SettingsFrame settingsFrame;
  private final Twitter twitter;
  private final RequestToken requestToken;

  TwitterCallbackListener(SettingsFrame settingsframe, Twitter twitter, RequestToken requestToken) {
    this.settingsFrame = settingsframe;
    this.twitter = twitter;
    this.requestToken = requestToken;
  }

  @Override
  public final void onCallback(String url, PopupWindow popupWindow) {
    if (url.contains(CALLBACK_URL)) {
      // The code is everything after the last "=". For example, a URL ending in
      // oauth_verifier=abc123 yields abc123.
      String code = url.substring(url.lastIndexOf("=") + 1);
      try {

        AccessToken at = twitter.getOAuthAccessToken(requestToken, code);
        // A TwitterException thrown by the exchange or the credential check skips all saving, so
        // the preferences are left unchanged.
        twitter.verifyCredentials().getId();

        Pref.getInstance().setTwitterToken(at.getToken());
        Pref.getInstance().setTwitterTokenSecret(at.getTokenSecret());
        Pref.getInstance().setTwitterScreenName(at.getScreenName());

        TwitterManager.save();
        this.settingsFrame.twitterScreenName = at.getScreenName();

      } catch (TwitterException e) {
        ApiClient.showError("Could not connect with Twitter. Please try again later.");
      }
      // The popup closes and the Twitter section refreshes on success and failure alike.
      popupWindow.hide();
      this.settingsFrame.updateTwitter();
    }
  }
}
