/*
 * Configures a logic event that fires on a state change. It holds which state to watch (stateId),
 * the value to compare against and how to compare, and saves them to and loads them from JSON.
 * buildControl picks one editor row by checking custom input, then plugin input, then the form of
 * stateId, and caches the built pane in rootPane until release clears it. The row's combos are
 * package fields, so the small handler classes in this package can read them and write back
 * through setters such as setValue, setStateId and setCompareOption. Windows audio rows fill their
 * source list through loadSources, which posts SourceListRefreshTask to the JavaFX thread.
 */
package app.logic.state.ui;

import app.obs.sources.catalog.ObsSource;
import app.obs.sources.catalog.SceneCatalog;
import app.core.data.ActionData;
import app.core.states.BuiltInStates;
import app.core.states.State;
import app.core.states.StateManager;
import app.core.audio.AudioSource;
import app.core.windows.WindowsAudio;
import app.plugins.PluginRunner;
import app.frames.Messages;
import app.gui.states.StateNames;
import app.gui.states.picker.StatePickerDialog;
import app.util.Browser;
import app.util.ColorUtil;
import app.tabs.TabHost;
import app.core.theme.palette.ColorPalette;
import app.core.actions.base.AbstractAction;
import app.core.ui.widgets.DropdownField;
import app.core.widgets.DropdownMenu;

import java.awt.Color;
import java.awt.MouseInfo;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

/**
 * The compare handlers and the awareness picker report edits through the inherited listener and
 * notifyListener.
 */
public class CustomStateAction extends AbstractAction {
    /**
     * The value the state is compared against. The text field listener or the value combo handlers
     * write it, and it is saved as KEY_STATE.
     */
    private String value = "";
    /**
     * Identifies the watched state, and its form chooses the editor in buildControl. It can be a
     * built-in id, the OBS visibility id followed by a source id, or a Windows audio source name
     * behind an IN or OUT prefix.
     */
    private String stateId = "";
    /**
     * Read by the toggle, switch and condition rows; when set, getValueText puts "IS NOT " in
     * front of the value.
     */
    private boolean notEqual = false;
    /**
     * Fallback name used by getTitle when StateManager returns no state for stateId.
     */
    private String description = "On state changes to";
    /**
     * Both flags are saved, and buildControl tests them before stateId, so either one overrides
     * the row that stateId would otherwise select.
     */
    private boolean customInputEnabled = false;
    private boolean pluginInputEnabled = false;
    /**
     * Compare code: 0 equals, 1 not equals, 2 higher, 3 lower, as mapped by parseCompareOption and
     * getCompareLabel. Any other number is shown as equals.
     */
    private int compareOption = 0;
    /**
     * Audio sources that loadSources reads from WindowsAudio, kept here so SourceListRefreshTask
     * can turn them into combo items.
     */
    ArrayList<AudioSource> sources = new ArrayList<>();
    /**
     * Package-visible so the handler classes and the refresh task can read and refill the current
     * selection.
     */
    ComboBox<String> valueCombo;
    ComboBox<String> compareCombo;
    ComboBox<String> notEqualCombo;
    ComboBox<String> sourceTypeCombo;
    DropdownField pluginSelector;
    /**
     * The awareness picker field; the dialog callback writes the chosen state's name into it.
     */
    private DropdownField awarenessSelector = null;
    private TextField valueField;
    private HBox rowBox;
    /**
     * Cache of the built control: while it is non-null, every branch of buildControl returns it
     * unchanged.
     */
    private VBox rootPane;

    /**
     * Copies edits, a change of letter case too, into value and resizes the field to fit its text.
     */
    private final ChangeListener<String> valueListener = (observable, oldValue, newValue) -> {
        if (!oldValue.equals(newValue)) {
            value = newValue;
            Browser.autoSize(valueField, 0);
        }
    };

    /**
     * Undoes buildControl. Removing valueListener stops the old field from writing into value, and
     * nulling rootPane lets the next buildControl build a fresh row.
     */
    @Override
    public final void release() {
        this.sources.clear();
        if (this.valueField != null) {
            this.valueField.textProperty().removeListener(valueListener);
        }
        this.valueField = null;
        if (valueCombo != null) {
            this.valueCombo.getItems().clear();
            this.valueCombo = null;
        }
        this.compareCombo = null;
        this.notEqualCombo = null;
        this.sourceTypeCombo = null;
        if (this.rowBox != null) {
            this.rowBox.getChildren().clear();
            this.rowBox = null;
        }
        if (this.rootPane != null) {
            this.rootPane.getChildren().clear();
            this.rootPane = null;
        }
    }

