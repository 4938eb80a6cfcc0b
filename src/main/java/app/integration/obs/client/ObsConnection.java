/*
 * Keeps one WebSocket to obs-websocket, with host and port taken from the settings. start connects
 * asynchronously. On the Hello message the client answers with Identify, hashing the password when
 * challenged. On Identified it reloads the scenes, and later events either update one item's
 * visibility or start a reload. Requests carry rising ids, and their callbacks wait in pending
 * until the matching response arrives; sends are chained so only one runs at a time. On close or
 * error the socket, scenes and callbacks are cleared and start is retried every three seconds,
 * with one warning logged per outage.
 */
package app.integration.obs.client;

import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.integration.obs.model.SourceGroup;
import app.integration.obs.model.SourceInfo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The connection to OBS, a client of obs-websocket 5. It keeps the scenes and their sources
 * current from OBS's events, and reconnects when OBS comes back; while OBS is away the scene list
 * is empty.
 */
public final class ObsConnection implements WebSocket.Listener {

    /**
     * Eager singleton.
     */
    private static final ObsConnection instance = new ObsConnection();

    /** Events that change the scenes or their items: the lists are read again. */
    private static final Set<String> RELOAD_EVENTS = Set.of("SceneListChanged", "SceneCreated", "SceneRemoved",
            "SceneNameChanged", "SceneItemCreated", "SceneItemRemoved", "InputNameChanged");

    /**
     * Delay between connection attempts.
     */
    private static final long RETRY_SECONDS = 3;

    /**
     * Daemon thread, so a scheduled retry does not keep the program alive on exit.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "OBS reconnect");
        thread.setDaemon(true);
        return thread;
    });

    private final HttpClient http = HttpClient.newHttpClient();

    /**
     * Callbacks keyed by request id; only requests that have a callback are stored, and all are
     * dropped when the connection is lost.
     */
    private final Map<String, Consumer<JSONObject>> pending = new ConcurrentHashMap<>();

    /**
     * Starts at zero, so the first request id is "1".
     */
    private final AtomicInteger requestIds = new AtomicInteger();

    /**
     * Collects the fragments of one text message until its last fragment arrives.
     */
    private final StringBuilder partial = new StringBuilder();

    /**
     * Always replaced whole, never changed in place, so a reader sees either the old list or the
     * new one.
     */
    private volatile List<SourceGroup> scenes = List.of();

    /**
     * Assumed to be 5 until a Hello reports otherwise.
     */
    private volatile int majorVersion = 5;

    private WebSocket socket;

    /**
     * Stops a second attempt from starting while one is still pending.
     */
    private boolean connecting;

    /**
     * Set after the first warning of an outage and reset on Identified, so repeated retries log
     * once.
     */
    private boolean warned;

    /**
     * Tail of the chain of sends; each new send waits for this one.
     */
    private CompletableFuture<?> sending = CompletableFuture.completedFuture(null);

    public static ObsConnection getInstance() {
        return instance;
    }

    /** Connects now unless connected or connecting, and keeps reconnecting from then on. */
    public final synchronized void start() {
        // Already connected or trying: the running attempt or its retry chain carries on.
        if (socket != null || connecting) {
            return;
        }
        connecting = true;
        String host = Pref.getInstance().get("obs.host", "localhost");
        int port = Pref.getInstance().getInt("obs.port", 4455);
        http.newWebSocketBuilder().connectTimeout(Duration.ofSeconds(5))
                .buildAsync(URI.create("ws://" + host + ":" + port), this)
                .whenComplete((ws, error) -> {
                    // Locked because this callback runs on the HTTP client's thread, not the
                    // caller's.
                    synchronized (this) {
                        connecting = false;
                        if (ws != null) {
                            socket = ws;
                        }
                    }
                    // Only a failed attempt schedules a retry; a successful one is kept alive by
                    // the close and error handlers.
                    if (error != null) {
                        if (!warned) {
                            Logger.getInstance().warn("OBS", "Cannot connect to " + host + ":" + port + ", retrying: " + error.getMessage());
                            warned = true;
                        }
                        retry();
                    }
                });
    }

    private void retry() {
        // By the time this fires, start returns at once if a connection came up in the meantime.
        timer.schedule(this::start, RETRY_SECONDS, TimeUnit.SECONDS);
    }

    /** Whether the server's reported major version is 5 or later. */
    public final boolean isNewProtocol() {
        // A server reporting "4.9.1" was parsed to 4, which gives false.
        return majorVersion >= 5;
    }

