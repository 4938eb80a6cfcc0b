/*
 * Tests the device link end to end. The link is started once, on a free port, and each test
 * connects a fresh DeviceStub. A test binds FlowRules, each running one ChangeButtonVisualsAction,
 * to device button strings of the form "event:x,y:page". It then sends presses and releases from
 * the stub, waits for a count of commands, and checks their types and the button state the stub
 * merged from them. Rules a test adds go into `added` and are taken out of the shared RuleEngine
 * after that test, so bindings never carry over to the next test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.action.visuals.ChangeButtonVisualsAction;
import app.automation.rules.FlowRule;
import app.automation.rules.RuleEngine;
import app.core.blocks.actions.AbstractAction;
import app.core.blocks.actions.ActionFactory;
import app.core.data.ActionData;
import app.core.net.DeviceLink;
import app.core.utilities.Pref;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Device presses run the bound rules, whose visuals commands reach the device in order. */
class DeviceLinkTest {

    private DeviceStub device;

    /**
     * Rules the current test put into the RuleEngine. disconnect removes exactly these, and the
     * list's size also numbers the next rule's id.
     */
    private final List<FlowRule> added = new ArrayList<>();

    private static int port;

    @BeforeAll
    static void listen() throws Exception {
        // Port 0 lets the OS pick a free port. The socket is closed at the end of the try so the
        // link can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The port preference is set only around start() and set back to null afterwards, so the
        // test's port is not left behind in the preferences.
        Pref.getInstance().set("device.port", String.valueOf(port));
        DeviceLink.getInstance().start();
        Pref.getInstance().set("device.port", null);
    }

    @BeforeEach
    void connect() throws Exception {
        device = new DeviceStub("localhost", port);
    }

    @AfterEach
    void disconnect() throws Exception {
        // Only this test's rules are removed; any other rules in the engine stay.
        RuleEngine.getInstance().getRules().removeAll(added);
        device.close();
    }

    private FlowRule bind(String deviceButton, ChangeButtonVisualsAction action) {
        ArrayList<AbstractAction> flow = new ArrayList<>();
        flow.add(action);
        // Ids start at 900 and grow with each bind in a test, so two rules in one test get 900 and
        // 901.
        FlowRule rule = new FlowRule(900 + added.size(), deviceButton, null, flow);
        rule.setDeviceButton(deviceButton);
        added.add(rule);
        RuleEngine.getInstance().getRules().add(rule);
        return rule;
    }

    private static ChangeButtonVisualsAction title(String title) {
        ChangeButtonVisualsAction action = new ChangeButtonVisualsAction();
        action.setChangeTitle(true);
        action.setTitle(title);
        return action;
    }

    /**
     * Commands in arrival order, reduced to their "type" field, so a test can compare the
     * sequence.
     */
    private List<String> types() {
        return device.received.stream().map(c -> c.get("type")).collect(Collectors.toList());
    }

    @Test
    void pressOfBoundButtonSendsTheActionsCommandsInOrderToThatButton() throws Exception {
        ChangeButtonVisualsAction action = title("Hello");
        action.setChangeBgColor(true);
        action.setBgStartColor(0xFFFF0000);
        action.setBgEndColor(0xFF0000FF);
        action.setChangeTextColor(true);
        action.setTextColor(0xFF00FF00);
        action.setChangeAlignHor(true);
        action.setAlignHor(5);
        action.setChangeAlignVert(true);
        action.setAlignVert(1);
        bind("press:1,2:Main", action);

        // Button 2,2 has no rule, so its press must produce no command. The five awaited commands
        // therefore all come from the press on 1,2.
        device.send(true, 2, 2, "Main");
        device.send(true, 1, 2, "Main");
        assertTrue(device.await(5, 5000));

        // The order is fixed by the action, not by the order of the setters above. The text color
        // is set before the alignments but arrives last.
        assertEquals(List.of("updateButtonTitle", "updateButtonBackground", "updateButtonTextAlignement",
                "updateButtonTextPosition", "updateTextColor"), types());
        for (Map<String, String> command : device.received) {
            assertEquals("1", command.get("btnX"), "no command for the unbound button 2,2");
            assertEquals("2", command.get("btnY"));
            assertEquals("Main", command.get("pageTitle"));
        }
        // The stub merges each button's commands under "page x,y". The ARGB ints come back as
        // "#AARRGGBB" strings; for example, 0xFFFF0000 becomes "#FFFF0000".
        assertEquals(Map.of("btnTitle", "Hello", "btnBgStart", "#FFFF0000", "btnBgEnd", "#FF0000FF", "btnTransparency", "false",
                "btnTextAlignment", "5", "btnTextPosition", "1", "btnTextColor", "#FF00FF00"), device.buttons.get("Main 1,2"));
    }

    @Test
    void heldButtonKeepsARestorePointAndGetsItBackOnRelease() throws Exception {
        bind("press:0,1:Main", title("Idle"));
        // The hold rule is limited to a single run, which the last part of this test depends on.
        bind("hold:0,1:Main", title("Live")).setLimit(1);

        device.send(true, 0, 1, "Main");
        assertTrue(device.await(3, 5000));
        // One press runs both rules: the press rule's title first, then the hold saves a restore
        // point and sends its own title.
        assertEquals(List.of("updateButtonTitle", "tempStoreButtonVisuals", "updateButtonTitle"), types());
        assertEquals("Live", device.buttons.get("Main 0,1").get("btnTitle"));

        device.send(false, 0, 1, "Main");
        assertTrue(device.await(4, 5000));
        assertEquals("restoreButtonVisuals", types().get(3));
        // After the restore, the recorded button again holds only what the press rule set.
        assertEquals(Map.of("btnTitle", "Idle"), device.buttons.get("Main 0,1"));

        // the hold's limit is spent: a second press only runs the press rule, its release nothing
        device.send(true, 0, 1, "Main");
        device.send(false, 0, 1, "Main");
        device.send(true, 0, 1, "Main");
        assertTrue(device.await(6, 5000));
        // Indexes 4 and 5 are the press titles of the second and third presses. No command came
        // between them for the release.
        assertEquals(List.of("updateButtonTitle", "updateButtonTitle"), types().subList(4, 6));
    }

    @Test
    void aTriggeredRuleSendsItsVisualsToItsBoundButton() throws Exception {
        // The event JSON makes this rule fire on a bits event. "$user" in its title is filled from
        // the event data, not from a press.
        bind("press:3,4:Stream", title("Thanks $user")).setEvent(ActionFactory.create("{\"KEY_TYPE\":\"ON_TWITCH_BITS_EVENT\",\"TwA\":1,\"TwAE\":100}"));
        // a first press lets the link take the device in
        bind("press:0,0:Stream", title("Ready"));
        device.send(true, 0, 0, "Stream");
        assertTrue(device.await(1, 5000));
        // The rule runs without any press from the device, yet its title still goes to its bound
        // button 3,4 on page Stream.
        RuleEngine.getInstance().fire("ON_TWITCH_BITS_EVENT", new ActionData().put(ActionData.USER, "bea").put(ActionData.BITS, "50"));
        assertTrue(device.await(2, 5000));
        assertEquals(Map.of("btnTitle", "Thanks bea"), device.buttons.get("Stream 3,4"));
    }
}