    /**
     * Left empty, so incoming ActionData is ignored by this class.
     */
    @Override
    public final void onEvent(ActionData srcData) {
    }

    /**
     * Saved under KEY_TYPE by toJson.
     */
    @Override
    public final String getType() {
        return "ON_STATE_AWARENESS_CHANGE";
    }

    @Override
    public final String toJsonString() {
        return toJson().toString();
    }

    /**
     * Writes every setting under the keys that fromJson reads back.
     */
    @Override
    public final JSONObject toJson() {
        JSONObject j = new JSONObject();
        j.put("KEY_TYPE", this.getType());
        j.put("KEY_STATE", this.value);
        j.put("KEY_IS_NOT_EQUAL", this.notEqual);
        j.put("KEY_STATE_ID", this.stateId);
        j.put("KEY_STATE_DESCRIPTION", this.description);
        j.put("kICustom", this.customInputEnabled);
        j.put("kPSC", this.pluginInputEnabled);
        j.put("kCSC", this.compareOption);
        return j;
    }

    /**
     * Only keys that are present overwrite fields, so JSON without kCSC keeps the current
     * compareOption (0 on a new object). org.json throws JSONException if a present key holds a
     * value it cannot read as the expected type.
     */
    @Override
    public final void fromJson(String json) {
        JSONObject j = new JSONObject(json);
        if (j.has("KEY_STATE")) {
            this.value = j.getString("KEY_STATE");
        }
        if (j.has("KEY_STATE_ID")) {
            this.stateId = j.getString("KEY_STATE_ID");
        }
        if (j.has("KEY_IS_NOT_EQUAL")) {
            this.notEqual = j.getBoolean("KEY_IS_NOT_EQUAL");
        }
        if (j.has("KEY_STATE_DESCRIPTION")) {
            this.description = j.getString("KEY_STATE_DESCRIPTION");
        }
        if (j.has("kICustom")) {
            this.customInputEnabled = j.getBoolean("kICustom");
        }
        if (j.has("kPSC")) {
            this.pluginInputEnabled = j.getBoolean("kPSC");
        }
        if (j.has("kCSC")) {
            this.compareOption = j.getInt("kCSC");
        }
    }

    /**
     * Example: with a state named Mode, compareOption 2, value 5 and notEqual false, the result is
     * "[When Mode " + the higher label + " '5'] 5".
     */
    @Override
    public final String getDisplayText() {
        return "[" + this.getTitle() + "] " + this.getValueText();
    }

    /**
     * Three cases, in order: a state known to StateManager, then the stored description, then a
     * fixed default text.
     */
    @Override
    public final String getTitle() {
        State state = StateManager.getInstance().getState(stateId);
        if (state != null) {
            // The registered state's own name takes precedence over the stored description.
            return "When " + state.getDefinition().name + " " + this.getCompareLabel() + " '" + value + "'";
        } else if (description != null && !description.isEmpty()) {
            return "When " + description + " " + this.getCompareLabel() + " '" + value + "'";
        } else {
            // Reached when stateId is unknown to StateManager and description is null or empty.
            return "On state changes to";
        }
    }

    @Override
    public final String getValueText() {
        // Example: value "On" with notEqual set gives "IS NOT On".
        if (this.notEqual) {
            return "IS NOT " + this.value;
        } else {
            return this.value;
        }
    }

    @Override
    public final Color getStartColor() {
        return ColorPalette.startColor(0);

    }

    @Override
    public final Color getEndColor() {
        return ColorPalette.endColor(0);
    }

    @Override
    public final boolean isSimple() {
        return false;
    }

