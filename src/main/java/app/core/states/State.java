/*
 * Pairs a state definition with its current value; the id and name are read from the definition.
 */
package app.core.states;

/**
 * A registered state: its definition and current value.
 */
public final class State {

    private final StateFunction definition;

    /**
     * Volatile, so a value set on one thread is seen by readers on others; setValue is
     * package-private, so only this package changes it.
     */
    private volatile Object value;

    State(StateFunction definition, Object value) {
        this.definition = definition;
        this.value = value;
    }

    public final StateFunction getDefinition() {
        return definition;
    }

    public final String getId() {
        return definition.id;
    }

    public final String getName() {
        return definition.name;
    }

    public final Object getValue() {
        return value;
    }

    final void setValue(Object value) {
        this.value = value;
    }
}
