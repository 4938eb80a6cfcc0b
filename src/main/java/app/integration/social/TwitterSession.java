package app.integration.social;

/**
 * The Twitch chat account a chat message was received with: the account's user name and the
 * channel.
 */
public final class TwitterSession {

    private final String userName;

    private final String channel;

    public TwitterSession(String userName, String channel) {
        this.userName = userName;
        this.channel = channel;
    }

    public final String getUserName() {
        return userName;
    }

    public final String getChannel() {
        return channel;
    }
}
