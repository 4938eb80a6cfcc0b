/*
 * Stand-in for Photoshop's remote connection: a TCP server (port 49494) speaking its framing
 * (length, status, then a block encrypted with a key derived from the password: protocol version,
 * transaction id, content type, script). It keeps a current tool, brush and layer, answers the
 * scripts the back end sends (recognised by their text) and sends the events they subscribed to.
 *
 *   java stubs/PhotoshopStub.java [password] [port]
 *
 * Commands on stdin: tool <id> | brush <size> <hardness> | layer <name> | visible true|false |
 * locked true|false | opacity <n> | fill <n>
 */

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PhotoshopStub {

    private static final Pattern SUBSCRIBE = Pattern.compile("'eventIDAttr'\\), stringIDToTypeID\\('(\\w+)'");
    private static final String CR = "\r";

    private final SecretKeySpec key;
    private final int port;
    private ServerSocket server;
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    /** Every script received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public volatile String tool = "moveTool";
    public volatile int brushSize = 13;
    public volatile int brushHardness = 100;
    public volatile String layer = "Background";
    public volatile int opacity = 100;
    public volatile int fill = 100;
    public volatile boolean visible = true;
    public volatile boolean locked = true;

    public PhotoshopStub(String password, int port) throws Exception {
        this.port = port;
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
                "Adobe Photoshop".getBytes(StandardCharsets.US_ASCII), 1000, 192);
        key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec)
                .getEncoded(), "DESede");
    }

    public static void main(String[] args) throws Exception {
        PhotoshopStub stub = new PhotoshopStub(args.length > 0 ? args[0] : "password",
                args.length > 1 ? Integer.parseInt(args[1]) : 49494);
        stub.start();
        System.out.println("Photoshop stand-in on port " + stub.port + "; commands: tool <id>, brush <size> "
                + "<hardness>, layer <name>, visible|locked true|false, opacity|fill <n>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            stub.command(line.trim());
        }
    }

    public void start() throws IOException {
        server = new ServerSocket(port);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Client client = new Client(server.accept());
                    clients.add(client);
                    new Thread(client::serve, "photoshop-stub-client").start();
                } catch (IOException closed) {
                    // stopped
                }
            }
        }, "photoshop-stub");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        server.close();
        for (Client client : clients) {
            client.close();
        }
    }

    /** Changes the state as a user would in Photoshop, and sends the event that goes with it. */
    public void command(String line) {
        // In Photoshop these events follow the user's own actions. Here only the stdin commands
        // change the state and raise them. Each client receives the event only if it subscribed to
        // that name; otherwise it is dropped.
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        String event;
        switch (words[0]) {
        case "tool": tool = arg; event = "toolChanged"; break;
        case "brush":
            brushSize = Integer.parseInt(arg.split(" ")[0]);
            brushHardness = Integer.parseInt(arg.split(" ")[1]);
            event = "set";
            break;
        case "layer": layer = arg; event = "select"; break;
        case "visible": visible = Boolean.parseBoolean(arg); event = "set"; break;
        case "locked": locked = Boolean.parseBoolean(arg); event = "set"; break;
        case "opacity": opacity = Integer.parseInt(arg); event = "set"; break;
        case "fill": fill = Integer.parseInt(arg); event = "set"; break;
        default:
            System.out.println("unknown command: " + line);
            return;
        }
        System.out.println("state: tool " + tool + ", brush " + brushSize + " " + brushHardness + ", layer '"
                + layer + "' opacity " + opacity + " fill " + fill + " visible " + visible + " locked " + locked);
        String text = event.equals("toolChanged") ? "toolChanged" + CR + tool
                : event.equals("set") ? "setd" + CR + "null" : "slct" + CR + "null";
        for (Client client : clients) {
            client.event(event, text);
        }
    }

    /** The script's result, from the current state. */
    private String answer(String script, int id, Client client) {
        // Unlike Photoshop, which executes the JavaScript it receives, nothing here runs the
        // script. Each script is recognised by a substring and answered from the fields above, in
        // the order of these checks. A script that matches none of them, or a subscription whose
        // event name the pattern cannot find, gets an empty result.
        if (script.contains("app.build")) {
            // The build text is fixed here, whatever the state. In Photoshop, app.build reports
            // the running application's own build.
            return "layerInfo" + CR + "25.0.0";
        } else if (script.contains("networkEventSubscribe")) {
            Matcher m = SUBSCRIBE.matcher(script);
            if (!m.find()) {
                return "";
            }
            client.subscriptions.put(m.group(1), id);
            return "subSuccess" + CR + m.group(1);
        } else if (script.contains("typeIDToStringID( theTool )")) {
            return "toolChanged" + CR + tool;
        } else if (script.contains("activeLayer.opacity")) {
            return "layerInfo" + CR + opacity + CR + fill + CR + visible + CR + locked + CR + layer;
        } else if (script.contains("'brushInfo'")) {
            return "brushInfo" + CR + brushSize + CR + brushHardness + CR + 0 + CR + 100 + CR + 25;
        }
        return "";
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0x5d, 0x26, 0, 0 }));
        return cipher;
    }

    /** One connection and the events it subscribed to (event name -> transaction id). */
    private final class Client {
        private final Socket socket;
        private final DataOutputStream out;
        private final Map<String, Integer> subscriptions = new ConcurrentHashMap<>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        void serve() {
            System.out.println("client connected: " + socket.getRemoteSocketAddress());
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int length = in.readInt();
                    in.readInt(); // status
                    byte[] block = new byte[length - 4];
                    in.readFully(block);
                    byte[] clear;
                    try {
                        clear = cipher(Cipher.DECRYPT_MODE).doFinal(block);
                    } catch (Exception wrongKey) {
                        clear = null;
                    }
                    if (clear == null || ByteBuffer.wrap(clear).getInt() != 1) {
                        System.out.println("cannot decrypt a message: wrong password");
                        byte[] text = "Photoshop: wrong password, disconnecting".getBytes(StandardCharsets.UTF_8);
                        synchronized (out) {
                            out.writeInt(4 + text.length);
                            out.writeInt(1);
                            out.write(text);
                        }
                        break;
                    }
                    int id = ByteBuffer.wrap(clear).getInt(4);
                    String script = new String(clear, 12, clear.length - 12, StandardCharsets.UTF_8);
                    received.add(script);
                    System.out.println("<- " + id + ": " + (script.length() > 100 ? script.substring(0, 100) + "..." : script));
                    send(id, answer(script, id, this));
                }
            } catch (Exception e) {
                System.out.println("client gone: " + e);
            }
            close();
        }

        void event(String name, String text) {
            Integer id = subscriptions.get(name);
            if (id != null) {
                try {
                    send(id, text);
                } catch (Exception e) {
                    close();
                }
            }
        }

        void send(int id, String text) throws Exception {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            ByteBuffer clear = ByteBuffer.allocate(12 + body.length).putInt(1).putInt(id).putInt(2).put(body);
            byte[] block = cipher(Cipher.ENCRYPT_MODE).doFinal(clear.array());
            synchronized (out) {
                out.writeInt(4 + block.length);
                out.writeInt(0);
                out.write(block);
                out.flush();
            }
            System.out.println("-> " + id + ": " + text.replace(CR, " "));
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
