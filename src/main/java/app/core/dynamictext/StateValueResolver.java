package app.core.dynamictext;

import app.core.states.State;
import app.core.states.StateManager;

/**
 * Replaces a token by the value of a state; the line stays as it is while the state is unknown.
 */
public final class StateValueResolver implements DynamicTextResolver {

    private final String token;

    private final String stateId;

    public StateValueResolver(String token, String stateId) {
        this.token = token;
        this.stateId = stateId;
    }

    @Override
    public final String resolve(DynamicText item, String line) {
        State state = StateManager.getInstance().getState(stateId);
        if (state == null || state.getValue() == null) {
            return line;
        }
        return line.replace(token, String.valueOf(state.getValue()));
    }
}
