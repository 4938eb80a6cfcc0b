/*
 * Holds the settings of a scene-change trigger, a scene name and an is / is not flag, and offers
 * them as JSON, a text label and an editing row. toJson and fromJson use the same two keys plus a
 * type tag, so a saved action restores both fields. buildPane builds a JavaFX row whose two combo
 * boxes write their choices straight back into sceneName and notEqual. The label and JSON read
 * those same fields, so edits made in the pane show up in later calls.
 */
package app.nornetix.scene;

import app.integrations.nornetix.scenes.SceneCatalog;
import app.integrations.nornetix.scenes.SceneItem;
import app.core.actions.base.AbstractAction;
import app.core.data.ActionData;
import app.core.theme.ColorPalette;
import app.frames.Messages;
import app.util.ColorUtil;

import java.awt.Color;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

/**
 * On NORNETIX Scene Change - Trigger when NORNETIX is switched to a different scene
 */
public class OnNornetixSceneChange extends AbstractAction {

    /**
     * Empty until set by fromJson, setSceneName or the scene box; stored under KEY_SCENE_NAME.
     */
    private String sceneName = "";
    /**
     * When true, getValueLabel prefixes IS NOT and the operator box starts on is not.
     */
    private boolean notEqual = false;

    /**
     * Replaced by each buildPane call, so these point at the controls of the most recent pane.
     */
    ComboBox<SceneItem> sceneSelector;
    ComboBox<String> operatorSelector;

    @Override
    public final void onEvent(ActionData actionData) {
    }

    @Override
    public final String toJsonString() {
        return toJson().toString();
    }

    @Override
    public final JSONObject toJson() {
        JSONObject data = new JSONObject();
        // KEY_TYPE is a fixed tag; fromJson does not read it back.
        data.put("KEY_TYPE", "ON_NORNETIX_SCENE_CHANGE");
        data.put("KEY_SCENE_NAME", sceneName);
        data.put("KEY_IS_NOT_EQUAL", notEqual);
        return data;
    }

    @Override
    public final void fromJson(String jsonString) {
        // Absent keys leave the current values, so {"KEY_SCENE_NAME":"Intro"} changes only the
        // name; getString and getBoolean throw on values of the wrong type.
        JSONObject data = new JSONObject(jsonString);
        if (data.has("KEY_SCENE_NAME")) {
            sceneName = data.getString("KEY_SCENE_NAME");
        }
        if (data.has("KEY_IS_NOT_EQUAL")) {
            notEqual = data.getBoolean("KEY_IS_NOT_EQUAL");
        }
    }

    @Override
    public final String describe() {
        return "[" + getTitle() + "] " + getValueLabel();
    }

    @Override
    public final String getTitle() {
        return "On NORNETIX Scene change to";
    }

    /**
     * With sceneName "Intro" this gives "Intro", or "IS NOT Intro" when notEqual is set;
     * describe() then yields "[On NORNETIX Scene change to] IS NOT Intro".
     */
    @Override
    public final String getValueLabel() {
        if (notEqual) {
            return "IS NOT " + sceneName;
        }
        return sceneName;
    }

    @Override
    public final String getTriggerType() {
        return "ON_STATE_CHANGE";
    }

    @Override
    public final Color getBackgroundColor() {
        // Slot 0 of the default palette; buildPane converts the same colors to hex for its CSS.
        return ColorPalette.DEFAULT.background(0);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.DEFAULT.accent(0);
    }

