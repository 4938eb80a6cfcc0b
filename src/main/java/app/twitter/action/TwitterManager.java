package app.twitter.action;

import twitter4j.TwitterFactory;

/**
 * The Twitter account.
 */
public final class TwitterManager {

    private static final TwitterManager instance = new TwitterManager();

    private static TwitterFactory factory;

    public static TwitterManager getInstance() {
        return instance;
    }

    public final TwitterFactory getFactory() {
        return factory;
    }

    public static void save() throws twitter4j.TwitterException {
    }

    public static void clearCredentials() {
        factory = null;
    }
}
