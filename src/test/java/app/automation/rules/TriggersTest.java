/*
 * Adds rules whose flow is a Counter recorder, sets off their triggers, and checks how many runs
 * were recorded and with what data. Triggers are fired straight through RuleEngine.fire, through
 * StateManager value changes, or by the Twitch chat and NORNETIX clients. Those clients connect to
 * stub servers that are loaded by reflection and driven through their public methods. Each test
 * instance has its own recorder, and removeRules takes out only the rules this instance added,
 * including between stages of a test. The state test also opens editor panes and picks a state
 * through the picker dialog on the FX thread.
 */
package app.automation.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Fx;
import app.core.blocks.actions.ActionFactory;
import app.core.data.ActionData;
import app.core.states.BuiltInStates;
import app.core.states.State;
import app.core.states.StateFunction;
import app.core.states.StateManager;
import app.core.ui.widgets.DropdownField;
import app.core.utilities.Pref;
import app.events.EventBus;
import app.gui.states.picker.StatePickerDialog;
import app.integration.social.TwitchChatClient;
import app.integrations.nornetix.scenes.NornetixClient;
import app.integrations.nornetix.scenes.SceneCatalog;
import app.logic.state.ui.CustomStateAction;
import app.twitter.event.TwitchChatMessageEvent;

import com.google.common.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The triggers through the rule engine, the state picker, and the Twitch and NORNETIX clients with their stand-ins. */
class TriggersTest {

    /**
     * A new recorder for each test, since JUnit makes a new instance for each test method by
     * default.
     */
    private final RuleEngineTest.Counter recorder = new RuleEngineTest.Counter();

    /** The data of each run of the test rule's flow. */
    private final List<ActionData> runs = recorder.runs;

    /**
     * Rules added by this instance, so cleanup leaves other rules in the shared engine alone.
     */
    private final List<FlowRule> added = new ArrayList<>();

    /**
     * Chat events from the EventBus, kept in a thread-safe list because they may arrive on the
     * client's threads.
     */
    private final List<Object> chat = new CopyOnWriteArrayList<>();

    @AfterEach
    void removeRules() {
        // Also called mid-test to swap one rule for the next. Removing an already removed rule
        // again changes nothing, so the list never needs clearing.
        RuleEngine.getInstance().getRules().removeAll(added);
    }

    /** Adds a rule with that trigger whose flow records its runs. */
    private void rule(String triggerJson) {
        // The flow is a mutable copy of an immutable List.of and holds only the shared recorder.
        FlowRule rule = new FlowRule(0, "test", ActionFactory.create(triggerJson), new ArrayList<>(List.of(recorder)));
        added.add(rule);
        RuleEngine.getInstance().getRules().add(rule);
    }

    /** Fires the event and tells whether the flow ran. */
    private boolean fires(String type, String... variables) {
        ActionData data = new ActionData();
        // Variables come as name, value pairs; (BITS, "99") sets one variable, and an odd count
        // fails on the missing value.
        for (int i = 0; i < variables.length; i += 2) {
            data.put(variables[i], variables[i + 1]);
        }
        // Cleared first, so the count reflects only this fire.
        runs.clear();
        RuleEngine.getInstance().fire(type, data);
        // True only for exactly one run. Two matching rules would give two runs and false, which
        // is why each stage keeps a single rule.
        return runs.size() == 1;
    }

