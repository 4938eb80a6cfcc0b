package app.core.net;

import app.automation.rules.RuleEngine;
import app.core.logging.Logger;
import app.core.utilities.Pref;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The link to the devices (the deck's front ends). It listens on the TCP port of the setting
 * device.port; a device sends one JSON object per line,
 * {"type":"buttonPressed"|"buttonReleased","btnX":x,"btnY":y,"pageTitle":"..."}, which goes to the
 * RuleEngine, and receives the commands of CommandSender, one JSON object per line.
 */
public final class DeviceLink {

    private static final DeviceLink instance = new DeviceLink();

    private final List<Writer> devices = new CopyOnWriteArrayList<>();

    private ServerSocket server;

    private DeviceLink() {
    }

    public static DeviceLink getInstance() {
        return instance;
    }

    /** Starts listening unless it already does; a port that cannot be had is logged. */
    public final synchronized void start() {
        if (server != null) {
            return;
        }
        int port = Pref.getInstance().getInt("device.port", 12136);
        try {
            server = new ServerSocket(port);
        } catch (IOException e) {
            Logger.getInstance().error("Device", "Cannot listen for devices on port " + port + ": " + e.getMessage());
            return;
        }
        Logger.getInstance().info("Device", "Listening for devices on port " + server.getLocalPort());
        daemon(() -> accept(server));
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "device-link");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept(ServerSocket server) {
        while (true) {
            try {
                Socket socket = server.accept();
                daemon(() -> serve(socket));
            } catch (IOException e) {
                Logger.getInstance().error("Device", "Device link stopped: " + e.getMessage());
                return;
            }
        }
    }

    /** Reads the device's presses and releases until it disconnects. */
    private void serve(Socket socket) {
        Writer out = null;
        try (socket) {
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            devices.add(out);
            Logger.getInstance().info("Device", "Device connected from " + socket.getRemoteSocketAddress());
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    JSONObject message = new JSONObject(line);
                    int x = message.getInt("btnX");
                    int y = message.getInt("btnY");
                    String page = message.getString("pageTitle");
                    Logger.getInstance().info("Device", message.getString("type") + " " + x + "," + y + " on " + page);
                    if ("buttonPressed".equals(message.getString("type"))) {
                        RuleEngine.getInstance().press(x, y, page);
                    } else if ("buttonReleased".equals(message.getString("type"))) {
                        RuleEngine.getInstance().release(x, y, page);
                    }
                } catch (RuntimeException e) {
                    Logger.getInstance().warn("Device", "Cannot handle [" + line + "]: " + e);
                }
            }
        } catch (IOException e) {
            // the device went away
        } finally {
            devices.remove(out);
            Logger.getInstance().info("Device", "Device disconnected");
        }
    }

    /** Sends the commands to every connected device, one JSON object per line. */
    public final void send(List<JSONObject> commands) {
        for (Writer out : devices) {
            synchronized (out) {
                try {
                    for (JSONObject command : commands) {
                        out.write(command.toString() + "\n");
                    }
                    out.flush();
                } catch (IOException e) {
                    devices.remove(out);
                }
            }
        }
    }
}
