// Stand-in for the device, the deck's front end: connects to the back end's device link, sends the
// button presses and releases typed on its input ("press 1 2 Main", "release 1 2 Main"), keeps each
// button's visuals from the commands it receives and prints them.
// Run: java stubs/DeviceStub.java [port (12136)] [host (localhost)]

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DeviceStub {

    /** Every command received, in order. */
    public final List<Map<String, String>> received = new ArrayList<>();

    /** Each button's visuals ("page x,y" -> property -> value), and their restore points. */
    public final Map<String, Map<String, String>> buttons = new TreeMap<>();
    private final Map<String, Map<String, String>> stored = new TreeMap<>();

    private final Socket socket;
    private final PrintWriter out;

    public DeviceStub(String host, int port) throws IOException {
        socket = new Socket(host, port);
        out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(this::read, "device-stub");
        reader.setDaemon(true);
        reader.start();
    }

    public static void main(String[] args) throws IOException {
        DeviceStub stub = new DeviceStub(args.length > 1 ? args[1] : "localhost", args.length > 0 ? Integer.parseInt(args[0]) : 12136);
        System.out.println("Connected. Type: press <x> <y> <page> | release <x> <y> <page> | show");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 4);
            if (w[0].equals("show")) {
                stub.print();
            } else if (w.length == 4 && (w[0].equals("press") || w[0].equals("release"))) {
                stub.send(w[0].equals("press"), Integer.parseInt(w[1]), Integer.parseInt(w[2]), w[3]);
            } else if (!w[0].isEmpty()) {
                System.out.println("?  press <x> <y> <page> | release <x> <y> <page> | show");
            }
        }
        stub.close();
    }

    /** Sends a press (or a release) of the button. */
    public void send(boolean press, int x, int y, String page) {
        out.println("{\"type\":\"" + (press ? "buttonPressed" : "buttonReleased") + "\",\"btnX\":" + x + ",\"btnY\":" + y
                + ",\"pageTitle\":\"" + page.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    public void close() throws IOException {
        socket.close();
    }

    private void read() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("<- " + line);
                apply(parse(line));
            }
        } catch (IOException e) {
            // closed
        }
        System.out.println("Disconnected");
    }

    /** Applies a command to the button it addresses. */
    private synchronized void apply(Map<String, String> cmd) {
        received.add(cmd);
        notifyAll();
        String key = cmd.get("pageTitle") + " " + cmd.get("btnX") + "," + cmd.get("btnY");
        Map<String, String> button = buttons.computeIfAbsent(key, k -> new TreeMap<>());
        String type = cmd.get("type");
        if ("tempStoreButtonVisuals".equals(type)) {
            stored.put(key, new TreeMap<>(button));
        } else if ("restoreButtonVisuals".equals(type)) {
            buttons.put(key, new TreeMap<>(stored.getOrDefault(key, new TreeMap<>())));
        } else {
            for (Map.Entry<String, String> e : cmd.entrySet()) {
                if (e.getKey().startsWith("btn") && !e.getKey().equals("btnX") && !e.getKey().equals("btnY")) {
                    button.put(e.getKey(), e.getKey().matches("btnBgStart|btnBgEnd|btnTextColor")
                            ? String.format("#%08X", Long.parseLong(e.getValue()) & 0xFFFFFFFFL) : e.getValue());
                }
            }
        }
        System.out.println("   " + key + " " + buttons.get(key));
    }

    /** Waits until n commands have come in, at most the given time; true when they have. */
    public synchronized boolean await(int n, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (received.size() < n && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return received.size() >= n;
    }

    private synchronized void print() {
        buttons.forEach((k, v) -> System.out.println(k + " " + v));
    }

    /** The members of a flat JSON object, each value as its text. */
    static Map<String, String> parse(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        int[] i = {s.indexOf('{') + 1};
        while (true) {
            skip(s, i);
            if (i[0] >= s.length() || s.charAt(i[0]) == '}') {
                return map;
            }
            String key = string(s, i);
            skip(s, i);
            i[0]++; // ':'
            skip(s, i);
            String value;
            if (s.charAt(i[0]) == '"') {
                value = string(s, i);
            } else {
                int start = i[0];
                while (i[0] < s.length() && ",}".indexOf(s.charAt(i[0])) < 0) {
                    i[0]++;
                }
                value = s.substring(start, i[0]).trim();
            }
            map.put(key, value);
            skip(s, i);
            if (i[0] < s.length() && s.charAt(i[0]) == ',') {
                i[0]++;
            }
        }
    }

    private static void skip(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) {
            i[0]++;
        }
    }

    /** Reads the string starting at its quote, escapes included. */
    private static String string(String s, int[] i) {
        StringBuilder b = new StringBuilder();
        i[0]++;
        while (s.charAt(i[0]) != '"') {
            char c = s.charAt(i[0]++);
            if (c == '\\') {
                c = s.charAt(i[0]++);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16)); i[0] += 4; break;
                    default: b.append(c);
                }
            } else {
                b.append(c);
            }
        }
        i[0]++;
        return b.toString();
    }
}
