package app.integrations.hue;

import java.util.ArrayList;
import java.util.List;

/**
 * One Philips Hue bridge: its address, user name and id, and its lights, rooms and zones.
 */
public final class HueBridge {

    private final String address;

    private final String user;

    private final String id;

    final List<HueResource> lights = new ArrayList<>();

    final List<HueResource> rooms = new ArrayList<>();

    final List<HueResource> zones = new ArrayList<>();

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
}
