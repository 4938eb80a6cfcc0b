package app.settings.frame;

import app.core.api.ApiClient;
import app.core.model.DataItem;
import app.frames.PopupWindow;
import app.twitter.action.TwitterManager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

/**
 * The settings window.
 */
public class SettingsFrame extends Stage {

    final Stage stage = this;

    double dragOffsetX;

    double dragOffsetY;

    final ListView<DataItem> dataView = new ListView<>();

    String twitterScreenName = "";

    /** The handler that shows this window. */
    public final EventHandler<ActionEvent> createShowHandler() {
        return new ShowWindowHandler(this);
    }

    void clearSelection() {
    }

    void reload() {
    }

    void refreshHueBridges() {
    }

    void openFolder() {
    }

    static void openPath(String path) {
    }

    void updateButtons() {
    }

    void filter(String text) {
    }

    void selectPlugin(String name) {
    }

    void updateTwitter() {
    }

    /** Starts the Twitter sign-in. */
    void signInToTwitter() {
        Twitter twitter = TwitterManager.createSignInClient();
        try {
            RequestToken requestToken = twitter.getOAuthRequestToken("https://www.deskconsole.example/apps/deskconsole/twittercallback");
            // RequestToken.getAuthorizationURL() would ignore the client's configured OAuth URL.
            String url = twitter.getConfiguration().getOAuthAuthorizationURL() + "?oauth_token=" + requestToken.getToken();
            new PopupWindow("Twitter", url,
                    new TwitterCallbackListener(this, twitter, requestToken)).show();
        } catch (TwitterException e) {
            ApiClient.showError("Could not connect with Twitter. Please try again later.");
        }
    }
}
