package app.core.net;

import app.tasks.common.callback.TaskCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends commands to the connected devices through the DeviceLink.
 */
public final class CommandSender {

    private final TaskCallback callback;

    private final List<JSONObject> commands = new ArrayList<>();

    public CommandSender(TaskCallback callback) {
        this.callback = callback;
    }

    public final void addCommand(JSONObject command) {
        commands.add(command);
    }

    /** Sends every queued command, in order, then tells the callback (none when null). */
    public final void start() {
        DeviceLink.getInstance().send(commands);
        commands.clear();
        if (callback != null) {
            callback.onComplete();
        }
    }
}
