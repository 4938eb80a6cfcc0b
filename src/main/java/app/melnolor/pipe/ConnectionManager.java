package app.melnolor.pipe;

/**
 * Told when the MelnoLor pipe connects.
 */
public final class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return instance;
    }

    public final void onConnected() {
    }
}
