/*
 * Tests HueSetBrightnessAction against a HueStub whose user is "deskuser". Before all tests, a
 * bridge file naming the stub is written to the app's data path and loaded, so the stub is the
 * only known bridge. The tests run the action through a rule and directly, check the brightness
 * the stub received, drive the editor pane's combos and slider, and round-trip the settings
 * through JSON. Changes to HueBridges are made with Fx.run. After all tests the bridge is removed,
 * the file deleted and the stub stopped.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Fx;
import app.automation.rules.FlowRule;
import app.automation.rules.RuleEngine;
import app.core.base.AppPaths;
import app.core.blocks.actions.ActionFactory;
import app.core.data.ActionData;
import app.integrations.hue.HueBridge;
import app.integrations.hue.HueBridges;
import app.hue.brightness.HueSetBrightnessAction;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.layout.Pane;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HueSetBrightnessActionTest {

    private static HueStub stub;
    private static String address;
    private static final File FILE = new File(AppPaths.getDataPath(), "hue-bridges.json");

    @BeforeAll
    static void startBridge() throws Exception {
        // Port 0 lets the stub take a free port, which getPort then reports for the address.
        stub = new HueStub(0, "deskuser");
        stub.start();
        address = "127.0.0.1:" + stub.getPort();
        FILE.getParentFile().mkdirs();
        // The file must exist before HueBridges.load runs. Its address, user and id match the
        // stub, and the id is used again in stopBridge.
        Files.writeString(FILE.toPath(), "[{\"address\":\"" + address + "\",\"user\":\"deskuser\",\"id\":\"stub-bridge\"}]");
        Fx.run(HueBridges::load);
    }

    @AfterAll
    static void stopBridge() throws Exception {
        Fx.run(() -> HueBridges.remove("stub-bridge"));
        FILE.delete();
        stub.stop();
    }

    /**
     * "kB" holds the bridge address. The source type decides where the change goes: in the test
     * below, type 1 goes to a light and types 2 and 3 to a group.
     */
    private static HueSetBrightnessAction action(String bridge, int type, String id) {
        HueSetBrightnessAction action = new HueSetBrightnessAction();
        action.setValue("kB", bridge);
        action.setSourceType(type);
        action.setValue("KEY_LIGHT_ID_VALUE", id);
        return action;
    }

    @Test
    void aRuleRunSendsHalfBrightnessToTheLightOrToTheGroupOfARoomOrZone() throws Exception {
        // Each row is source type, the stub's resource kind, and id.
        String[][] targets = {{"1", "lights", "1"}, {"2", "groups", "2"}, {"3", "groups", "3"}};
        for (String[] target : targets) {
            JSONObject json = action(address, Integer.parseInt(target[0]), target[2]).toJson();
            FlowRule rule = FlowRule.fromJson(new JSONObject().put("name", "Hue").put("flow", new JSONArray().put(json)));
            assertTrue(RuleEngine.getInstance().runRule(rule, new ActionData()));
            // No brightness change is set here, and the stub ends at 127. That matches 50% on
            // Hue's 254 scale, just as 20% gives 50 in the next test (20 × 2.54 = 50.8, cut to
            // 50).
            Fx.waitFor(() -> stub.brightness(target[1], target[2]) == 127);
        }
    }

    @Test
    void anUnknownAddressFallsBackToTheDefaultBridgeAndNoBridgeSendsNothing() throws Exception {
        // No bridge has this address, so the run goes to the default bridge, which is the stub,
        // the only one loaded.
        HueSetBrightnessAction action = action("unknown-bridge:80", 2, "1");
        action.setValue("KEY_BRIGHTNESS_CHANGE_VALUE", 20);
        action.run(new ActionData());
        Fx.waitFor(() -> stub.brightness("groups", "1") == 50);

        action.setValue("KEY_BRIGHTNESS_CHANGE_VALUE", 40);
        // The bridges are copied before clearing, and restored in finally so later tests still
        // find the stub.
        List<HueBridge> known = List.copyOf(HueBridges.bridges);
        Fx.run(HueBridges.bridges::clear);
        try {
            action.run(new ActionData());
            // There is no event to wait for when nothing is sent, so the test sleeps briefly and
            // then checks that the value is still 50.
            Thread.sleep(300);
            assertEquals(50, stub.brightness("groups", "1"));
        } finally {
            Fx.run(() -> HueBridges.bridges.addAll(known));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void pickingANameInThePaneStoresItsIdAndType() throws Exception {
        Fx.run(() -> {
            HueSetBrightnessAction action = new HueSetBrightnessAction();
            Pane pane = action.createEditorPane(0, 2, 2, 10, 10);
            new Scene(pane).getRoot().applyCss(); // combos report picks once they have their skins
            List<?> combos = List.copyOf(pane.lookupAll(".combo-box"));
            // Combos are taken by position in lookup order: index 1 is the source type, and index
            // 2 lists the names for that type.
            ComboBox<String> typeCombo = (ComboBox<String>) combos.get(1);
            ComboBox<String> lightCombo = (ComboBox<String>) combos.get(2);
            // A new action takes the address of the only known bridge.
            assertEquals(address, action.getValue("kB"));
            assertEquals(List.of("Desk lamp", "Ceiling", "Floor lamp", "Hallway"), lightCombo.getItems());

            typeCombo.setValue("Room");
            // Switching the type refills the name list with the stub's rooms, and then with its
            // zones.
            assertEquals(List.of("Office", "Living room"), lightCombo.getItems());
            typeCombo.setValue("Zone");
            assertEquals(List.of("Downstairs"), lightCombo.getItems());
            lightCombo.setValue("Downstairs");
            assertEquals("Downstairs", action.getValue("KEY_LIGHT_NAME_VALUE"));
            // Picking a name stores its name, id and type together. Zone is type 3.
            assertEquals("3", action.getValue("KEY_LIGHT_ID_VALUE"));
            assertEquals(3, action.getValue("KEY_LIGHT_SOURCE_TYPE_VALUE"));

            ((Slider) pane.lookup(".slider")).setValue(75.4);
            // The slider's 75.4 is stored as the integer 75.
            assertEquals(75, action.getValue("KEY_BRIGHTNESS_CHANGE_VALUE"));
        });
    }

    @Test
    void settingsRoundTripThroughJsonWithNumbersAsInteger() {
        HueSetBrightnessAction action = action(address, 3, "3");
        action.setValue("KEY_LIGHT_NAME_VALUE", "Downstairs");
        action.setValue("KEY_BRIGHTNESS_CHANGE_VALUE", 75);
        HueSetBrightnessAction copy = (HueSetBrightnessAction) ActionFactory.create(action.toJson().toString());
        // Comparing the maps checks every key, and the Integer checks below confirm that the
        // numbers come back as Integer after parsing.
        assertEquals(action.toJson().toMap(), copy.toJson().toMap());
        assertEquals(Integer.valueOf(3), copy.getValue("KEY_LIGHT_SOURCE_TYPE_VALUE"));
        assertEquals(Integer.valueOf(75), copy.getValue("KEY_BRIGHTNESS_CHANGE_VALUE"));
        assertEquals("[Set brightness of Zone] Downstairs with 75%", copy.getDescription());
    }
}