    @Override
    public final boolean isConfigurable() {
        return true;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final boolean isNotEqual() {
        return notEqual;
    }

    public final void setNotEqual(boolean notEqual) {
        this.notEqual = notEqual;
    }

    public final String getStateId() {
        return stateId;
    }

    public final void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final boolean isCustomInputEnabled() {
        return this.customInputEnabled;
    }

    public final boolean isPluginInputEnabled() {
        return this.pluginInputEnabled;
    }

    /**
     * True when either prefix appears anywhere in stateId; this sends buildControl to the audio
     * row.
     */
    public final boolean isWindowsAudioSource() {
        return stateId.contains("(Windows Audio Source OUT) - ") ||
            stateId.contains("(Windows Audio Source IN) - ");
    }

    public final int getCompareOption() {
        return this.compareOption;
    }

    public final void setCompareOption(int compareOption) {
        this.compareOption = compareOption;
    }

    /**
     * Maps a compare label back to its code, ignoring case. The labels come from Messages, so they
     * follow the loaded language. Anything unmatched, including the equals label, yields 0. cmp
     * must not be null, and the compare handlers check for that first.
     */
    protected static int parseCompareOption(String cmp) {
        if (cmp.equalsIgnoreCase(Messages.getString("LogicEventCustomStateAction.compare_option_not_equals"))) {
            return 1;
        } else if (cmp.equalsIgnoreCase(Messages.getString("LogicEventCustomStateAction.compare_option_lower"))) {
            return 3;
        } else if (cmp.equalsIgnoreCase(Messages.getString("LogicEventCustomStateAction.compare_option_higher"))) {
            return 2;
        }
        return 0;
    }

    /**
     * Inverse of parseCompareOption. For example, 3 gives the lower label, and parsing that label
     * yields 3 again. Codes outside 1 to 3 give the equals label.
     */
    private String getCompareLabel() {
        switch (this.compareOption) {
            case 1:
                return Messages.getString("LogicEventCustomStateAction.compare_option_not_equals");

            case 2:
                return Messages.getString("LogicEventCustomStateAction.compare_option_higher");

            case 3:
                return Messages.getString("LogicEventCustomStateAction.compare_option_lower");

            default:
                break;

        }
        return Messages.getString("LogicEventCustomStateAction.compare_option_equals");
    }


    /**
     * Heading for the built-in rows, matched against the four ids without regard to case. Any
     * other id gives an empty label.
     */
    private String getStateLabel() {
        if (stateId.equalsIgnoreCase(BuiltInStates.CHOICE_STATE.id)) {
            return "When " + BuiltInStates.CHOICE_STATE.name + " becomes";
        } else if (stateId.equalsIgnoreCase(BuiltInStates.TOGGLE_STATE.id)) {
            return "When " + BuiltInStates.TOGGLE_STATE.name + " becomes";
        } else if (stateId.equalsIgnoreCase(BuiltInStates.SWITCH_STATE.id)) {
            return "When " + BuiltInStates.SWITCH_STATE.name + " becomes";
        } else if (stateId.equalsIgnoreCase(BuiltInStates.CONDITION_STATE.id)) {
            return "When " + BuiltInStates.CONDITION_STATE.name + " becomes";
        }
        return "";
    }

    /**
     * Adds the option values of the matching built-in state to valueCombo, which must already
     * exist. For any other id the combo gets no items.
     */
    private void fillStateOptions() {
        if (stateId.equalsIgnoreCase(BuiltInStates.CHOICE_STATE.id)) {
            this.valueCombo.getItems().addAll(BuiltInStates.CHOICE_STATE.values);
            return;
        } else if (stateId.equalsIgnoreCase(BuiltInStates.TOGGLE_STATE.id)) {
            this.valueCombo.getItems().addAll(BuiltInStates.TOGGLE_STATE.values);
            return;
        } else if (stateId.equalsIgnoreCase(BuiltInStates.SWITCH_STATE.id)) {
            this.valueCombo.getItems().addAll(BuiltInStates.SWITCH_STATE.values);
            return;
        } else if (stateId.equalsIgnoreCase(BuiltInStates.CONDITION_STATE.id)) {
            this.valueCombo.getItems().addAll(BuiltInStates.CONDITION_STATE.values);
            return;
        }
    }

    /**
     * Only affects a later buildControl, because an already cached rootPane is returned unchanged
     * until release.
     */
    public final void enableCustomInput() {
        this.customInputEnabled = true;
    }

    public final void enablePluginInput() {
        this.pluginInputEnabled = true;
    }

    /**
     * Replaces sources with WindowsAudio's input sources when the type combo shows the input
     * label, and with its output sources otherwise. It then posts SourceListRefreshTask so the
     * combo items change on the JavaFX thread. sourceTypeCombo must hold a value.
     */
    final void loadSources() {
        sources.clear();
        if (sourceTypeCombo.getValue().equalsIgnoreCase(Messages.getString("WindowsAudio.source_type_input"))) {
            sources.addAll(WindowsAudio.getInstance().getInputSources());
        } else {
            sources.addAll(WindowsAudio.getInstance().getOutputSources());
        }
        Platform.runLater(new SourceListRefreshTask(this));

    }

    /**
     * Any type text other than the input label gives the OUT prefix. SourceValueChangeHandler
     * joins the result with a source name to form stateId.
     */
    static String getSourcePrefix(String sourceType) {
        if (sourceType.equalsIgnoreCase(Messages.getString("WindowsAudio.source_type_input"))) {
            return "(Windows Audio Source IN) - ";
        }
        return "(Windows Audio Source OUT) - ";
    }

    /**
     * Branches are tried in order: custom input, plugin input, toggle or switch, Windows audio
     * prefix, condition, OBS visibility, then a fallback that also serves the choice state. Each
     * branch returns rootPane if it is already built, so the padding arguments take effect only on
     * the first build after construction or release.
     */
    @Override
    public final Pane buildControl(int fontSize, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight) {

        // Custom awareness row: label, state picker, compare combo and free-text value.
        if (this.customInputEnabled) {

            String startColor = ColorUtil.toHex(ColorPalette.startColor(0));
            String endColor = ColorUtil.toHex(ColorPalette.endColor(0));

            // Returns the cached pane before any nodes are created.
            if (this.rootPane != null) {
                return this.rootPane;
            }

            this.rootPane = new VBox(0.0);
            HBox rowBox = new HBox(0);


            Label msg = new Label(Messages.getString("LogicEventCustomStateAction.id_prefix"));
            msg.setStyle("-fx-background-color: " + startColor + ";-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
            rowBox.getChildren().add(msg);


            StackPane stateBox = new StackPane();
            stateBox.setStyle("-fx-background-color: " + startColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");

            // Clicking the field opens a state picker dialog. The callback runs only when a state
            // is chosen.
            awarenessSelector = new DropdownField(parent -> {
                // show dialog to select awareness state
                StatePickerDialog stateSelector = new StatePickerDialog(400, 400, ColorUtil.toHex(ColorPalette.startColor(0)), ColorUtil.toHex(ColorPalette.endColor(0)), true,
                        (dialog) -> {
                            // Stores the id for saving, shows the name in the field, and tells the
                            // listener the configuration changed.
                            String stateName = dialog.getState().getName();
                            stateId = dialog.getState().getId();
                            awarenessSelector.setValue(stateName);
                            notifyListener(listener);
                        });
                // Converts the field's local bounds to screen coordinates, so the dialog's left
                // edge lines up with the field.
                Bounds bounds = awarenessSelector.getBoundsInLocal();
                Bounds screenBounds = awarenessSelector.localToScreen(bounds);
                stateSelector.setX(screenBounds.getMinX());
                stateSelector.setY(screenBounds.getMinY() + 28); // Put the dialog below the combo box
                stateSelector.initOwner(TabHost.stage);
                stateSelector.show();
            });
            awarenessSelector.applyColors(endColor, startColor);
            // Shows the stored state's name rather than its raw id.
            awarenessSelector.setValue(StateNames.getInstance().getName(stateId));
            awarenessSelector.fitInputWidth();

            stateBox.getChildren().add(awarenessSelector);
            rowBox.getChildren().add(stateBox);

            StackPane conditionBox = new StackPane();
            conditionBox.setStyle("-fx-background-color: " + startColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            compareCombo = new ComboBox<>();
            compareCombo.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            compareCombo.setCellFactory(param -> new WindowsCompareOptionCell(endColor));
            // The handler is attached before setValue below. A ComboBox fires onAction when its
            // value changes, so the initial setValue runs the handler once. The handler parses the
            // label back to the same compareOption and notifies the listener.
            compareCombo.setOnAction(new AwarenessCompareChangeHandler(this));

            // The same four labels that parseCompareOption and getCompareLabel translate.
            compareCombo.getItems().add(Messages.getString("LogicEventCustomStateAction.compare_option_equals"));
            compareCombo.getItems().add(Messages.getString("LogicEventCustomStateAction.compare_option_higher"));
            compareCombo.getItems().add(Messages.getString("LogicEventCustomStateAction.compare_option_lower"));
            compareCombo.getItems().add(Messages.getString("LogicEventCustomStateAction.compare_option_not_equals"));
            compareCombo.setValue(this.getCompareLabel());

            conditionBox.getChildren().add(compareCombo);
            rowBox.getChildren().add(conditionBox);

            StackPane valueBox = new StackPane();
            valueBox.setStyle("-fx-background-color: " + startColor + ";-fx-pref-height: 36px;-fx-background-radius: 0 10 0 0;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            valueField = new TextField();
            valueField.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            // The listener is added before setText, so loading the stored value goes through it.
            // The explicit autoSize covers an empty value: setText("") leaves the text unchanged,
            // so the listener does not fire.
            valueField.textProperty().addListener(valueListener);
            valueField.setText(value);
            Browser.autoSize(valueField, 0);
            valueBox.getChildren().add(valueField);
            rowBox.getChildren().add(valueBox);

            // Only top and bottom padding are applied, as margins on each cell of the row.
            HBox.setMargin(msg, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(stateBox, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(valueBox, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(conditionBox, new Insets(paddingTop, 0, paddingBottom, 0));

            this.rootPane.getChildren().add(rowBox);

            return this.rootPane;
        } else if (this.pluginInputEnabled) {
            // Create plugin state input
            String startColor = ColorUtil.toHex(ColorPalette.startColor(0));
            String endColor = ColorUtil.toHex(ColorPalette.endColor(0));

            if (this.rootPane != null) {
                return this.rootPane;
            }

            this.rootPane = new VBox(0.0);
            HBox rowBox = new HBox(0);

            Label msg = new Label(Messages.getString("LogicEventPluginStateAction.id_prefix"));
            msg.setStyle("-fx-background-color: " + startColor + ";-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
            rowBox.getChildren().add(msg);

            StackPane stateBox = new StackPane();
            stateBox.setStyle("-fx-background-color: " + startColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");

            // Clicking the field opens a menu of plugin states. Each item reports its choice to
            // PluginStateSelectedListener, which updates stateId and this field.
            pluginSelector = new DropdownField(parent -> {
                    // show menu to select plugin state
                    DropdownMenu selectMenu = new DropdownMenu();
                    // Caps the menu height at 500 pixels.
                    selectMenu.setMaxHeight(500.0);
                    selectMenu.getItems().addAll(PluginRunner.getInstance().createMenuItems(new PluginStateSelectedListener(this)));
                    // The menu opens at the mouse pointer, shifted left by the input's width.
                    selectMenu.show(
                            pluginSelector.getScene().getWindow(),
                            (MouseInfo.getPointerInfo().getLocation().x  - this.pluginSelector.getInput().getWidth()),
                            MouseInfo.getPointerInfo().getLocation().y);
            });
            pluginSelector.applyColors(endColor, startColor);
            // Shows the plugin's name for the stored state id.
            pluginSelector.setValue(PluginRunner.getInstance().getStateName(stateId));
            pluginSelector.fitInputWidth();

            stateBox.getChildren().add(pluginSelector);
            rowBox.getChildren().add(stateBox);

            StackPane conditionBox = new StackPane();
            conditionBox.setStyle("-fx-background-color: " + startColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            compareCombo = new ComboBox<>();
            compareCombo.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            compareCombo.setCellFactory(param -> new WindowsCompareOptionCell(endColor));

            // Same flow as the awareness row, but through the plugin handler class.
            compareCombo.setOnAction(new PluginCompareChangeHandler(this));

            compareCombo.getItems().add(Messages.getString("LogicEventCustomStateAction.compare_option_equals"));
            compareCombo.getItems().add(Messages.getString("LogicEventCustomStateAction.compare_option_higher"));
            compareCombo.getItems().add(Messages.getString("LogicEventCustomStateAction.compare_option_lower"));
            compareCombo.getItems().add(Messages.getString("LogicEventCustomStateAction.compare_option_not_equals"));
            compareCombo.setValue(this.getCompareLabel());

            conditionBox.getChildren().add(compareCombo);
            rowBox.getChildren().add(conditionBox);

            StackPane valueBox = new StackPane();
            valueBox.setStyle("-fx-background-color: " + startColor + ";-fx-pref-height: 36px;-fx-background-radius: 0 10 0 0;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            valueField = new TextField();
            valueField.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            valueField.textProperty().addListener(valueListener);
            valueField.setText(value);
            Browser.autoSize(valueField, 0);
            valueBox.getChildren().add(valueField);
            rowBox.getChildren().add(valueBox);

            HBox.setMargin(msg, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(stateBox, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(valueBox, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(conditionBox, new Insets(paddingTop, 0, paddingBottom, 0));

            this.rootPane.getChildren().add(rowBox);

            return this.rootPane;
        } else if (this.stateId.equalsIgnoreCase(BuiltInStates.TOGGLE_STATE.id) || this.stateId.equalsIgnoreCase(BuiltInStates.SWITCH_STATE.id)) {
            String startColor = ColorUtil.toHex(ColorPalette.startColor(0));
            String endColor = ColorUtil.toHex(ColorPalette.endColor(0));

            if (this.rootPane != null) {
                return this.rootPane;
            }

            this.rootPane = new VBox(0.0);
            HBox rowBox = new HBox(0);

            Label msg = new Label(this.getStateLabel());
            msg.setStyle("-fx-background-color: " + startColor + ";-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
            rowBox.getChildren().add(msg);

            StackPane conditionBox = new StackPane();
            conditionBox.setStyle("-fx-background-color: " + startColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;-fx-text-fill: #ffffff;");
            notEqualCombo = new ComboBox<>();
            notEqualCombo.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            notEqualCombo.setCellFactory(param -> new NotEqualOptionCell(endColor));
            // Fired by the setValue below; it sets notEqual from the same text it was just built
            // from, so the flag stays the same.
            notEqualCombo.setOnAction(new NotEqualToggleHandler(this));
            // setValue runs before the items are added. A ComboBox may hold a value that is not
            // among its items, so the stored choice shows either way.
            notEqualCombo.setValue(this.notEqual ? "is not" : "is");
            notEqualCombo.getItems().clear();
            notEqualCombo.getItems().add("is");
            notEqualCombo.getItems().add("is not");
            conditionBox.getChildren().add(notEqualCombo);
            rowBox.getChildren().add(conditionBox);

            StackPane valueBox = new StackPane();
            valueBox.setStyle("-fx-background-color: " + startColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 0 0;-fx-text-fill: #ffffff;");
            valueCombo = new ComboBox<>();
            valueCombo.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            valueCombo.setCellFactory(param -> new WindowsSourceValueCell(endColor));
            valueCombo.setOnAction(new ValueChangeHandler(this));
            // The combo shows the stored value first, then fillStateOptions adds the state's
            // values to pick from.
            valueCombo.setValue(this.value);
            this.fillStateOptions();
            valueBox.getChildren().add(valueCombo);

            rowBox.getChildren().add(valueBox);

            HBox.setMargin(msg, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(valueBox, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(conditionBox, new Insets(paddingTop, 0, paddingBottom, 0));

            this.rootPane.getChildren().add(rowBox);

            return this.rootPane;

        } else if (this.isWindowsAudioSource()) {
            // Create Windows Audio Source selection
            String startColor = ColorUtil.toHex(ColorPalette.startColor(0));
            String endColor = ColorUtil.toHex(ColorPalette.endColor(0));

            if (this.rootPane != null) {
                return this.rootPane;
            }

            this.rootPane = new VBox(0.0);
            HBox rowBox = new HBox(0);

            Label msg = new Label(Messages.getString("LogicEventWindowsSourceVolumeAction.id_prefix"));
            msg.setStyle("-fx-background-color: " + startColor + ";-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
            rowBox.getChildren().add(msg);

            List<String> sourceTypes = new ArrayList<>();
            sourceTypes.add(Messages.getString("WindowsAudio.source_type_output"));
            sourceTypes.add(Messages.getString("WindowsAudio.source_type_input"));

            StackPane sourceTypeBox = new StackPane();
            sourceTypeBox.setStyle("-fx-background-color: " + startColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            sourceTypeCombo = new ComboBox<>();
            sourceTypeCombo.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            sourceTypeCombo.setCellFactory(param -> new SourceTypeOptionCell(endColor));
            sourceTypeCombo.setOnAction(new SourceTypeChangeHandler(this));
            sourceTypeCombo.getItems().addAll(sourceTypes);
            // Preselects the type from the prefix in stateId; "(Windows Audio Source IN) - Mic"
            // selects the input label. That setValue fires SourceTypeChangeHandler, whose list
            // refresh is posted with Platform.runLater, so it does not touch valueCombo, created
            // below, right away.
            if (this.stateId.contains("(Windows Audio Source IN) - ")) {
                sourceTypeCombo.setValue(Messages.getString("WindowsAudio.source_type_input"));
            } else if (this.stateId.contains("(Windows Audio Source OUT) - ")) {
                sourceTypeCombo.setValue(Messages.getString("WindowsAudio.source_type_output"));
            }
            sourceTypeBox.getChildren().add(sourceTypeCombo);
            rowBox.getChildren().add(sourceTypeBox);

            StackPane sourceBox = new StackPane();
            sourceBox.setStyle("-fx-background-color: " + startColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            valueCombo = new ComboBox<>();
            valueCombo.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            valueCombo.setCellFactory(param -> new WindowsSourceValueCell(endColor));
            valueCombo.setOnAction(new SourceValueChangeHandler(this));

            // Sets the combo to the bare source name, such as "Mic" in the example above. This
            // fires SourceValueChangeHandler, which rebuilds the same stateId from the selected
            // type and that name.
            this.loadSources();
            valueCombo.setValue(stateId.replace("(Windows Audio Source IN) - ", "").replace("(Windows Audio Source OUT) - ", ""));

            sourceBox.getChildren().add(valueCombo);
            rowBox.getChildren().add(sourceBox);

            StackPane conditionBox = new StackPane();
            conditionBox.setStyle("-fx-background-color: " + startColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            compareCombo = new ComboBox<>();
            compareCombo.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            compareCombo.setCellFactory(param -> new WindowsCompareOptionCell(endColor));
            compareCombo.setOnAction(new AudioCompareChangeHandler(this));

            compareCombo.getItems().add(Messages.getString("LogicEventCustomStateAction.compare_option_equals"));
            compareCombo.getItems().add(Messages.getString("LogicEventCustomStateAction.compare_option_higher"));
            compareCombo.getItems().add(Messages.getString("LogicEventCustomStateAction.compare_option_lower"));
            compareCombo.getItems().add(Messages.getString("LogicEventCustomStateAction.compare_option_not_equals"));
            compareCombo.setValue(this.getCompareLabel());

            conditionBox.getChildren().add(compareCombo);
            rowBox.getChildren().add(conditionBox);

            StackPane valueBox = new StackPane();
            valueBox.setStyle("-fx-background-color: " + startColor + ";-fx-pref-height: 36px;-fx-background-radius: 0 10 0 0;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            valueField = new TextField();
            valueField.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            valueField.textProperty().addListener(valueListener);
            valueField.setText(value);
            Browser.autoSize(valueField, 0);
            valueBox.getChildren().add(valueField);
            rowBox.getChildren().add(valueBox);

            HBox.setMargin(msg, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(sourceBox, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(valueBox, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(sourceTypeBox, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(conditionBox, new Insets(paddingTop, 0, paddingBottom, 0));

            this.rootPane.getChildren().add(rowBox);

            return this.rootPane;
        } else if (this.stateId.equalsIgnoreCase(BuiltInStates.CONDITION_STATE.id)) {
            String startColor = ColorUtil.toHex(ColorPalette.startColor(0));
            String endColor = ColorUtil.toHex(ColorPalette.endColor(0));

            if (this.rootPane != null) {
                return this.rootPane;
            }

            this.rootPane = new VBox(0.0);
            HBox rowBox = new HBox(0);

            Label msg = new Label(this.getStateLabel());
            msg.setStyle("-fx-background-color: " + startColor + ";-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
            rowBox.getChildren().add(msg);

            StackPane conditionBox = new StackPane();
            conditionBox.setStyle("-fx-background-color: " + startColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;-fx-text-fill: #ffffff;");
            notEqualCombo = new ComboBox<>();
            notEqualCombo.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            notEqualCombo.setCellFactory(param -> new NotEqualOptionCell(endColor));
            notEqualCombo.setOnAction(new NotEqualToggleHandler(this));
            notEqualCombo.setValue(this.notEqual ? "is not" : "is");
            notEqualCombo.getItems().clear();
            notEqualCombo.getItems().add("is");
            notEqualCombo.getItems().add("is not");
            conditionBox.getChildren().add(notEqualCombo);
            rowBox.getChildren().add(conditionBox);


            StackPane valueBox = new StackPane();
            valueBox.setStyle("-fx-background-color: " + startColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 0 0;-fx-text-fill: #ffffff;");
            valueCombo = new ComboBox<>();
            valueCombo.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            valueCombo.setCellFactory(param -> new WindowsSourceValueCell(endColor));
            valueCombo.setOnAction(new StateValueChangeHandler(this));
            valueCombo.setValue(this.value);
            this.fillStateOptions();
            valueBox.getChildren().add(valueCombo);
            rowBox.getChildren().add(valueBox);

            HBox.setMargin(msg, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(valueBox, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(conditionBox, new Insets(paddingTop, 0, paddingBottom, 0));

            this.rootPane.getChildren().add(rowBox);

            return this.rootPane;
        } else if (this.stateId.contains(BuiltInStates.OBS_SOURCE_VISIBILITY.id)) {
            // Source visibility
            String startColor = ColorUtil.toHex(ColorPalette.startColor(0));
            String endColor = ColorUtil.toHex(ColorPalette.endColor(0));

            if (this.rootPane != null) {
                return this.rootPane;
            }

            this.rootPane = new VBox(0.0);
            HBox rowBox = new HBox(0);

            Label msg = new Label(Messages.getString("ObsSourceVisibilityAction.prefix"));
            msg.setStyle("-fx-background-color: " + startColor + ";-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            rowBox.getChildren().add(msg);

            // Everything after the length of the OBS visibility id is taken as the source id. The
            // catalog's name for that source is shown when it is found, and the raw id otherwise.
            String sourceId = this.stateId.substring(BuiltInStates.OBS_SOURCE_VISIBILITY.id.length());
            ObsSource source = SceneCatalog.getInstance().findSource(sourceId);
            if (source != null) {
                sourceId = source.getName();
            }

            Label sourceLabel = new Label(sourceId);
            sourceLabel.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            rowBox.getChildren().add(sourceLabel);

            Label postfixLabel = new Label(Messages.getString("ObsSourceVisibilityAction.source_postfix"));
            postfixLabel.setStyle("-fx-background-color: " + startColor + ";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            rowBox.getChildren().add(postfixLabel);

            Label visValLabel = new Label(this.value);
            visValLabel.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 0 10 0 0; -fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
            rowBox.getChildren().add(visValLabel);

            HBox.setMargin(msg, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(sourceLabel, new Insets(paddingTop, 0, paddingBottom, 0));

            HBox.setMargin(postfixLabel, new Insets(paddingTop, 0, paddingBottom, 0));
            HBox.setMargin(visValLabel, new Insets(paddingTop, 0, paddingBottom, 0));


            this.rootPane.getChildren().add(rowBox);

            return this.rootPane;
        } else {
            String startColor = ColorUtil.toHex(ColorPalette.startColor(0));
            String endColor = ColorUtil.toHex(ColorPalette.endColor(0));

            if (this.rootPane != null) {
                return this.rootPane;
            }

            this.rootPane = new VBox(0.0);
            HBox rowBox = new HBox(0);

            Label msg = new Label(this.getStateLabel());
            msg.setStyle("-fx-background-color: " + startColor + ";-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
            rowBox.getChildren().add(msg);

            StackPane valueBox = new StackPane();
            valueBox.setStyle("-fx-background-color: " + startColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 0 0;-fx-text-fill: #ffffff;");
            valueCombo = new ComboBox<>();
            valueCombo.setStyle("-fx-background-color: " + endColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
            valueCombo.setCellFactory(param -> new WindowsSourceValueCell(endColor));
            valueCombo.setOnAction(new ValueChangeHandler(this));
            valueCombo.setValue(this.value);
            this.fillStateOptions();
            valueBox.getChildren().add(valueCombo);
            rowBox.getChildren().add(valueBox);

            HBox.setMargin(msg, new Insets(paddingTop, 0, paddingBottom, 0));

            HBox.setMargin(valueBox, new Insets(paddingTop, 0, paddingBottom, 0));

            this.rootPane.getChildren().add(rowBox);

            return this.rootPane;
        }
    }

}