    @Test
    void bitsFireInsideTheRangeAndComparisonsBecomeRangesOnLoad() {
        rule("{\"KEY_TYPE\":\"ON_TWITCH_BITS_EVENT\",\"TwA\":100,\"TwAE\":500}");
        // The range 100 to 500 includes both ends: 99 and 501 miss, while 100 and 500 fire.
        assertFalse(fires("ON_TWITCH_BITS_EVENT", ActionData.BITS, "99"));
        assertTrue(fires("ON_TWITCH_BITS_EVENT", ActionData.BITS, "100"));
        assertTrue(fires("ON_TWITCH_BITS_EVENT", ActionData.BITS, "500"));
        assertFalse(fires("ON_TWITCH_BITS_EVENT", ActionData.BITS, "501"));
        removeRules();
        // A rule with only TwA and ">" in TwC is loaded as a range that excludes 100 and takes
        // 101.
        rule("{\"KEY_TYPE\":\"ON_TWITCH_BITS_EVENT\",\"TwA\":100,\"TwC\":\">\"}");
        assertFalse(fires("ON_TWITCH_BITS_EVENT", ActionData.BITS, "100"));
        assertTrue(fires("ON_TWITCH_BITS_EVENT", ActionData.BITS, "101"));
        removeRules();
        // With "<", 99 fires and 100 does not, so both comparisons are strict.
        rule("{\"KEY_TYPE\":\"ON_TWITCH_BITS_EVENT\",\"TwA\":100,\"TwC\":\"<\"}");
        assertTrue(fires("ON_TWITCH_BITS_EVENT", ActionData.BITS, "99"));
        assertFalse(fires("ON_TWITCH_BITS_EVENT", ActionData.BITS, "100"));
    }

    @Test
    void subsFireForSelectedTypesAndTiers() {
        // With kSTN and kT1 true and kSTR and kT2 false, sub type "1" fires at tier "1000" and at
        // "1". Type "2", tier "2000" and a bits event with the same data do not fire.
        rule("{\"KEY_TYPE\":\"ON_TWITCH_NEW_SUB_EVENT\",\"kSTN\":true,\"kSTR\":false,\"kT1\":true,\"kT2\":false}");
        assertTrue(fires("ON_TWITCH_NEW_SUB_EVENT", ActionData.SUB_TYPE, "1", ActionData.TIER, "1000"));
        assertTrue(fires("ON_TWITCH_NEW_SUB_EVENT", ActionData.SUB_TYPE, "1", ActionData.TIER, "1"), "prime follows tier one");
        assertFalse(fires("ON_TWITCH_NEW_SUB_EVENT", ActionData.SUB_TYPE, "2", ActionData.TIER, "1000"));
        assertFalse(fires("ON_TWITCH_NEW_SUB_EVENT", ActionData.SUB_TYPE, "1", ActionData.TIER, "2000"));
        assertFalse(fires("ON_TWITCH_BITS_EVENT", ActionData.SUB_TYPE, "1", ActionData.TIER, "1000"));
    }

    @Test
    void stateChangesFireOnTheWatchedValue() {
        StateManager states = StateManager.getInstance();
        // test_level starts at "0"; BuiltInStates.register supplies builtin_toggle for the second
        // rule.
        states.registerState(new StateFunction("test_level", "Level"), "0");
        BuiltInStates.register();
        rule("{\"KEY_TYPE\":\"ON_STATE_AWARENESS_CHANGE\",\"KEY_STATE_ID\":\"test_level\",\"KEY_STATE\":\"10\",\"kCSC\":2}");
        rule("{\"KEY_TYPE\":\"ON_STATE_AWARENESS_CHANGE\",\"KEY_STATE_ID\":\"builtin_toggle\",\"KEY_STATE\":\"On\",\"KEY_IS_NOT_EQUAL\":true}");
        // Both rules are active together, so runs is read directly instead of through fires.
        runs.clear();
        // "11" against the watched 10 with kCSC 2 fires once, and the run's VALUE is the new
        // value.
        states.setStateValue("test_level", "11", false);
        assertEquals(1, runs.size());
        assertEquals("11", runs.get(0).get(ActionData.VALUE));
        // "9" gives no run under the kCSC 2 rule.
        states.setStateValue("test_level", "9", false);
        // The true third argument keeps the trigger from firing, although the value 12 would pass
        // the check.
        states.setStateValue("test_level", "12", true);
        states.setStateValue("builtin_toggle", "On", false);
        assertEquals(1, runs.size(), "lower, silent and 'is not' On do not fire");
        // With KEY_IS_NOT_EQUAL set, the toggle fires when it leaves On, bringing the count to
        // two.
        states.setStateValue("builtin_toggle", "Off", false);
        assertEquals(2, runs.size());
        removeRules();
        rule("{\"KEY_TYPE\":\"ON_STATE_AWARENESS_CHANGE\",\"KEY_STATE_ID\":\"test_level\",\"KEY_STATE\":\"10\",\"kCSC\":3}");
        // With kCSC 3, the decimal "9.5" fires against 10, while "ten" does not.
        assertTrue(fires("ON_STATE_AWARENESS_CHANGE", ActionData.STATE_ID, "test_level", ActionData.VALUE, "9.5"));
        assertFalse(fires("ON_STATE_AWARENESS_CHANGE", ActionData.STATE_ID, "test_level", ActionData.VALUE, "ten"));
    }

