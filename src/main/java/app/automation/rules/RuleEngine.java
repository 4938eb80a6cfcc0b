package app.automation.rules;

import app.action.visuals.ChangeButtonVisualsAction;
import app.core.base.AppPaths;
import app.core.blocks.actions.AbstractAction;
import app.core.data.ActionData;
import app.core.logging.Logger;
import app.core.model.ButtonPosition;
import app.core.states.StateChangedEvent;
import app.events.EventBus;
import app.logic.state.ui.CustomStateAction;
import app.nornetix.scene.OnNornetixSceneChange;
import app.twitch.event.TwitchBitsEvent;
import app.twitch.event.TwitchSubEvent;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Holds the automation rules, saved as JSON in rules.json in the data folder, and runs the flow of
 * each rule whose trigger matches an event.
 */
public final class RuleEngine {

    private static final RuleEngine instance = new RuleEngine();

    /** A rule's device button: "press:x,y:page" or "hold:x,y:page". */
    private static final Pattern BUTTON = Pattern.compile("(?:press|hold):(\\d{1,9}),(\\d{1,9}):(.*)");

    private final List<FlowRule> rules = new CopyOnWriteArrayList<>();

    /** The rules whose hold started and has not ended. */
    private final Set<FlowRule> held = ConcurrentHashMap.newKeySet();

    private RuleEngine() {
        EventBus.getInstance().register(this);
    }

    public static RuleEngine getInstance() {
        return instance;
    }

    /** The live list of rules. */
    public final List<FlowRule> getRules() {
        return rules;
    }

    private static File file() {
        return new File(AppPaths.getDataPath(), "rules.json");
    }

