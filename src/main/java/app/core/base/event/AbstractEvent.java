package app.core.base.event;

import app.core.data.ActionData;

/**
 * An event of the running program, with its type and run data.
 */
public class AbstractEvent {

    private String type;

    protected ActionData actionData;

    public final void setType(String type) {
        this.type = type;
    }

    public final ActionData getActionData() {
        return actionData;
    }
}
