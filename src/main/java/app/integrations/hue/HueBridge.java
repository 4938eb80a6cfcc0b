package app.integrations.hue;

import app.core.logging.Logger;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * One Philips Hue bridge: its address, user name and id, and its lights, rooms and zones as the
 * bridge last listed them (refresh fetches them; the getters do no network I/O).
 */
public final class HueBridge {

    private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();

    private final String address;

    private final String user;

    private final String id;

    private volatile List<HueResource> lights = List.of();

    private volatile List<HueResource> rooms = List.of();

    private volatile List<HueResource> zones = List.of();

    public HueBridge(String address, String user, String id) {
        this.address = address;
        this.user = user;
        this.id = id;
    }

    public final String getAddress() {
        return address;
    }

    public final String getUser() {
        return user;
    }

    public final String getId() {
        return id;
    }

    public final List<HueResource> getLights() {
        return lights;
    }

    public final List<HueResource> getRooms() {
        return rooms;
    }

    public final List<HueResource> getZones() {
        return zones;
    }

    /**
     * Fetches the lights and the groups from the bridge: rooms are the groups of type "Room",
     * zones those of type "Zone". On failure the lists stay as they were.
     */
    public final void refresh() {
        try {
            JSONObject lightsJson = get("lights");
            JSONObject groupsJson = get("groups");
            lights = resources(lightsJson, null);
            rooms = resources(groupsJson, "Room");
            zones = resources(groupsJson, "Zone");
        } catch (Exception e) {
            Logger.getInstance().error("Philips Hue", "Cannot list the lights of bridge " + address + ": " + e.getMessage());
        }
    }

    private JSONObject get(String what) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://" + address + "/api/" + user + "/" + what))
                .timeout(Duration.ofSeconds(5)).build();
        // An unknown user gets an error array, which JSONObject refuses.
        return new JSONObject(client.send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    /** The entries of that group type (null: all), in id order. */
    private static List<HueResource> resources(JSONObject json, String type) {
        List<HueResource> list = new ArrayList<>();
        for (String key : json.keySet()) {
            JSONObject entry = json.getJSONObject(key);
            if (type == null || type.equals(entry.optString("type"))) {
                list.add(new HueResource(key, entry.getString("name")));
            }
        }
        list.sort(Comparator.comparing((HueResource r) -> r.id.length()).thenComparing(r -> r.id));
        return List.copyOf(list);
    }
}
