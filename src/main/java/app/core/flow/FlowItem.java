package app.core.flow;

import app.core.blocks.actions.AbstractAction;

/**
 * One node of a rule: an action or trigger, the rule it belongs to and its place in its list.
 */
public final class FlowItem {

    public final String ruleName;

    public final AbstractAction action;

    public final int index;

    public FlowItem(String ruleName, AbstractAction action, int index) {
        this.ruleName = ruleName;
        this.action = action;
        this.index = index;
    }
}
