package app.melnolor.pipe;

import org.json.JSONObject;

/**
 * A message to MelnoLor: an event of the given name, written as one line of JSON.
 */
public final class PipeMessage {

    private final String name;

    public PipeMessage(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        JSONObject event = new JSONObject().put("name", name);
        JSONObject payload = new JSONObject().put("class", "event").put("event", event);
        return new JSONObject().put("payload", payload).toString();
    }
}
