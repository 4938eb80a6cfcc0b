package app.core.states;

import app.events.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's one state store. A new value is posted on the event bus as a StateChangedEvent
 * unless it is set silently; values for ids that were never registered are ignored.
 */
public final class StateManager {

    private static final StateManager instance = new StateManager();

    private final Map<String, State> states = new LinkedHashMap<>();

    private StateManager() {
    }

    public static StateManager getInstance() {
        return instance;
    }

    /** Registers the state; registering an id again replaces its definition and value. */
    public final void registerState(StateFunction function, String initialValue) {
        synchronized (states) {
            states.put(function.id, new State(function, initialValue));
        }
    }

    public final void register(StateFunction function, String initialValue) {
        registerState(function, initialValue);
    }

    /** The state, or null for an unknown id. */
    public final State getState(String id) {
        synchronized (states) {
            return states.get(id);
        }
    }

    public final List<State> getStates() {
        synchronized (states) {
            return new ArrayList<>(states.values());
        }
    }

    /** Sets the value; a new value is posted on the event bus unless silent. */
    public final void setStateValue(String id, String value, boolean silent) {
        State state = getState(id);
        if (state == null) {
            return;
        }
        boolean changed = !String.valueOf(value).equals(String.valueOf(state.getValue()));
        state.setValue(value);
        if (changed && !silent) {
            EventBus.getInstance().post(new StateChangedEvent(id, value));
        }
    }

    public final void setState(String id, String value, boolean silent) {
        setStateValue(id, value, silent);
    }

    public final void updateValue(String id, int value) {
        setStateValue(id, String.valueOf(value), false);
    }

    public final void updateValueSilently(String id, int value) {
        setStateValue(id, String.valueOf(value), true);
    }
}
