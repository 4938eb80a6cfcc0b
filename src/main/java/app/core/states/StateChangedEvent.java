package app.core.states;

/**
 * Posted on the event bus when a state takes a new value.
 */
public final class StateChangedEvent {

    public final String stateId;

    public final String value;

    public StateChangedEvent(String stateId, String value) {
        this.stateId = stateId;
        this.value = value;
    }
}
