/*
 * Signs in to a local TwitterStub server once for the class, then runs rules whose flow tweets and
 * renames the profile, and checks what the server recorded. The server's statuses and images lists
 * are shared by all tests, so each test notes the list size first and reads the entry at that
 * index. Credentials go into the Pref singleton and TwitterManager.save(). cleanUp clears them
 * with the URL keys, and the not-signed-in test puts them back in a finally block so later tests
 * still post.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Fx;
import app.automation.rules.FlowRule;
import app.automation.rules.RuleEngine;
import app.core.blocks.actions.AbstractAction;
import app.core.blocks.actions.ActionFactory;
import app.core.data.ActionData;
import app.core.utilities.Pref;
import app.settings.frame.TwitterSignInTest.SignIn;
import app.twitter.action.TwitterManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.TextField;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import twitter4j.auth.AccessToken;

/** The Twitter actions against the Twitter stand-in, signed in to its account. */
class TwitterActionsTest {

    /**
     * Created once in signIn and stopped in cleanUp; every test reads its recorded statuses,
     * images and profileName.
     */
    private static TwitterStub stub;

    @BeforeAll
    static void signIn() throws Exception {
        // Port 0 is passed, and the port in use is read back with getPort to build the sign-in
        // URL.
        stub = new TwitterStub(0, "deskfan");
        SignIn signIn = new SignIn("http://127.0.0.1:" + stub.getPort());
        // The verifier is the text after the last '=' of the redirect; a redirect ending in "=abc"
        // gives "abc".
        AccessToken access = signIn.twitter.getOAuthAccessToken(signIn.request, signIn.redirect.substring(signIn.redirect.lastIndexOf('=') + 1));
        Pref.getInstance().setTwitterToken(access.getToken());
        Pref.getInstance().setTwitterTokenSecret(access.getTokenSecret());
        TwitterManager.save();
    }

    @AfterAll
    static void cleanUp() {
        // Clears the credentials and both URL keys in the shared Pref singleton before the server
        // stops, so later test classes keep none of this class's settings.
        TwitterManager.clearCredentials();
        Pref.getInstance().set("twitter.rest.url", null);
        Pref.getInstance().set("twitter.oauth.url", null);
        stub.stop();
    }

    /**
     * Builds a two-step rule, a tweet with text and image file followed by a profile-name change,
     * and runs it directly with USER set to alice; returns what runRule reports. $user resolves
     * from that value in both texts, so "Live with $user" becomes "Live with alice".
     */
    private static boolean run(String text, String image, String profileName) {
        JSONObject rule = new JSONObject().put("name", "tweet").put("flow", new org.json.JSONArray()
                .put(new JSONObject().put("KEY_TYPE", "KEY_TWITTER_TWEET").put("KEY_TEXT_TO_TWEET", text).put("KEY_FILE_TO_TWEET", image))
                .put(new JSONObject().put("KEY_TYPE", "KEY_TWITTER_SET_PROFILE_NAME").put("kPN", profileName)));
        return RuleEngine.getInstance().runRule(FlowRule.fromJson(rule), new ActionData().put(ActionData.USER, "alice"));
    }

    @Test
    void ruleTweetsResolvedTextWithImageAndSetsProfileName() throws Exception {
        Path image = Files.createTempFile("tweet", ".png");
        Files.write(image, new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 13, 10, 26, (byte) 0xff});
        // Indexes into the stub's lists start here, since earlier tests in the class may already
        // have posted.
        int before = stub.statuses.size();
        // the action's field keeps what is typed, a change of case too; only the rule's run sends it
        String name = stub.profileName;
        AbstractAction typed = ActionFactory.create("{\"KEY_TYPE\":\"KEY_TWITTER_SET_PROFILE_NAME\",\"kPN\":\"Typed\"}");
        Fx.run(() -> ((TextField) typed.createEditorPane(0, 0, 0, 0, 0).lookup(".text-field")).setText("TYPED"));
        assertEquals("TYPED", typed.toJson().getString("kPN"));
        assertEquals(name, stub.profileName);
        assertTrue(run("Thanks $user for the follow!", image.toString(), "Live with $user"));
        assertEquals(before + 1, stub.statuses.size());
        assertEquals("Thanks alice for the follow!", stub.statuses.get(before));
        // The images list runs parallel to statuses, so the same index gives this tweet's bytes,
        // which are compared byte for byte with the temp file.
        assertArrayEquals(Files.readAllBytes(image), stub.images.get(before));
        assertEquals("Live with alice", stub.profileName);
        Files.delete(image);
    }

    @Test
    void missingImageFileSendsTheTextAlone() {
        int before = stub.statuses.size();
        // The result is not checked; the profile name passed is the one the stub was created with
        // at sign-in.
        run("No picture today", "/no/such/image.png", "deskfan");
        assertEquals("No picture today", stub.statuses.get(before));
        // With no readable file the status is still posted, and its images entry is null.
        assertNull(stub.images.get(before));
    }

    @Test
    void notSignedInLogsTheErrorAndSendsNothing() throws Exception {
        // Token and secret are read first, as empty strings if unset, so the finally block can put
        // them back.
        String token = Pref.getInstance().get("twitter.token", "");
        String secret = Pref.getInstance().get("twitter.token.secret", "");
        TwitterManager.clearCredentials();
        int before = stub.statuses.size();
        String name = stub.profileName;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush is on, so each line printed during the run reaches the buffer.
        System.setOut(new PrintStream(log, true));
        // The finally block restores stdout and the credentials even if the run throws.
        try {
            run("Not sent", "", "Not set");
        } finally {
            System.setOut(out);
            Pref.getInstance().setTwitterToken(token);
            Pref.getInstance().setTwitterTokenSecret(secret);
            TwitterManager.save();
        }
        assertEquals(before, stub.statuses.size());
        assertEquals(name, stub.profileName);
        // Counts the error lines. Split with limit -1 keeps trailing empty parts, so the part
        // count minus one equals the number of matches even when the log ends with one: "x[E]y[E]"
        // gives 3 parts and 2 matches. Two are expected, matching the two actions in the rule's
        // flow.
        assertEquals(2, log.toString().split("\\[ERROR\\] \\[Twitter\\] User is not authenticated", -1).length - 1);
    }
}
