package app.util;

import app.core.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A client of a line-based TCP service: connects in its own thread, hands on each line it reads,
 * and connects again a few seconds after the connection is lost or could not be made.
 */
public abstract class LineClient implements Runnable {

    private final String name;

    private Thread thread;

    private volatile Writer out;

    protected LineClient(String name) {
        this.name = name;
    }

    /** Starts the connection thread, once. */
    public final synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, name);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** The host to connect to now, or null while the service is not set up. */
    protected abstract String host();

    protected abstract int port();

    /** Called once connected, before the first line is read. */
    protected void onConnected() {
    }

    protected abstract void onLine(String line);

    /** Sends one line; dropped while not connected. */
    protected final void send(String line) {
        Writer writer = out;
        if (writer != null) {
            try {
                writer.write(line + "\r\n");
                writer.flush();
            } catch (IOException e) {
                Logger.getInstance().warn(name, "Cannot send: " + e.getMessage());
            }
        }
    }

    @Override
    public final void run() {
        boolean failed = false;
        while (true) {
            String host = host();
            String address = host + ":" + port();
            if (host != null) {
                try (Socket socket = new Socket(host, port())) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                    Logger.getInstance().info(name, "Connected to " + address);
                    failed = false;
                    onConnected();
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        onLine(line);
                    }
                    Logger.getInstance().warn(name, "Connection to " + address + " closed");
                } catch (IOException | RuntimeException e) {
                    // Logged once until the next success, as the attempts repeat.
                    if (!failed) {
                        Logger.getInstance().warn(name, "Connection to " + address + " failed: " + e);
                    }
                    failed = true;
                } finally {
                    out = null;
                }
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
