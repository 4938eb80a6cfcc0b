package app.gui.states;

import app.core.states.State;
import app.core.states.StateManager;

/**
 * Display names of states.
 */
public final class StateNames {

    private static final StateNames instance = new StateNames();

    public static StateNames getInstance() {
        return instance;
    }

    /** The state's name, or the id itself while no such state is registered. */
    public final String getName(String stateId) {
        State state = StateManager.getInstance().getState(stateId);
        return state != null ? state.getName() : stateId;
    }
}
