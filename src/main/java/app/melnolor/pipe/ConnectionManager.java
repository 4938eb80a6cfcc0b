package app.melnolor.pipe;

/**
 * Whether the MelnoLor pipe is connected.
 */
public final class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

    private volatile boolean connected;

    public static ConnectionManager getInstance() {
        return instance;
    }

    public final void onConnected() {
        connected = true;
    }

    public final boolean isConnected() {
        return connected;
    }
}
