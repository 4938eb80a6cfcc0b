/*
 * Builds an EditorPane over the two rules in RULES, shows it in a 900 by 600 stage, and drives its
 * panes. The tests remove rows, switch tabs, edit fields, combo boxes and the code area, and write
 * a snapshot. mainPane holds the selected rule's action rows and sidePane its trigger, and each
 * edit must appear both in the code area's JSON and in rules.json. After each test, all windows
 * are hidden and an empty rule list is saved.
 */
package app.core.ui.actions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.Fx;
import app.automation.rules.FlowRule;
import app.automation.rules.RuleEngine;
import app.core.base.AppPaths;
import app.core.blocks.actions.ActionFactory;
import app.frames.Messages;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EditorPaneTest {

    /**
     * Rule One has a trigger and two actions, and rule Two has no trigger and one action. The
     * panes therefore start with two rows and one row for One, and one row and none for Two.
     */
    private static final String RULES = "[{\"id\":1,\"name\":\"One\",\"event\":{\"KEY_TYPE\":\"ON_TWITCH_BITS_EVENT\"},"
            + "\"flow\":[{\"KEY_TYPE\":\"OBS_START_STREAMING_ACTION\",\"kV\":1},{\"KEY_TYPE\":\"KEY_TWITTER_TWEET\",\"KEY_TEXT_TO_TWEET\":\"a\"}]},"
            + "{\"id\":2,\"name\":\"Two\",\"flow\":[{\"KEY_TYPE\":\"OBS_START_STREAMING_ACTION\",\"kV\":2}]}]";

    @AfterEach
    void clearRules() throws Exception {
        // Copies the window list, since hiding removes windows from it.
        Fx.run(() -> new java.util.ArrayList<>(javafx.stage.Window.getWindows()).forEach(javafx.stage.Window::hide));
        RuleEngine.getInstance().getRules().clear();
        RuleEngine.getInstance().save();
    }

    /**
     * Replaces the engine's rules with those in RULES, then creates and shows the editor on the FX
     * thread so that lookup can find its controls.
     */
    private static EditorPane editor() throws Exception {
        RuleEngine.getInstance().getRules().clear();
        for (Object rule : new org.json.JSONArray(RULES)) {
            RuleEngine.getInstance().getRules().add(FlowRule.fromJson((JSONObject) rule));
        }
        return Fx.call(() -> {
            EditorPane editor = new EditorPane();
            Stage stage = new Stage();
            stage.setScene(new Scene(editor, 900, 600));
            stage.show();
            return editor;
        });
    }

    private static TabPane tabs(EditorPane editor) {
        return (TabPane) editor.getCenter();
    }

    /**
     * The KEY_TYPE of each flow action, in flow order.
     */
    private static String[] types(FlowRule rule) {
        return rule.getFlow().stream().map(a -> a.toJson().getString("KEY_TYPE")).toArray(String[]::new);
    }

    @Test
    void removeAndTabSwitchKeepPanesAndRulesAligned() throws Exception {
        EditorPane editor = editor();
        Fx.run(() -> {
            FlowRule one = RuleEngine.getInstance().getRules().get(0);
            assertEquals(2, editor.mainPane.getChildren().size());
            assertEquals(1, editor.sidePane.getChildren().size());

            // the remove button of the first action's row
            VBox row = (VBox) editor.mainPane.getChildren().get(0);
            ((Button) ((HBox) row.getChildren().get(0)).getChildren().get(1)).fire();
            // Removing the first row takes the OBS action out of rule One's flow and its row out
            // of mainPane.
            assertArrayEquals(new String[] {"KEY_TWITTER_TWEET"}, types(one));
            assertEquals(1, editor.mainPane.getChildren().size());

            // The trigger row has the same header layout, with the remove button as child 1;
            // firing it sets the event to null and empties sidePane.
            VBox trigger = (VBox) editor.sidePane.getChildren().get(0);
            ((Button) ((HBox) trigger.getChildren().get(0)).getChildren().get(1)).fire();
            assertNull(one.getEvent());
            assertEquals(0, editor.sidePane.getChildren().size());

            Tab two = tabs(editor).getTabs().get(1);
            // Selecting tab Two rebuilds both panes for rule Two, with one action row and no
            // trigger.
            tabs(editor).getSelectionModel().select(two);
            assertEquals("Two", editor.selectedTab.getText());
            assertEquals(1, editor.mainPane.getChildren().size());
            assertEquals(0, editor.sidePane.getChildren().size());

            // Back on rule One, the pane still shows only the tweet row, matching the rule's flow.
            tabs(editor).getSelectionModel().select(0);
            assertEquals(1, editor.mainPane.getChildren().size());
            assertArrayEquals(new String[] {"KEY_TWITTER_TWEET"}, types(RuleEngine.getInstance().getRules().get(0)));
        });
        // Reloading from disk shows that the removal was saved, not only kept in memory.
        RuleEngine.getInstance().load();
        assertArrayEquals(new String[] {"KEY_TWITTER_TWEET"}, types(RuleEngine.getInstance().getRules().get(0)), "saved");
    }

    /** The rule as the editor's code area shows it and as rules.json keeps it. */
    private static List<JSONObject> shownAndSaved(EditorPane editor) throws Exception {
        // The code area holds the selected rule as one JSON object, while rules.json holds the
        // array of all rules, with rule One first.
        String code = ((TextArea) editor.lookup(".text-area")).getText();
        String saved = Files.readString(new File(AppPaths.getDataPath(), "rules.json").toPath());
        return List.of(new JSONObject(code), new JSONArray(saved).getJSONObject(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    void editsInTheActionsPanesAndTheCodeAreShownAndSaved() throws Exception {
        EditorPane editor = editor();
        Fx.call(() -> {
            // A third action is added to rule One directly, and refreshLayout adds its row.
            RuleEngine.getInstance().getRules().get(0).getFlow().add(ActionFactory.create("{\"KEY_TYPE\":\"KEY_TWITTER_SET_PROFILE_NAME\",\"kPN\":\"Old\"}"));
            editor.refreshLayout();
            // the bits field reports its edit itself
            ((TextField) editor.sidePane.lookup(".text-field")).setText("7");
            for (JSONObject rule : shownAndSaved(editor)) {
                assertEquals(7, rule.getJSONObject("event").getInt("TwA"));
            }
            ((ComboBox<String>) editor.mainPane.lookup(".combo-box")).setValue(Messages.getString("General_stop"));
            return null;
        });
        // the editor looks at the rule after each input
        Fx.call(() -> {
            for (JSONObject rule : shownAndSaved(editor)) {
                assertEquals(2, rule.getJSONArray("flow").getJSONObject(0).getInt("kV"));
            }
            // mainPane child 2 is the row of the added profile-name action.
            TextField name = (TextField) editor.mainPane.getChildren().get(2).lookup(".text-field");
            name.setText("New name");
            // Unlike the bits field, this field is sent a key-release event after setText before
            // its value is checked.
            name.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.E, false, false, false, false));
            return null;
        });
        Fx.call(() -> {
            for (JSONObject rule : shownAndSaved(editor)) {
                assertEquals("New name", rule.getJSONArray("flow").getJSONObject(2).getString("kPN"));
            }
            TextArea code = (TextArea) editor.lookup(".text-area");
            // Renames the rule in the code JSON; the button beside the text area applies it.
            code.setText(code.getText().replace("\"One\"", "\"Renamed\""));
            ((Button) editor.lookup(".text-area").getParent().getChildrenUnmodifiable().get(1)).fire();
            // Applying the code renames both the tab and the rule.
            assertEquals("Renamed", tabs(editor).getTabs().get(0).getText());
            assertEquals("Renamed", RuleEngine.getInstance().getRules().get(0).getName());
            return null;
        });
    }

    @Test
    void aSnapshotWritesAPng() throws Exception {
        EditorPane editor = editor();
        File file = new File("target/test-data/snapshot-test.png");
        // Runs the write task directly on the test thread, then checks the file's first four bytes
        // against the expected header.
        new SnapshotWriteTask(new SnapshotSaveHandler(editor), file).run();
        byte[] head = Files.readAllBytes(file.toPath());
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(head, 4));
        file.delete();
    }
}
