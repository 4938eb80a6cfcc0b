/*
 * Signs in to a local TwitterStub server and removes the account through the settings frame.
 * SignIn points the REST and OAuth URLs in Pref at the server and gets a request token for the
 * callback URL. It then asks the server to authorize the token and keeps the redirect. The test
 * feeds TwitterCallbackListener first a URL without the verifier, then the redirect. It then
 * checks the saved token, secret and screen name, and that answering removal with Yes clears them.
 * The finally block clears the credentials and URLs and stops the server.
 */
package app.settings.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.Fx;
import app.core.utilities.Pref;
import app.frames.PopupWindow;
import app.twitter.action.TwitterManager;

import java.net.HttpURLConnection;
import java.net.URL;

import javafx.application.Platform;
import javafx.event.ActionEvent;

import org.junit.jupiter.api.Test;

import twitter4j.Twitter;
import twitter4j.auth.RequestToken;

/** Sign-in through the callback URL and removal of the account, against the Twitter stand-in. */
public class TwitterSignInTest {

    /** The sign-in up to the callback: the settings point at the stand-in at base, whose account allows the request. */
    public static final class SignIn {
        /**
         * The client built after the URLs were set, and the token it requested; the listener
         * completes the sign-in with both.
         */
        public final Twitter twitter;
        public final RequestToken request;
        /** The stand-in's redirect to the callback URL, with the verifier last. */
        public final String redirect;

        public SignIn(String base) throws Exception {
            // The URLs are set before createSignInClient so the client talks to base.
            Pref.getInstance().set("twitter.rest.url", base + "/1.1/");
            Pref.getInstance().set("twitter.oauth.url", base + "/oauth/");
            twitter = TwitterManager.createSignInClient();
            request = twitter.getOAuthRequestToken(TwitterCallbackListener.CALLBACK_URL);
            // allow=1 makes the server authorize the request token.
            HttpURLConnection allow = (HttpURLConnection) new URL(base + "/oauth/authorize?allow=1&oauth_token=" + request.getToken()).openConnection();
            // Without following redirects, the Location header is read from the response itself
            // rather than the connection fetching the callback URL.
            allow.setInstanceFollowRedirects(false);
            redirect = allow.getHeaderField("Location");
        }
    }

    @Test
    void callbackSavesTheAccountAndRemovalClearsItWhenConfirmed() throws Exception {
        // The stand-in is in the default package, out of reach of a named import.
        Object stub = Class.forName("TwitterStub").getConstructor(int.class, String.class).newInstance(0, "deskfan");
        // The port is read back with getPort because the constructor was given 0 rather than a
        // fixed port.
        String base = "http://127.0.0.1:" + stub.getClass().getMethod("getPort").invoke(stub);
        Pref pref = Pref.getInstance();
        try {
            SignIn signIn = new SignIn(base);
            SettingsFrame frame = Fx.call(SettingsFrame::new);
            TwitterCallbackListener listener = new TwitterCallbackListener(frame, signIn.twitter, signIn.request);
            PopupWindow popup = Fx.call(() -> new PopupWindow("Twitter", "about:blank", listener));
            // The authorize address without the verifier must leave twitter.token unset, which is
            // read here as the empty default.
            Fx.run(() -> listener.onCallback(base + "/oauth/authorize?oauth_token=" + signIn.request.getToken(), popup));
            assertEquals("", pref.get("twitter.token", ""));
            // The redirect carries the verifier, and handling it must save the token, secret and
            // "deskfan", show the name in the frame and give TwitterManager a factory.
            Fx.run(() -> listener.onCallback(signIn.redirect, popup));

            assertFalse(pref.get("twitter.token", "").isEmpty());
            assertFalse(pref.get("twitter.token.secret", "").isEmpty());
            assertEquals("deskfan", pref.get("twitter.screen.name", null));
            assertEquals("deskfan", frame.twitterScreenName);
            assertNotNull(TwitterManager.getInstance().getFactory());

            // Answering No keeps the account. Yes removes the three keys so get returns the null
            // default, empties twitterScreenName and clears the factory.
            answerRemoval(frame, "No");
            assertEquals("deskfan", pref.get("twitter.screen.name", null));
            answerRemoval(frame, "Yes");
            assertNull(pref.get("twitter.token", null));
            assertNull(pref.get("twitter.token.secret", null));
            assertNull(pref.get("twitter.screen.name", null));
            assertEquals("", frame.twitterScreenName);
            assertNull(TwitterManager.getInstance().getFactory());
        } finally {
            TwitterManager.clearCredentials();
            // Setting the URLs to null in finally keeps later tests from reaching the stopped
            // server.
            pref.set("twitter.rest.url", null);
            pref.set("twitter.oauth.url", null);
            stub.getClass().getMethod("stop").invoke(stub);
        }
    }

    /** Clicks Remove and answers the question with the button of that text. */
    private static void answerRemoval(SettingsFrame frame, String answer) throws Exception {
        // The handler asks a question, so it runs through runLater while SettingsFrameTest.answer
        // clicks the reply from the test thread.
        Platform.runLater(() -> new TwitterRemoveHandler(frame).handle(new ActionEvent()));
        SettingsFrameTest.answer(answer);
    }
}