    @Override
    public final boolean isRepeatable() {
        return false;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    public final String getSceneName() {
        return sceneName;
    }

    public final void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public final boolean isNotEqual() {
        return notEqual;
    }

    public final void setNotEqual(boolean notEqual) {
        this.notEqual = notEqual;
    }

    @Override
    public final Pane buildPane(int marginLeft, int marginTop, int marginBottom, int marginRight, int minHeight) {
        final String bgColor = ColorUtil.toHex(ColorPalette.DEFAULT.background(0));
        final String accentColor = ColorUtil.toHex(ColorPalette.DEFAULT.accent(0));

        VBox root = new VBox(0);
        HBox row = new HBox(0);

        Label prefix = new Label(Messages.get("OnNornetixSceneSelected.on_scene_changed_prefix"));
        // Corner radii make the row one rounded strip: the prefix rounds its top-left corner, the
        // value background its top-right, and the middle parts stay square.
        prefix.setStyle("-fx-background-color: " + bgColor + ";-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
        row.getChildren().add(prefix);

        StackPane operatorBackground = new StackPane();
        operatorBackground.setStyle("-fx-background-color: " + bgColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;-fx-text-fill: #ffffff;");

        operatorSelector = new ComboBox<>();
        operatorSelector.setStyle("-fx-background-color: " + accentColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
        operatorSelector.setCellFactory((ListView<String> p) -> {
            // Non-null entries get the accent background and white text; empty cells have their
            // text cleared so reused cells show nothing stale.
            final ListCell<String> cell = new ListCell<>() {
                @Override
                protected void updateItem(String t, boolean bln) {
                    super.updateItem(t, bln);
                    if (t != null) {
                        setText(t);
                        this.setStyle(" -fx-background-color: " + accentColor + "; -fx-text-fill: #ffffff");
                    } else {
                        setText(null);
                    }
                }
            };
            return cell;
        });
        operatorSelector.setOnAction(e -> {
            String selectedOperator = operatorSelector.getValue();
            // Only is not, in any letter case, sets the flag; is or a null selection clears it.
            notEqual = selectedOperator != null && selectedOperator.equalsIgnoreCase("is not");
        });
        // The value comes from the stored flag and is set before the item list is filled; a
        // ComboBox may hold a value that is not among its items.
        operatorSelector.setValue(notEqual ? "is not" : "is");
        operatorSelector.getItems().clear();
        operatorSelector.getItems().add("is");
        operatorSelector.getItems().add("is not");
        operatorBackground.getChildren().add(operatorSelector);
        row.getChildren().add(operatorBackground);

        Label suffix = new Label(Messages.get("OnNornetixSceneSelected.changed_to"));
        suffix.setStyle("-fx-background-color: " + bgColor + ";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 0;-fx-text-fill: #ffffff;");
        row.getChildren().add(suffix);

        StackPane valueBackground = new StackPane();
        valueBackground.setStyle("-fx-background-color: " + bgColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 0 0;-fx-text-fill: #ffffff;");

        sceneSelector = new ComboBox<>();
        sceneSelector.setStyle("-fx-background-color: " + accentColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
        sceneSelector.setCellFactory((ListView<SceneItem> p) -> {
            final ListCell<SceneItem> cell = new ListCell<>() {
                @Override
                protected void updateItem(SceneItem t, boolean bln) {
                    super.updateItem(t, bln);
                    if (t != null) {
                        // List cells show the scene name rather than the object's string form.
                        setText(t.getName());
                        this.setStyle(" -fx-background-color: " + accentColor + "; -fx-text-fill: #ffffff");
                    } else {
                        setText(null);
                    }
                }
            };
            return cell;
        });
        sceneSelector.setOnAction(e -> {
            SceneItem selectedItem = sceneSelector.getValue();
            // A null selection leaves the previous name in place.
            if (selectedItem != null) {
                this.sceneName = selectedItem.getName();
            }
        });

        // A new SceneItem carrying the stored name becomes the initial value; it is a separate
        // object from the catalog entries added below.
        SceneItem selectedItem = new SceneItem();
        selectedItem.setName(sceneName);
        sceneSelector.setValue(selectedItem);

        sceneSelector.getItems().clear();
        // The catalog's scenes are added when the pane is built; scenes added to the catalog later
        // appear only after the pane is rebuilt.
        sceneSelector.getItems().addAll(SceneCatalog.getInstance().getScenes());

        valueBackground.getChildren().add(sceneSelector);
        row.getChildren().add(valueBackground);

        // Each of the four row parts gets the same top and bottom margin and no side margin.
        HBox.setMargin(prefix, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(valueBackground, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(operatorBackground, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(suffix, new Insets(marginTop, 0, marginBottom, 0));

        root.getChildren().add(row);

        return root;
    }
}