    /** Replaces the rules by those saved in the data folder. */
    public final void load() {
        rules.clear();
        File file = file();
        if (!file.exists()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                FlowRule rule = FlowRule.fromJson(array.getJSONObject(i));
                // An entry of an unknown type comes back as null (logged by ActionFactory).
                rule.getFlow().removeIf(Objects::isNull);
                rules.add(rule);
            }
        } catch (IOException | RuntimeException e) {
            Logger.getInstance().error("Rules", "Cannot read " + file + ": " + e.getMessage());
        }
    }

    public final void save() {
        JSONArray array = new JSONArray();
        for (FlowRule rule : rules) {
            array.put(rule.toJson());
        }
        try {
            file().getParentFile().mkdirs();
            Files.writeString(file().toPath(), array.toString(2), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.getInstance().error("Rules", "Cannot write " + file() + ": " + e.getMessage());
        }
    }

    /** Runs every rule whose trigger matches the event of that type. */
    public final void fire(String eventType, ActionData data) {
        for (FlowRule rule : rules) {
            if (rule.getEvent() != null && matches(rule.getEvent(), eventType, data)) {
                runRule(rule, data);
            }
        }
    }

    /**
     * Whether the trigger watches events of that type and the event's variables meet its settings:
     * the state and its value (compared as numbers for higher / lower, "is not" inverting), the
     * bits in range, the sub type and tier selected, the scene (or, with "is not", another one).
     */
    static boolean matches(AbstractAction trigger, String eventType, ActionData data) {
        if (!eventType.equals(trigger.toJson().optString("KEY_TYPE"))) {
            return false;
        }
        if (trigger instanceof CustomStateAction) {
            CustomStateAction state = (CustomStateAction) trigger;
            String value = String.valueOf(data.get(ActionData.VALUE));
            boolean hit;
            switch (state.getCompareOption()) {
                case 1:
                    hit = !value.equalsIgnoreCase(state.getValue());
                    break;
                case 2:
                    hit = number(value) > number(state.getValue());
                    break;
                case 3:
                    hit = number(value) < number(state.getValue());
                    break;
                default:
                    hit = value.equalsIgnoreCase(state.getValue());
                    break;
            }
            return state.getStateId().equals(data.get(ActionData.STATE_ID)) && hit != state.isNotEqual();
        }
        if (trigger instanceof TwitchBitsEvent) {
            double bits = number(data.get(ActionData.BITS));
            return bits >= ((TwitchBitsEvent) trigger).getMinBits() && bits <= ((TwitchBitsEvent) trigger).getMaxBits();
        }
        if (trigger instanceof TwitchSubEvent) {
            return ((TwitchSubEvent) trigger).isSubTypeSelected((int) number(data.get(ActionData.SUB_TYPE)))
                    && ((TwitchSubEvent) trigger).isTierSelected((int) number(data.get(ActionData.TIER)));
        }
        if (trigger instanceof OnNornetixSceneChange) {
            OnNornetixSceneChange scene = (OnNornetixSceneChange) trigger;
            return scene.getSceneName().equals(data.get(ActionData.SCENE)) != scene.isNotEqual();
        }
        return true;
    }

    /** The text as a number; NaN (no comparison holds) when it is none. */
    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    /**
     * Runs the rule's flow in order, its visuals actions pointed at its device button, if the rule
     * is enabled, not cooling down and under its limit (-1: none); true when it ran.
     */
    public final boolean runRule(FlowRule rule, ActionData data) {
        if (!fires(rule)) {
            return false;
        }
        target(rule);
        for (AbstractAction action : rule.getFlow()) {
            try {
                action.run(data);
            } catch (RuntimeException e) {
                Logger.getInstance().error("Rules", "Action of rule [" + rule.getName() + "] failed: " + e);
            }
        }
        return true;
    }

    /** Whether the rule may fire now (enabled, not cooling down, under its limit); records the fire if so. */
    private static boolean fires(FlowRule rule) {
        if (!rule.isEnabled() || rule.isCoolingDown() || (rule.getLimit() >= 0 && rule.getFireCount() >= rule.getLimit())) {
            return false;
        }
        rule.recordFire();
        rule.setLastFired(System.currentTimeMillis());
        return true;
    }

    /**
     * A device button was pressed: runs the rules bound to it by "press:x,y:page" and starts the
     * actions (holdStart) of those bound by "hold:x,y:page"; a hold fires its rule as a press does.
     */
    public final void press(int x, int y, String page) {
        for (FlowRule rule : rules) {
            if (("press:" + x + "," + y + ":" + page).equals(rule.getDeviceButton())) {
                runRule(rule, new ActionData());
            } else if (("hold:" + x + "," + y + ":" + page).equals(rule.getDeviceButton()) && fires(rule)) {
                target(rule);
                held.add(rule);
                for (AbstractAction action : rule.getFlow()) {
                    action.holdStart();
                }
            }
        }
    }

    /** A device button was released: ends the actions (holdEnd) of the rules whose hold of it started. */
    public final void release(int x, int y, String page) {
        for (FlowRule rule : rules) {
            if (("hold:" + x + "," + y + ":" + page).equals(rule.getDeviceButton()) && held.remove(rule)) {
                target(rule);
                for (AbstractAction action : rule.getFlow()) {
                    action.holdEnd();
                }
            }
        }
    }

    /** Points the rule's visuals actions at its device button, if it has one. */
    private static void target(FlowRule rule) {
        Matcher button = BUTTON.matcher(rule.getDeviceButton());
        if (!button.matches()) {
            return;
        }
        for (AbstractAction action : rule.getFlow()) {
            if (action instanceof ChangeButtonVisualsAction) {
                ((ChangeButtonVisualsAction) action).setButtonPosition(
                        new ButtonPosition(Integer.parseInt(button.group(1)), Integer.parseInt(button.group(2))));
                ((ChangeButtonVisualsAction) action).setPageTitle(button.group(3));
            }
        }
    }

    @Subscribe
    public void onStateChanged(StateChangedEvent event) {
        fire("ON_STATE_AWARENESS_CHANGE", new ActionData().put(ActionData.STATE_ID, event.stateId).put(ActionData.VALUE, event.value));
    }
}
