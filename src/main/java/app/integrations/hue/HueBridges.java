package app.integrations.hue;

import app.core.base.AppPaths;
import app.core.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The known bridges, kept in hue-bridges.json in the data folder: an array of objects with
 * "address" (host or host:port), "user" (the bridge's user name) and "id".
 */
public final class HueBridges {

    public static final List<HueBridge> bridges = new ArrayList<>();

    /** Set by load, once the FX toolkit is up. */
    public static Image bridgeIcon;

    private HueBridges() {
    }

    private static File file() {
        return new File(AppPaths.getDataPath(), "hue-bridges.json");
    }

    /**
     * Replaces the bridges by those saved in the data folder and fetches their lights, rooms and
     * zones, so the editor lists them without asking the bridge again. Call once the FX toolkit
     * is up.
     */
    public static void load() {
        if (bridgeIcon == null) {
            bridgeIcon = new Image(HueBridges.class.getResource("/hue_bridge.png").toExternalForm());
        }
        bridges.clear();
        File file = file();
        if (file.exists()) {
            try {
                JSONArray array = new JSONArray(Files.readString(file.toPath(), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject bridge = array.getJSONObject(i);
                    String address = bridge.getString("address");
                    bridges.add(new HueBridge(address, bridge.getString("user"), bridge.optString("id", address)));
                }
            } catch (IOException | RuntimeException e) {
                Logger.getInstance().error("Philips Hue", "Cannot read " + file + ": " + e.getMessage());
            }
        }
        bridges.forEach(HueBridge::refresh);
    }

    /** Writes the known bridges to the data folder. */
    public static void save() {
        JSONArray array = new JSONArray();
        for (HueBridge bridge : bridges) {
            array.put(new JSONObject().put("address", bridge.getAddress()).put("user", bridge.getUser()).put("id", bridge.getId()));
        }
        try {
            file().getParentFile().mkdirs();
            Files.writeString(file().toPath(), array.toString(2), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.getInstance().error("Philips Hue", "Cannot write " + file() + ": " + e.getMessage());
        }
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

    /** Removes the bridge of that id without asking, and saves the rest. */
    public static void remove(String id) {
        bridges.removeIf(bridge -> bridge.getId().equals(id));
        save();
    }
}
