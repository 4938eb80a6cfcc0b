package app.core.states;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The definition of a state: its id, display name and, for choice states, the values it takes.
 * Type 0 is a choice state, 1 a free-text or number state.
 */
public class StateFunction {

    public String id;

    public String name;

    public ArrayList<String> values = new ArrayList<>();

    public int type = 0;

    /** The plugin that owns the state, or null for the program's own. */
    public String pluginId;

    public StateFunction(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public StateFunction(String id, String name, List<String> choices) {
        this(id, name);
        values.addAll(choices);
    }

    public final void setChoices(String... choices) {
        values.clear();
        values.addAll(Arrays.asList(choices));
    }
}
