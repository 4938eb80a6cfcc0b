package app.integration.social;

/**
 * The Twitch chat channel a chat message was received in.
 */
public final class TwitterSession {

    private final String channel;

    public TwitterSession(String channel) {
        this.channel = channel;
    }

    public final String getChannel() {
        return channel;
    }
}
