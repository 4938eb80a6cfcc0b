// Stand-in for a Philips Hue bridge (a device on the local network): the subset of its HTTP API
// that the program uses. GET /api/<user>/lights and /api/<user>/groups list the lights and the
// groups (rooms, zones and one other group); PUT /api/<user>/lights/<id>/state and
// PUT /api/<user>/groups/<id>/action with {"bri":n} set a light's or a group's brightness (a group's
// also sets its lights'). Only the user name given at start is let in. Prints what it receives.
//
// Run: java stubs/HueStub.java [port] [user]   (defaults 8086, deskuser)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a small bridge-style JSON API from two in-memory maps of lights and groups, filled with
 * fixed items in the constructor. Each request is answered by handle under one lock, and setting a
 * group's brightness copies it to each of the group's member lights.
 */
public class HueStub {

    /** A light or a group: name, group type (null for a light), member lights, brightness. */
    static final class Item {
        final String name;
        final String type;
        final List<String> lights;
        int bri = 254;

        Item(String name, String type, List<String> lights) {
            this.name = name;
            this.type = type;
            this.lights = lights;
        }
    }

    final Map<String, Item> lights = new LinkedHashMap<>();
    final Map<String, Item> groups = new LinkedHashMap<>();
    private final String user;
    private final HttpServer server;

    public HueStub(int port, String user) throws IOException {
        this.user = user;
        lights.put("1", new Item("Desk lamp", null, List.of()));
        lights.put("2", new Item("Ceiling", null, List.of()));
        lights.put("3", new Item("Floor lamp", null, List.of()));
        lights.put("4", new Item("Hallway", null, List.of()));
        groups.put("1", new Item("Office", "Room", List.of("1", "2")));
        groups.put("2", new Item("Living room", "Room", List.of("3")));
        groups.put("3", new Item("Downstairs", "Zone", List.of("2", "3", "4")));
        groups.put("4", new Item("All lamps", "LightGroup", List.of("1", "3")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        HueStub stub = new HueStub(args.length > 0 ? Integer.parseInt(args[0]) : 8086, args.length > 1 ? args[1] : "deskuser");
        stub.start();
        System.out.println("Hue bridge stand-in on 127.0.0.1:" + stub.getPort() + ", user " + stub.user);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Brightness of a light ("lights") or a group ("groups"). */
    public synchronized int brightness(String kind, String id) {
        return ("lights".equals(kind) ? lights : groups).get(id).bri;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        System.out.println("[HueStub] " + method + " " + path + (body.isEmpty() ? "" : " " + body));
        String[] parts = path.split("/"); // "", "api", user, kind, id, state|action
        String answer;
        int status = 200;
        if (parts.length < 4 || !parts[2].equals(user)) {
            answer = "[{\"error\":{\"type\":1,\"address\":\"" + path + "\",\"description\":\"unauthorized user\"}}]";
        } else if (method.equals("GET") && parts.length == 4 && parts[3].equals("lights")) {
            answer = list(lights);
        } else if (method.equals("GET") && parts.length == 4 && parts[3].equals("groups")) {
            answer = list(groups);
        } else if (method.equals("PUT") && parts.length == 6 && (parts[3] + "/" + parts[5]).matches("lights/state|groups/action")) {
            Item item = (parts[3].equals("lights") ? lights : groups).get(parts[4]);
            Matcher bri = Pattern.compile("\"bri\"\\s*:\\s*(\\d+)").matcher(body);
            if (item == null || !bri.find()) {
                answer = "[{\"error\":{\"type\":3,\"address\":\"" + path + "\",\"description\":\"resource or bri not available\"}}]";
            } else {
                item.bri = Math.min(254, Integer.parseInt(bri.group(1)));
                for (String light : item.lights) {
                    lights.get(light).bri = item.bri;
                }
                String address = "/" + parts[3] + "/" + parts[4] + "/" + parts[5] + "/bri";
                answer = "[{\"success\":{\"" + address + "\":" + item.bri + "}}]";
                System.out.println("[HueStub] " + item.name + " brightness now " + item.bri);
            }
        } else {
            status = 404;
            answer = "[{\"error\":{\"type\":4,\"address\":\"" + path + "\",\"description\":\"method not available\"}}]";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String list(Map<String, Item> items) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Item> entry : items.entrySet()) {
            Item item = entry.getValue();
            json.append(json.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":{\"name\":\"").append(item.name).append('"');
            if (item.type == null) {
                // Every light and group is listed as on, and a PUT reads only bri, so an "on"
                // value in the body is ignored, unlike the real bridge, which switches the light.
                json.append(",\"state\":{\"on\":true,\"bri\":").append(item.bri).append("}}");
            } else {
                json.append(",\"type\":\"").append(item.type).append("\",\"lights\":[\"").append(String.join("\",\"", item.lights))
                        .append("\"],\"action\":{\"on\":true,\"bri\":").append(item.bri).append("}}");
            }
        }
        return json.append('}').toString();
    }
}
