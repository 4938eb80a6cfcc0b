/*
 * Wraps one plugin folder. The constructor parses plugin.json into an id, a name, a command line
 * and StateFunction declarations. start registers any missing states with the StateManager,
 * launches the command in the folder and hands its merged output to a daemon reader thread. That
 * thread sends "state <id> <value>" lines to the StateManager and logs the rest. stop writes
 * "stop" to the process and waits, forceStop kills it, and remove also deletes the folder and
 * drops the plugin from PluginRegistry. Each change in allowed, running or removed state posts
 * this object on the EventBus.
 */
package app.plugins;

import app.core.logging.Logger;
import app.core.states.StateFunction;
import app.core.states.StateManager;
import app.events.EventBus;
import app.util.PluginRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One plugin: a folder of the plugin folder with its description plugin.json, and its process
 * while it runs. The plugin posts itself on the event bus when it is allowed, started, ended or
 * removed.
 */
public class PluginListView {

    /**
     * The plugin's root: it holds plugin.json and the allowed flag file, and it is the working
     * directory of the process.
     */
    private final File folder;

    /**
     * Required; it is also the fallback name, part of the reader thread's name and the pluginId of
     * every declared state.
     */
    private final String id;

    private final String name;

    /**
     * Passed to ProcessBuilder word for word, except that a leading "java" is rewritten in start.
     */
    private final List<String> command = new ArrayList<>();

    private final List<StateFunction> states = new ArrayList<>();

    /**
     * Volatile so that isRunning, which is not synchronized, sees the process set by start on
     * another thread.
     */
    private volatile Process process;

    /** Reads the folder's plugin.json. */
    public PluginListView(File folder) throws IOException {
        this.folder = folder;
        // The whole file is read. getString and getJSONArray throw on a missing "id" or "command",
        // so both are required, while "name" and "states" are optional.
        JSONObject json = new JSONObject(Files.readString(new File(folder, "plugin.json").toPath()));
        id = json.getString("id");
        name = json.optString("name", id);
        // start reads the first word of this list, so it must hold at least one.
        JSONArray words = json.getJSONArray("command");
        for (int i = 0; i < words.length(); i++) {
            command.add(words.getString(i));
        }
        JSONArray list = json.optJSONArray("states");
        // An absent "states" array leaves list null, and the loop condition then ends at once.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject state = list.getJSONObject(i);
            // A state without a "name" shows its id.
            StateFunction function = new StateFunction(state.getString("id"), state.optString("name", state.getString("id")));
            JSONArray choices = state.optJSONArray("choices");
            for (int j = 0; choices != null && j < choices.length(); j++) {
                function.values.add(choices.getString(j));
            }
            // A state with choices ["on", "off"] gets values on, off and type 0; a state with no
            // choices gets type 1.
            function.type = function.values.isEmpty() ? 1 : 0;
            // Links the state back to this plugin.
            function.pluginId = id;
            states.add(function);
        }
    }

    public final File getFolder() {
        return folder;
    }

    public final String getName() {
        return name;
    }

    public final List<StateFunction> getStates() {
        return states;
    }

    public final boolean isRunning() {
        // Reads the volatile field once, so the null check and isAlive test the same Process.
        Process running = process;
        return running != null && running.isAlive();
    }

    public final boolean isAllowed() {
        // Only the file's presence counts; its contents are never read.
        return new File(folder, "allowed").exists();
    }

    public final void setAllowed(boolean allowed) {
        File flag = new File(folder, "allowed");
        try {
            if (allowed) {
                // createNewFile returns false if the file already exists, so allowing twice does
                // no harm.
                flag.createNewFile();
            } else {
                Files.deleteIfExists(flag.toPath());
            }
        } catch (IOException e) {
            // The event below is posted even after a failure, so listeners re-read isAllowed and
            // see the flag as it really is.
            Logger.getInstance().error("Plugins", "Cannot change " + flag + ": " + e.getMessage());
        }
        EventBus.getInstance().post(this);
    }

    /** Registers the plugin's states and starts its process, unless it runs. */
    public synchronized void start() {
        // start, stop and forceStop share the object lock, so two starts cannot launch two
        // processes.
        if (isRunning()) {
            return;
        }
        for (StateFunction function : states) {
            // Only unknown states are registered, with an empty value; values already held survive
            // a restart.
            if (StateManager.getInstance().getState(function.id) == null) {
                StateManager.getInstance().register(function, "");
            }
        }
        List<String> words = new ArrayList<>(command);
        // A bare "java" becomes <java.home>/bin/java, so the plugin runs on the same Java runtime
        // as this program, whatever PATH holds.
        if (words.get(0).equals("java")) {
            words.set(0, Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        }
        try {
            // Merging stderr into stdout lets the single reader thread see both. The process's
            // working directory is the plugin folder.
            process = new ProcessBuilder(words).directory(folder).redirectErrorStream(true).start();
        } catch (IOException e) {
            Logger.getInstance().error("Plugins", "Cannot start " + name + ": " + e.getMessage());
            return;
        }
        // The reader gets its own reference, so it keeps draining this process even if a later
        // start replaces the field.
        Process started = process;
        Thread reader = new Thread(() -> read(started), "plugin " + id);
        // Daemon, so a reader blocked on output does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        EventBus.getInstance().post(this);
    }

    /** Hands the state lines to the StateManager and logs the others, until the process ends. */
    private void read(Process running) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(running.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // The limit of 3 keeps spaces inside the value: "state volume 50 %" gives id
                // "volume" and value "50 %". "state volume" splits into only two words and is
                // logged.
                String[] words = line.split(" ", 3);
                if (words.length == 3 && words[0].equals("state")) {
                    StateManager.getInstance().setStateValue(words[1], words[2], false);
                } else {
                    Logger.getInstance().info(name, line);
                }
            }
        } catch (IOException e) {
            // the process ended
        }
        // Reached once the output ends or fails, which normally means the process has ended, so
        // listeners can see that it stopped.
        EventBus.getInstance().post(this);
    }

    /** Asks the process to stop, waits up to three seconds, then ends it. */
    public synchronized void stop() {
        if (!isRunning()) {
            return;
        }
        // try-with-resources closes the process's input after the "stop" line, so the plugin also
        // sees the end of its input.
        try (OutputStream out = process.getOutputStream()) {
            out.write("stop\n".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // it ended meanwhile
        }
        try {
            // waitFor returns false on timeout; destroy then asks the process to end, and
            // forceStop is the forcible step.
            if (!process.waitFor(3, TimeUnit.SECONDS)) {
                process.destroy();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the process is left running.
            Thread.currentThread().interrupt();
        }
    }

    /** Kills the process if it still runs. */
    public synchronized void forceStop() {
        if (isRunning()) {
            // PluginRunner's shutdown hook calls this for every plugin.
            process.destroyForcibly();
        }
    }

    /** Kills the process and deletes the plugin's folder. */
    public void remove() {
        // The process is killed first so that the folder is not in use while it is deleted.
        forceStop();
        try {
            FileUtils.deleteDirectory(folder);
        } catch (IOException e) {
            // A failed delete is only logged: the plugin still leaves the registry and the event
            // is still posted.
            Logger.getInstance().error("Plugins", "Cannot delete " + folder + ": " + e.getMessage());
        }
        // Once the plugin is gone from the registry, a SettingsFrame that had it selected drops
        // the selection the next time it filters.
        PluginRegistry.getInstance().remove(this);
        EventBus.getInstance().post(this);
    }
}