    /** The scene of that name, or an empty one. */
    public final SourceGroup getScene(String sceneName) {
        // Linear search by name over the current snapshot.
        for (SourceGroup scene : scenes) {
            if (scene.getName().equals(sceneName)) {
                return scene;
            }
        }
        // The empty group is not put into the scene list.
        return new SourceGroup(sceneName);
    }

    /** The source of that name; its setVisible and toggleVisible then look it up in the scene. */
    public final SourceInfo getLegacySource(String sourceName) {
        // A new object on every call.
        return new SourceInfo(sourceName);
    }

    public final List<String> getSceneNames() {
        // A fresh list, in the order OBS reported the scenes.
        List<String> names = new ArrayList<>();
        for (SourceGroup scene : scenes) {
            names.add(scene.getName());
        }
        return names;
    }

    public final List<SourceGroup> getScenes() {
        return scenes;
    }

    public final void startStreaming() {
        // No callback, so a failure shows only as a logged warning.
        request("StartStream", new JSONObject(), null);
    }

    public final void stopStreaming() {
        request("StopStream", new JSONObject(), null);
    }

    /** Asks OBS to show or hide the scene item. */
    public final void setItemEnabled(String sceneName, int itemId, boolean enabled) {
        request("SetSceneItemEnabled", new JSONObject().put("sceneName", sceneName).put("sceneItemId", itemId)
                .put("sceneItemEnabled", enabled), null);
    }

    private void request(String type, JSONObject data, Consumer<JSONObject> onResponse) {
        // Thread-safe, so concurrent requests never share an id.
        String id = String.valueOf(requestIds.incrementAndGet());
        if (onResponse != null) {
            // Registered before sending, so a fast response always finds its handler.
            pending.put(id, onResponse);
        }
        // Op 6 is the protocol's request message.
        send(6, new JSONObject().put("requestType", type).put("requestId", id).put("requestData", data));
    }

    /** Sends one message after the ones before it (the socket takes one send at a time). */
    private synchronized void send(int op, JSONObject data) {
        // Read under the lock, so a concurrent loss cannot clear it between the check and the use.
        WebSocket ws = socket;
        if (ws == null) {
            // The message is dropped; the Identify message has no requestType, hence the fallback
            // word.
            Logger.getInstance().warn("OBS", "Not connected: " + data.optString("requestType", "identify") + " not sent");
            return;
        }
        String text = new JSONObject().put("op", op).put("d", data).toString();
        // handle turns a failed earlier send into success so one failure does not block every
        // later send; thenCompose starts this send only after the previous one finishes.
        sending = sending.handle((r, e) -> null).thenCompose(x -> ws.sendText(text, true));
    }

    /** Takes every message as it comes: with no demand left, a lost connection may go unreported. */
    @Override
    public void onOpen(WebSocket ws) {
        // Asks for unlimited messages up front, so the listener is never starved of demand.
        ws.request(Long.MAX_VALUE);
    }

    @Override
    public CompletionStage<?> onText(WebSocket ws, CharSequence text, boolean last) {
        // Appending copies the text, so it can be released as soon as this returns.
        partial.append(text);
        if (last) {
            String message = partial.toString();
            partial.setLength(0);
            try {
                // Bad JSON or a missing field throws here, is logged, and leaves the listener
                // running for the next message.
                receive(ws, new JSONObject(message));
            } catch (RuntimeException e) {
                Logger.getInstance().error("OBS", "Cannot handle " + message + ": " + e);
            }
        }
        // Null tells the WebSocket it may go on at once.
        return null;
    }

