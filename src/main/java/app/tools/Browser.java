package app.tools;

import app.automation.runtime.context.Context;
import app.automation.scope.Scope;
import app.core.blocks.actions.AbstractAction;
import app.core.flow.FlowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a rule's actions and gathers them as nodes.
 */
public final class Browser {

    private Browser() {
    }

    public static List<FlowItem> collect(Context ctx, List<AbstractAction> actions, int depth, String ruleName, int from, int to) {
        return collect(actions, depth, ruleName, from, to);
    }

    public static List<FlowItem> collect(Scope scope, List<AbstractAction> actions, int depth, String ruleName, int from, int to) {
        return collect(actions, depth, ruleName, from, to);
    }

    /**
     * One node per action from index from to index to (-1: the list's start or end), skipping
     * nulls; a depth below 1 gathers nothing. Actions hold no nested actions, so one level is all
     * there is to walk.
     */
    private static List<FlowItem> collect(List<AbstractAction> actions, int depth, String ruleName, int from, int to) {
        List<FlowItem> items = new ArrayList<>();
        if (depth < 1) {
            return items;
        }
        int last = to < 0 ? actions.size() - 1 : Math.min(to, actions.size() - 1);
        for (int i = Math.max(from, 0); i <= last; i++) {
            if (actions.get(i) != null) {
                items.add(new FlowItem(ruleName, actions.get(i), i));
            }
        }
        return items;
    }
}
