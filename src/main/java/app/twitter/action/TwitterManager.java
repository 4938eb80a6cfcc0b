package app.twitter.action;

import app.core.utilities.Pref;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The Twitter account, from the twitter.* settings.
 */
public final class TwitterManager {

	private static final TwitterManager instance = new TwitterManager();

	private static TwitterFactory factory = create(true);

	public static TwitterManager getInstance() {
		return instance;
	}

	/** The factory of the signed-in account, or null while no account is set up. */
	public final TwitterFactory getFactory() {
		return factory;
	}

	/** A client with no account, for the sign-in. */
	public static Twitter createSignInClient() {
		return create(false).getInstance();
	}

	/** Rebuilds the factory from the settings, after the account has changed. */
	public static void save() throws twitter4j.TwitterException {
		factory = create(true);
	}

	public static void clearCredentials() {
		Pref.getInstance().setTwitterToken(null);
		Pref.getInstance().setTwitterTokenSecret(null);
		Pref.getInstance().setTwitterScreenName(null);
		factory = null;
	}

	/** Null when the account is wanted but no token is stored. */
	private static TwitterFactory create(boolean withAccount) {
		Pref pref = Pref.getInstance();
		String token = pref.get("twitter.token", "");
		if (withAccount && token.isEmpty()) {
			return null;
		}
		String oauth = pref.get("twitter.oauth.url", "https://api.twitter.com/oauth/");
		ConfigurationBuilder conf = new ConfigurationBuilder()
				.setOAuthConsumerKey(pref.get("twitter.consumer.key", ""))
				.setOAuthConsumerSecret(pref.get("twitter.consumer.secret", ""))
				.setRestBaseURL(pref.get("twitter.rest.url", "https://api.twitter.com/1.1/"))
				.setOAuthRequestTokenURL(oauth + "request_token")
				.setOAuthAuthorizationURL(oauth + "authorize")
				.setOAuthAccessTokenURL(oauth + "access_token");
		if (withAccount) {
			conf.setOAuthAccessToken(token).setOAuthAccessTokenSecret(pref.get("twitter.token.secret", ""));
		}
		return new TwitterFactory(conf.build());
	}
}
