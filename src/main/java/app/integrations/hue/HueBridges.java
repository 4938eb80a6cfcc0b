package app.integrations.hue;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;

/**
 * The known bridges.
 */
public final class HueBridges {

    public static final List<HueBridge> bridges = new ArrayList<>();

    public static Image bridgeIcon;

    private HueBridges() {
    }

    /** The bridge of that address, or null. */
    public static HueBridge findBridge(String address) {
        for (HueBridge bridge : bridges) {
            if (bridge.getAddress().equalsIgnoreCase(address)) {
                return bridge;
            }
        }
        return null;
    }

    /** The first known bridge, or null. */
    public static HueBridge getDefaultBridge() {
        return bridges.isEmpty() ? null : bridges.get(0);
    }

    public static String getLightEndpoint(HueBridge bridge, String lightId) {
        return "http://" + bridge.getAddress() + "/api/" + bridge.getUser() + "/lights/" + lightId + "/state";
    }

    public static String getGroupEndpoint(HueBridge bridge, String groupId) {
        return "http://" + bridge.getAddress() + "/api/" + bridge.getUser() + "/groups/" + groupId + "/action";
    }

    /** Removes the bridge of that id without asking. */
    public static void remove(String id) {
        bridges.removeIf(bridge -> bridge.getId().equals(id));
    }
}
