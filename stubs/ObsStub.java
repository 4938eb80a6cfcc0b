// Stand-in for OBS with its WebSocket server: a subset of obs-websocket 5 (hello/identify with
// optional password, GetSceneList, GetSceneItemList, SetSceneItemEnabled, StartStream, StopStream
// and the events SceneItemEnableStateChanged and StreamStateChanged). Keeps a few scenes with
// their items' enabled state and the stream state, and prints what it receives.
// Run: java stubs/ObsStub.java [port (4455)] [password (none)]; then type "toggle <scene> <source>"
// or "stream" to change its state as OBS's own window would.

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.*;

/**
 * Serves WebSocket clients with one thread per connection. serve does the HTTP upgrade, sends
 * Hello and unmasks incoming frames; handle answers Identify and requests. setEnabled and
 * setStreaming change the shared scene map or the stream flag and push events to every identified
 * connection.
 */
public class ObsStub {

    static final class Item {
        final int id;
        final String name;
        boolean enabled;

        Item(int id, String name, boolean enabled) {
            this.id = id;
            this.name = name;
            this.enabled = enabled;
        }
    }

    private final ServerSocket server;
    private final String password;
    private final String version;
    private final Map<String, List<Item>> scenes = new LinkedHashMap<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<OutputStream> identified = new CopyOnWriteArrayList<>();
    private volatile boolean streaming;

