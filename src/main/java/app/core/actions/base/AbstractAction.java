/*
 * Gives its subclasses two keyed stores: attributes, read by key (kActionType, kName,
 * kColorIndex), and values, which are saved and loaded. toJson writes KEY_TYPE and every value.
 * fromJson reads back only the keys already in values, so a subclass must define its values before
 * load is called. run stores the event data, then runs the chain execute, handleEvent, onEvent.
 * createEditorPane runs the chain buildPane, buildControl, createLayoutPane, createControls, so a
 * subclass overrides whichever name it uses.
 */
package app.core.actions.base;

import app.core.data.ActionData;
import app.core.style.palette.ColorPalette;

import java.awt.Color;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Base of the Philips Hue action, the state, NORNETIX and Twitch triggers. It keeps attributes and
 * persisted values by key. Every hook has a working default; the run, load and pane calls reach
 * whichever name a subclass overrides.
 */
public abstract class AbstractAction extends app.core.blocks.actions.AbstractAction implements Serializable {

    /** Told when the action's title or description changes. */
    public interface Listener {
        void onActionChanged(AbstractAction action);
    }

    public Listener listener;

    /** The data of the last event. */
    protected ActionData eventData = new ActionData();

    /**
     * Not written by toJson; only values are saved.
     */
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    /**
     * Only the keys in this map are written by toJson and read by fromJson.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public final void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public final Object getAttribute(String key) {
        return attributes.get(key);
    }

    /** Declares a persisted value and its default. */
    public final void defineValue(String key, Object defaultValue) {
        // Calling it again for a key resets its current value to the default.
        values.put(key, defaultValue);
    }

    public final Object getValue(String key) {
        return values.get(key);
    }

    /**
     * A key set here without defineValue is still added, so toJson writes it and fromJson reads it
     * from then on.
     */
    public final void setValue(String key, Object value) {
        values.put(key, value);
    }

    public void notifyListener(Listener listener) {
        if (listener != null) {
            listener.onActionChanged(this);
        }
    }

    /** A checkbox with white text on the background colour, its box in the accent colour. */
    public static CheckBox createCheckBox(String label, String backgroundCss, String accentCss) {
        CheckBox checkBox = new CheckBox(label);
        // The two CSS colours are put into the style text exactly as given.
        checkBox.setStyle("-fx-background-color: " + backgroundCss + "; -fx-text-fill: #ffffff; -fx-mark-color: #ffffff;"
                + "-fx-body-color: " + accentCss + ";");
        return checkBox;
    }

    public Color getThemeColor() {
        return ColorPalette.getPrimary(colorIndex());
    }

    public Color getSurfaceColor() {
        return ColorPalette.getSecondary(colorIndex());
    }

    private int colorIndex() {
        // A missing or non-Integer attribute gives index 0; for example, a Long stored there gives
        // 0.
        Object index = getAttribute("kColorIndex");
        return index instanceof Integer ? (Integer) index : 0;
    }

    @Override
    public void run(ActionData data) {
        // Kept before execute runs, so overrides can read the data later through eventData.
        eventData = data;
        execute(data);
    }

    /**
     * Each default only passes the data on to the next hook. An override that does not call super
     * ends the chain there.
     */
    public void execute(ActionData data) {
        handleEvent(data);
    }

    public void handleEvent(ActionData data) {
        onEvent(data);
    }

    public void onEvent(ActionData data) {
    }

    /** Sends the brightness without storing it. */
    public void applyBrightness(int brightness) {
    }

    @Override
    public void load(String json) {
        loadSettings(json);
    }

    public void loadSettings(String json) {
        fromJson(json);
    }

    /** Reads the defined values present in the JSON, numbers as Integer. */
    public void fromJson(String json) {
        // Malformed JSON text throws org.json's JSONException, which is not caught here.
        JSONObject object = new JSONObject(json);
        for (String key : values.keySet()) {
            // A defined key that is missing from the JSON keeps its current value; JSON keys that
            // were never defined are ignored.
            if (object.has(key)) {
                Object value = object.get(key);
                // Every number is stored as an int, so 2.7 is stored as 2.
                values.put(key, value instanceof Number ? ((Number) value).intValue() : value);
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        // RuleEngine.matches reads this key to tell which event type a trigger watches.
        object.put("KEY_TYPE", getActionType());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            object.put(entry.getKey(), entry.getValue());
        }
        return object;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public String getActionType() {
        // Returns null when the attribute is unset; any other non-String value throws
        // ClassCastException.
        return (String) getAttribute("kActionType");
    }

    public String getType() {
        return getActionType();
    }

    /**
     * getType, getEventType and getTriggerType all end at kActionType.
     */
    public String getEventType() {
        return getType();
    }

    public String getTriggerType() {
        return getType();
    }

    public String getTitle() {
        return (String) getAttribute("kName");
    }

    public String getDescription() {
        return "";
    }

    public String getLabel() {
        return getDescription();
    }

    public String getTypeLabel() {
        return getTitle();
    }

    public String getTargetSummary() {
        return "";
    }

    public String getValueText() {
        return "";
    }

    public String getValueLabel() {
        return getValueText();
    }

    /**
     * For example, the title "Bits" with an empty value label gives "[Bits] ".
     */
    public String describe() {
        return "[" + getTitle() + "] " + getValueLabel();
    }

    public String getDisplayText() {
        return describe();
    }

    public Color getStartColor() {
        return getThemeColor();
    }

    public Color getEndColor() {
        return getSurfaceColor();
    }

    public Color getBackgroundColor() {
        return getThemeColor();
    }

    public Color getAccentColor() {
        return getSurfaceColor();
    }

    public Color getTextColor() {
        return getSurfaceColor();
    }

    public boolean isSimple() {
        return false;
    }

    public boolean isConfigurable() {
        return true;
    }

    public boolean isRepeatable() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public Pane createEditorPane(int left, int top, int bottom, int right, int row) {
        // By default the chain ends in createControls, which makes a new empty HBox on every call.
        return buildPane(left, top, bottom, right, row);
    }

    public Pane buildPane(int left, int top, int bottom, int right, int row) {
        return buildControl(left, top, bottom, right, row);
    }

    public Pane buildControl(int left, int top, int bottom, int right, int row) {
        return createLayoutPane(left, top, bottom, right, row);
    }

    public Pane createLayoutPane(int left, int top, int bottom, int right, int row) {
        return createControls();
    }

    public Pane createControls() {
        return new HBox();
    }
}