    /**
     * A depth-first search that returns the first node of the given type, descending into any
     * Parent, or null if there is none. It sees only children that already exist, which for
     * controls needs the stage to be shown first.
     */
    private static Node find(Parent parent, Class<?> type) {
        for (Node child : parent.getChildrenUnmodifiable()) {
            Node found = type.isInstance(child) ? child : child instanceof Parent ? find((Parent) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    void everyStateLayoutOpensAndThePickerStoresThePickedId() throws Exception {
        StateManager.getInstance().registerState(new StateFunction("test_picked", "Picked"), "x");
        // Each of these six trigger layouts must build a non-empty editor pane on the FX thread.
        for (String layout : List.of("\"kPSC\":true", "\"KEY_STATE_ID\":\"builtin_toggle\"", "\"KEY_STATE_ID\":\"builtin_condition\"",
                "\"KEY_STATE_ID\":\"(Windows Audio Source IN) - Mic\"", "\"KEY_STATE_ID\":\"obs_source_visibility_7\"", "\"KEY_STATE_ID\":\"x\"")) {
            Pane pane = Fx.call(() -> ActionFactory.create("{\"KEY_TYPE\":\"ON_STATE_AWARENESS_CHANGE\"," + layout + "}").createEditorPane(0, 0, 0, 0, 0));
            assertFalse(pane.getChildren().isEmpty(), layout);
        }
        CustomStateAction action = (CustomStateAction) ActionFactory.create("{\"KEY_TYPE\":\"ON_STATE_AWARENESS_CHANGE\",\"kICustom\":true}");
        List<Object> told = new ArrayList<>();
        // The listener records what it is told; the expected result is the action itself, once.
        action.listener = told::add;
        Fx.run(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(action.createEditorPane(0, 0, 0, 0, 0)));
            // Shown first so that the DropdownField and its button exist in the scene for find.
            stage.show();
            DropdownField field = (DropdownField) find(stage.getScene().getRoot(), DropdownField.class);
            ((Button) field.getChildren().get(1)).fire();
            // The button at index 1 of the field opens a StatePickerDialog, which is found among
            // the open windows.
            StatePickerDialog dialog = (StatePickerDialog) Window.getWindows().stream().filter(w -> w instanceof StatePickerDialog).findFirst().get();
            ListView<State> list = (ListView<State>) dialog.getScene().getRoot();
            // Selecting the state fills the field with its name "Picked" and closes the dialog.
            list.getSelectionModel().select(StateManager.getInstance().getState("test_picked"));
            assertEquals("Picked", field.getInput().getText());
            assertFalse(dialog.isShowing());
            stage.close();
        });
        // After the FX block, the action holds the picked id.
        assertEquals("test_picked", action.getStateId());
        assertEquals(List.of(action), told);
    }

    @Subscribe
    public void onChat(TwitchChatMessageEvent event) {
        chat.add(event);
    }

    private static Object stub(String name, Object... args) throws Exception {
        // Loads the class by name and calls its first public constructor. This relies on the class
        // having exactly one, since getConstructors returns them in no particular order.
        return Class.forName(name).getConstructors()[0].newInstance(args);
    }

    private static Object call(Object stub, String name, Object... args) throws Exception {
        // Invokes the first public method with that name whatever its parameters, so the name must
        // not be overloaded; throws NoSuchMethodException if none matches.
        for (Method method : stub.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                return method.invoke(stub, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void theTwitchClientTurnsChatCheersAndSubNoticesIntoEvents() throws Exception {
        // Port 0 is passed, and the port in use is read back through port().
        Object twitch = stub("TwitchStub", 0);
        Pref pref = Pref.getInstance();
        EventBus.getInstance().register(this);
        try {
            Map.of("twitch.host", "localhost", "twitch.port", String.valueOf(call(twitch, "port")), "twitch.user", "deck",
                    "twitch.token", "oauth:abc", "twitch.channel", "#Chan").forEach(pref::set);
            // Runs only for bits between 50 and 100: the 20-bit cheer misses and the 60-bit one
            // runs.
            rule("{\"KEY_TYPE\":\"ON_TWITCH_BITS_EVENT\",\"TwA\":50,\"TwAE\":100}");
            // With kSTG false, the subgift line gives no run, while the Prime resub does.
            rule("{\"KEY_TYPE\":\"ON_TWITCH_NEW_SUB_EVENT\",\"kSTG\":false}");
            TwitchChatClient.getInstance().start();
            // Polls until the stub reports the join, failing after 20 seconds; no line is typed
            // before that.
            Fx.waitFor(() -> (Boolean) call(twitch, "joined"));
            call(twitch, "type", "chat Bob hello there");
            call(twitch, "type", "cheer Ann 20 cheer20 small");
            call(twitch, "type", "sub Cid subgift 1000");
            call(twitch, "type", "cheer Ann 60 cheer60 big");
            call(twitch, "type", "sub Dee resub Prime five months");
            // Two runs are expected, from the 60-bit cheer and the resub.
            Fx.waitFor(() -> runs.size() == 2);
            TwitchChatMessageEvent first = (TwitchChatMessageEvent) chat.get(0);
            assertEquals("Bob", first.getActionData().get(ActionData.USER));
            assertEquals("hello there", first.getActionData().get(ActionData.MESSAGE));
            // "#Chan" from the preferences appears on the account without the '#' and in lower
            // case.
            assertEquals("chan", first.getAccount().getChannel());
            // The plain message and both cheers reach the bus; the sub notices do not.
            assertEquals(3, chat.size(), "cheers are chat messages too");
            assertEquals(Map.of("user", "Ann", "message", "cheer60 big", "bits", "60"), runs.get(0).getVariables());
            // The Prime resub is recorded as subType "2" and tier "1", and its message is the text
            // after "Prime".
            assertEquals(Map.of("user", "Dee", "message", "five months", "subType", "2", "tier", "1"), runs.get(1).getVariables());
        } finally {
            // Unregisters, clears the five Twitch keys and closes the stub even on failure, so
            // later tests see no Twitch settings.
            EventBus.getInstance().unregister(this);
            for (String key : List.of("twitch.host", "twitch.port", "twitch.user", "twitch.token", "twitch.channel")) {
                pref.set(key, null);
            }
            call(twitch, "close");
        }
    }

    @Test
    void theNornetixClientListsTheScenesAndASwitchFiresTheSceneTrigger() throws Exception {
        // Starts with three scenes, given in that order and separated by '|'.
        Object nornetix = stub("NornetixStub", 0, "Intro|Game|Outro");
        try {
            Pref.getInstance().set("nornetix.port", String.valueOf(call(nornetix, "port")));
            // With KEY_IS_NOT_EQUAL set, the Intro rule fires on every scene switch except a
            // switch to Intro.
            rule("{\"KEY_TYPE\":\"ON_NORNETIX_SCENE_CHANGE\",\"KEY_SCENE_NAME\":\"Intro\",\"KEY_IS_NOT_EQUAL\":true}");
            NornetixClient.getInstance().start();
            // Waits for the scene list and the client connection before switching scenes.
            Fx.waitFor(() -> SceneCatalog.getInstance().getScenes().size() == 3);
            // The count comes back boxed, so it is compared with equals against 1.
            Fx.waitFor(() -> call(nornetix, "clients").equals(1));
            call(nornetix, "type", "Game");
            call(nornetix, "type", "Intro");
            call(nornetix, "type", "Outro");
            // Of Game, Intro and Outro, only Game and Outro run the flow, in that order.
            Fx.waitFor(() -> runs.size() == 2);
            assertEquals("Game", runs.get(0).get(ActionData.SCENE));
            assertEquals("Outro", runs.get(1).get(ActionData.SCENE));
            // The catalogue keeps the stub's order, so Outro is third.
            assertEquals("Outro", SceneCatalog.getInstance().getScenes().get(2).getName());
        } finally {
            Pref.getInstance().set("nornetix.port", null);
            call(nornetix, "close");
        }
    }
}