    /** Port 0 takes a free port; an empty password asks for no authentication. */
    public ObsStub(int port, String password, String version) throws IOException {
        server = new ServerSocket(port);
        this.password = password;
        this.version = version;
        scenes.put("Main", new ArrayList<>(List.of(new Item(1, "Camera", true), new Item(2, "Screen", true), new Item(3, "Overlay", false))));
        scenes.put("BRB", new ArrayList<>(List.of(new Item(1, "Background", true), new Item(2, "Music", false))));
        scenes.put("Gaming", new ArrayList<>(List.of(new Item(1, "Game", true), new Item(2, "Webcam", true), new Item(3, "Alerts", false))));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized boolean isEnabled(String scene, String source) {
        return item(scene, source).enabled;
    }

    /** Shows or hides the source as OBS's own window would, and tells the clients. */
    public synchronized void toggle(String scene, String source) {
        Item item = item(scene, source);
        setEnabled(scene, item, !item.enabled);
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void start() {
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    clients.add(socket);
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.out.println("OBS stand-in on port " + getPort() + (password.isEmpty() ? "" : " with a password"));
    }

    /** Closes the server and every connection, as if OBS quit. */
    public void stop() throws IOException {
        server.close();
        for (Socket socket : clients) {
            socket.close();
        }
    }

    private Item item(String scene, String source) {
        for (Item item : scenes.getOrDefault(scene, List.of())) {
            if (item.name.equals(source)) {
                return item;
            }
        }
        throw new IllegalArgumentException("no source " + source + " in scene " + scene);
    }

    private void serve(Socket socket) {
        OutputStream out = null;
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            String line;
            String key = null;
            while (!(line = readLine(in)).isEmpty()) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(18).trim();
                }
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            String challenge = UUID.randomUUID().toString();
            String salt = UUID.randomUUID().toString();
            send(out, "{\"op\":0,\"d\":{\"obsWebSocketVersion\":\"" + version + "\",\"rpcVersion\":1"
                    + (password.isEmpty() ? "" : ",\"authentication\":{\"challenge\":\"" + challenge + "\",\"salt\":\"" + salt + "\"}") + "}}");
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int firstByte = in.read();
                if (firstByte < 0) {
                    return;
                }
                long length = in.read() & 0x7F;
                if (length == 126) {
                    length = (in.read() << 8) | in.read();
                } else if (length == 127) {
                    length = new DataInputStream(in).readLong();
                }
                byte[] mask = in.readNBytes(4);
                byte[] data = in.readNBytes((int) length);
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
                int opcode = firstByte & 0x0F;
                if (opcode == 8) {
                    frame(out, 8, data);
                    return;
                } else if (opcode == 9) {
                    frame(out, 10, data);
                } else if (opcode <= 2) {
                    message.write(data);
                    if ((firstByte & 0x80) != 0) {
                        String text = message.toString(StandardCharsets.UTF_8);
                        message.reset();
                        System.out.println("<- " + text);
                        handle(out, text, sha256(sha256(password + salt) + challenge));
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("connection ended: " + e.getMessage());
        } finally {
            clients.remove(socket);
            identified.remove(out);
        }
    }

    private void handle(OutputStream out, String text, String expectedAuth) throws IOException {
        // Requests are answered whether or not the connection has identified, and Reidentify and
        // batch messages get no reply. The real server instead closes a connection that sends
        // anything but Identify before identifying.
        if (field(text, "op").equals("1")) {
            if (!password.isEmpty() && !expectedAuth.equals(field(text, "authentication"))) {
                frame(out, 8, new byte[] {(byte) 0x0F, (byte) 0xA9}); // 4009 authentication failed
                return;
            }
            // Identify's rpcVersion and eventSubscriptions are ignored, so every identified client
            // gets all events, unlike the real server, which sends only the subscribed categories.
            identified.add(out);
            send(out, "{\"op\":2,\"d\":{\"negotiatedRpcVersion\":1}}");
            return;
        }
        if (!field(text, "op").equals("6")) {
            return;
        }
        String type = field(text, "requestType");
        String scene = field(text, "sceneName");
        int code = 100;
        String data = "{}";
        synchronized (this) {
            if (type.equals("GetSceneList")) {
                StringJoiner list = new StringJoiner(",");
                int index = 0;
                for (String name : scenes.keySet()) {
                    list.add("{\"sceneIndex\":" + index++ + ",\"sceneName\":" + quote(name) + "}");
                }
                // The current program scene is always reported as Main, and no preview scene is
                // given, while the real server reports the actual scenes.
                data = "{\"currentProgramSceneName\":\"Main\",\"scenes\":[" + list + "]}";
            } else if (type.equals("GetSceneItemList") || type.equals("SetSceneItemEnabled")) {
                if (!scenes.containsKey(scene)) {
                    code = 600;
                } else if (type.equals("GetSceneItemList")) {
                    StringJoiner list = new StringJoiner(",");
                    for (Item item : scenes.get(scene)) {
                        // Each item carries only id, source name and enabled state, while the real
                        // reply has many more fields per item, such as its index and transform.
                        list.add("{\"sceneItemId\":" + item.id + ",\"sourceName\":" + quote(item.name) + ",\"sceneItemEnabled\":" + item.enabled + "}");
                    }
                    data = "{\"sceneItems\":[" + list + "]}";
                } else {
                    code = 600;
                    for (Item item : scenes.get(scene)) {
                        if (String.valueOf(item.id).equals(field(text, "sceneItemId"))) {
                            setEnabled(scene, item, Boolean.parseBoolean(field(text, "sceneItemEnabled")));
                            code = 100;
                        }
                    }
                }
            } else if (type.equals("StartStream") || type.equals("StopStream")) {
                boolean start = type.equals("StartStream");
                if (streaming == start) {
                    code = start ? 500 : 501;
                } else {
                    setStreaming(start);
                }
            } else {
                code = 204;
            }
        }
        send(out, "{\"op\":7,\"d\":{\"requestType\":" + quote(type) + ",\"requestId\":" + quote(field(text, "requestId"))
                + ",\"requestStatus\":{\"result\":" + (code == 100) + ",\"code\":" + code + "},\"responseData\":" + data + "}}");
    }

    private synchronized void setEnabled(String scene, Item item, boolean enabled) {
        item.enabled = enabled;
        System.out.println("scene " + scene + ": " + item.name + " " + (enabled ? "visible" : "hidden"));
        event("SceneItemEnableStateChanged", "{\"sceneName\":" + quote(scene) + ",\"sceneItemId\":" + item.id + ",\"sceneItemEnabled\":" + enabled + "}");
    }

    private synchronized void setStreaming(boolean active) {
        streaming = active;
        System.out.println("stream " + (active ? "started" : "stopped"));
        // Only the final STARTED or STOPPED state is sent, without the STARTING and STOPPING
        // events the real server sends first.
        event("StreamStateChanged", "{\"outputActive\":" + active + ",\"outputState\":\"OBS_WEBSOCKET_OUTPUT_" + (active ? "STARTED" : "STOPPED") + "\"}");
    }

    private void event(String type, String data) {
        for (OutputStream out : identified) {
            try {
                // eventIntent is always 0 here, while the real server sets it to the event's
                // subscription category.
                send(out, "{\"op\":5,\"d\":{\"eventType\":\"" + type + "\",\"eventIntent\":0,\"eventData\":" + data + "}}");
            } catch (IOException e) {
                identified.remove(out);
            }
        }
    }

    /** The value of the first "key" in the JSON text: a string unquoted, anything else as written. */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\]\\s]+))").matcher(json);
        if (!m.find()) {
            return "";
        }
        return m.group(1) != null ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2);
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String sha256(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void send(OutputStream out, String text) throws IOException {
        frame(out, 1, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void frame(OutputStream out, int opcode, byte[] data) throws IOException {
        synchronized (out) {
            out.write(0x80 | opcode);
            if (data.length < 126) {
                out.write(data.length);
            } else if (data.length < 65536) {
                out.write(126);
                out.write(data.length >> 8);
                out.write(data.length & 0xFF);
            } else {
                out.write(127);
                out.write(new byte[] {0, 0, 0, 0, (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
            }
            out.write(data);
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        ObsStub stub = new ObsStub(args.length > 0 ? Integer.parseInt(args[0]) : 4455, args.length > 1 ? args[1] : "", "5.4.2");
        stub.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                if (words[0].equals("toggle") && words.length == 3) {
                    stub.toggle(words[1], words[2]);
                } else if (words[0].equals("stream")) {
                    stub.setStreaming(!stub.streaming);
                } else {
                    System.out.println("commands: toggle <scene> <source> | stream");
                }
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
