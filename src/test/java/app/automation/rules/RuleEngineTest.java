/*
 * Checks the rule engine and its rules with Counter, a minimal action that records the data of
 * each run and is also used by TriggersTest. The tests share RuleEngine's singleton rule list, so
 * each removes what it added, and the save/reload test empties the list and saves it again at the
 * end. The tests cover a JSON round trip through save and load, ActionFactory returning null for
 * unknown or unparseable input, the checks runRule makes before running, and the node order
 * collectNodes gives.
 */
package app.automation.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.automation.runtime.context.Context;
import app.core.blocks.actions.AbstractAction;
import app.core.blocks.actions.ActionFactory;
import app.core.data.ActionData;
import app.core.flow.FlowItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.layout.Pane;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class RuleEngineTest {

    /** An action that counts its runs. */
    static final class Counter extends AbstractAction {
        /**
         * A thread-safe list, since TriggersTest polls it from the test thread while client events
         * can add to it from other threads.
         */
        final List<ActionData> runs = new CopyOnWriteArrayList<>();
        @Override public JSONObject toJson() { return new JSONObject(); }
        @Override public void run(ActionData data) { runs.add(data); }
        @Override public void load(String json) { }
        @Override public Pane createEditorPane(int l, int t, int b, int r, int row) { return null; }
    }

    /**
     * A one-action rule named "r" whose bits trigger range, 1 to 100, contains the 10 bits used
     * below.
     */
    private static FlowRule rule(Counter counter) {
        ArrayList<AbstractAction> flow = new ArrayList<>();
        flow.add(counter);
        return new FlowRule(1, "r", ActionFactory.create("{\"KEY_TYPE\":\"ON_TWITCH_BITS_EVENT\",\"TwA\":1,\"TwAE\":100}"), flow);
    }

    @Test
    void aRuleWithATriggerAndTwoActionsSurvivesSaveAndReload() {
        RuleEngine engine = RuleEngine.getInstance();
        ArrayList<AbstractAction> flow = new ArrayList<>();
        flow.add(ActionFactory.create("{\"KEY_TYPE\":\"KEY_TWITTER_TWEET\",\"KEY_TEXT_TO_TWEET\":\"Hi $user\"}"));
        flow.add(ActionFactory.create("{\"KEY_TYPE\":\"OBS_START_STREAMING_ACTION\",\"kV\":2}"));
        FlowRule rule = new FlowRule(7, "Cheers", ActionFactory.create("{\"KEY_TYPE\":\"ON_TWITCH_BITS_EVENT\",\"TwA\":5,\"TwAE\":9}"), flow);
        rule.setCooldown(500);
        rule.setLimit(2);
        rule.setDeviceButton("press:1,2:Main");
        // Taken before the reload, so the comparison is against the rule as built, not as read
        // back.
        String saved = rule.toJson().toString();
        engine.getRules().clear();
        engine.getRules().add(rule);
        // Writes the list to disk and reads it back, replacing the in-memory rule with a freshly
        // parsed one.
        engine.save();
        engine.load();
        FlowRule loaded = engine.getRules().get(0);
        // similar compares content regardless of key order; the message prints the reloaded JSON
        // on failure.
        assertTrue(new JSONObject(saved).similar(loaded.toJson()), loaded.toJson().toString());
        assertEquals("Hi $user", loaded.getFlow().get(0).toJson().getString("KEY_TEXT_TO_TWEET"));
        engine.getRules().clear();
        // Leaves an empty saved rule list for later tests.
        engine.save();
    }

    @Test
    void anUnknownTypeGivesNoAction() {
        assertNull(ActionFactory.create("{\"KEY_TYPE\":\"NO_SUCH_ACTION\"}"));
        // Invalid JSON also yields null rather than an exception.
        assertNull(ActionFactory.create("not json"));
    }

    @Test
    void theEngineSkipsDisabledCoolingAndSpentRules() {
        RuleEngine engine = RuleEngine.getInstance();
        Counter counter = new Counter();
        FlowRule rule = rule(counter);
        engine.getRules().add(rule);
        try {
            ActionData data = new ActionData().put(ActionData.USER, "ann").put(ActionData.BITS, "10");
            engine.fire("ON_TWITCH_BITS_EVENT", data);
            // The counter received exactly that data object, once, from the matching event type.
            assertEquals(List.of(data), counter.runs);
            engine.fire("ON_TWITCH_NEW_SUB_EVENT", data);
            assertEquals(1, counter.runs.size(), "another event type");

            rule.setEnabled(false);
            assertFalse(engine.runRule(rule, data));
            rule.setEnabled(true);

            rule.setCooldown(60_000);
            // The rule fired just now and has a minute's cooldown, so runRule refuses.
            rule.setLastFired(System.currentTimeMillis());
            assertFalse(engine.runRule(rule, data));
            rule.setCooldown(0);

            // The rule already ran once through fire above, so a limit of 2 allows one more run
            // and refuses the next, leaving two recorded runs.
            rule.setLimit(2);
            assertTrue(engine.runRule(rule, data));
            assertFalse(engine.runRule(rule, data), "fired twice already");
            assertEquals(2, counter.runs.size());
        } finally {
            // Removed in finally, so a failed check does not leave the rule in the shared engine.
            engine.getRules().remove(rule);
        }
    }

    @Test
    void collectNodesGathersTheFlowThenTheEvent() {
        Counter a = new Counter();
        Counter b = new Counter();
        FlowRule rule = rule(a);
        rule.getFlow().add(b);
        // Flow actions come first, in flow order, then the event node, which also carries the rule
        // name.
        List<FlowItem> nodes = rule.collectNodes(new Context());
        assertEquals(3, nodes.size());
        assertSame(a, nodes.get(0).action);
        assertSame(b, nodes.get(1).action);
        assertSame(rule.getEvent(), nodes.get(2).action);
        assertEquals("r", nodes.get(2).ruleName);

        rule.setEvent(null);
        // With no event, only the two flow nodes remain.
        assertEquals(2, rule.collectNodes(new Context()).size(), "a rule without event");
    }
}