    private void receive(WebSocket ws, JSONObject message) {
        // Every message carries its payload under "d"; without it this throws and onText logs the
        // message.
        JSONObject d = message.getJSONObject("d");
        switch (message.getInt("op")) {
            case 0: // Hello
                synchronized (this) {
                    // Set here too because Hello can arrive before the connect future completes,
                    // and the Identify send below needs the socket.
                    socket = ws;
                }
                // Takes the part before the first dot, so "5.1.0" gives 5.
                majorVersion = Integer.parseInt(d.optString("obsWebSocketVersion", "5").split("\\.")[0].trim());
                // The flags OR to 204.
                JSONObject identify = new JSONObject().put("rpcVersion", 1).put("eventSubscriptions", 4 | 8 | 64 | 128);
                if (d.has("authentication")) {
                    JSONObject auth = d.getJSONObject("authentication");
                    // The secret is Base64 of SHA-256 over password plus salt, and the answer is
                    // the same hash over secret plus challenge.
                    String secret = sha256(Pref.getInstance().get("obs.password", "") + auth.getString("salt"));
                    identify.put("authentication", sha256(secret + auth.getString("challenge")));
                }
                // Op 1 is Identify.
                send(1, identify);
                break;
            case 2: // Identified
                // Connection confirmed, so the next outage logs again.
                warned = false;
                Logger.getInstance().info("OBS", "Connected, obs-websocket " + majorVersion);
                reload();
                break;
            case 5: // Event
                String type = d.getString("eventType");
                JSONObject event = d.optJSONObject("eventData", new JSONObject());
                // Updates matching items in the current snapshot in place, with no reload.
                if (type.equals("SceneItemEnableStateChanged")) {
                    for (SourceInfo source : getScene(event.getString("sceneName")).getSources()) {
                        if (source.getItemId() == event.getInt("sceneItemId")) {
                            source.update(event.getBoolean("sceneItemEnabled"));
                        }
                    }
                } else if (RELOAD_EVENTS.contains(type)) {
                    reload();
                }
                break;
            case 7: // RequestResponse
                // Removed even when the request failed, so a failed request's handler is dropped
                // without being called.
                Consumer<JSONObject> handler = pending.remove(d.getString("requestId"));
                if (!d.getJSONObject("requestStatus").getBoolean("result")) {
                    Logger.getInstance().warn("OBS", d.getString("requestType") + " failed: " + d.getJSONObject("requestStatus"));
                } else if (handler != null) {
                    handler.accept(d.optJSONObject("responseData", new JSONObject()));
                }
                break;
            default:
                break;
        }
    }

    /** Reads the scenes and then each scene's items; the new list replaces the old one when complete. */
    private void reload() {
        // Reads the scene list first, then asks for each scene's items.
        request("GetSceneList", new JSONObject(), list -> {
            JSONArray array = list.getJSONArray("scenes");
            List<SourceGroup> groups = new ArrayList<>();
            List<Runnable> states = new ArrayList<>();
            // Counts outstanding item-list responses; the one that brings it to zero publishes the
            // scenes.
            AtomicInteger left = new AtomicInteger(array.length());
            for (int i = 0; i < array.length(); i++) {
                SourceGroup group = new SourceGroup(array.getJSONObject(i).getString("sceneName"));
                groups.add(group);
                request("GetSceneItemList", new JSONObject().put("sceneName", group.getName()), items -> {
                    JSONArray itemArray = items.getJSONArray("sceneItems");
                    for (int j = 0; j < itemArray.length(); j++) {
                        JSONObject item = itemArray.getJSONObject(j);
                        SourceInfo source = new SourceInfo(item.getString("sourceName"), group.getName(), item.getInt("sceneItemId"));
                        boolean enabled = item.getBoolean("sceneItemEnabled");
                        // The state change is deferred until the whole list is built.
                        states.add(() -> source.update(enabled));
                        group.getSources().add(source);
                    }
                    if (left.decrementAndGet() == 0) {
                        // The states change only now, so rules they run find the new scenes.
                        scenes = List.copyOf(groups);
                        states.forEach(Runnable::run);
                    }
                });
            }
            // With no scenes no item request is sent and the counter never reaches zero, so the
            // list is cleared here.
            if (array.isEmpty()) {
                scenes = List.of();
            }
        });
    }

    @Override
    public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
        // The close code and reason go to the log.
        lost("closed " + statusCode + " " + reason);
        return null;
    }

    @Override
    public void onError(WebSocket ws, Throwable error) {
        lost(String.valueOf(error));
    }

    /**
     * Called on close and on error; each call schedules a retry.
     */
    private void lost(String why) {
        synchronized (this) {
            socket = null;
            // Resetting the buffer stops a fragment from the old connection from prefixing the
            // next message.
            partial.setLength(0);
        }
        scenes = List.of();
        // Callbacks of unanswered requests are dropped because their responses will never come.
        pending.clear();
        if (!warned) {
            Logger.getInstance().warn("OBS", "Connection lost (" + why + "), retrying");
            warned = true;
        }
        retry();
    }

    /**
     * Base64 of SHA-256 over the UTF-8 bytes, as used by the authentication step.
     */
    private static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
