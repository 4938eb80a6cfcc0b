package app.core.net;

import app.tasks.common.callback.TaskCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends commands to the connected devices.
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

    public final void start() {
        commands.clear();
        if (callback != null) {
            callback.onComplete();
        }
    }
}
