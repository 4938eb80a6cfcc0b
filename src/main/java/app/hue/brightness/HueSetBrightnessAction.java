/*
 * Sets the brightness of a Philips Hue light, room or zone and builds the JavaFX rows that
 * configure it. The chosen bridge address, target name and id, source type and percent live in the
 * action's stored values. The combo boxes, slider and handlers write those values, and execute or
 * applyBrightness read them to PUT a JSON body such as {"bri":127} to the bridge's light or group
 * endpoint. createControls or createLayoutPane must run before refreshLightList or
 * onLightSelected, because those methods use the combo fields that the builders create.
 */
package app.hue.brightness;

import app.integrations.hue.HueBridge;
import app.integrations.hue.HueBridges;
import app.integrations.hue.HueResource;
import app.core.actions.base.AbstractAction;
import app.core.api.ApiClient;
import app.core.logging.Logger;
import app.core.data.ActionData;
import app.core.ui.widgets.SliderControl;
import app.frames.Messages;
import app.util.ColorUtil;

import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

/**
 * Stored values: kB holds the bridge address, and KEY_LIGHT_SOURCE_TYPE_VALUE holds 1 for a light,
 * 2 for a room or 3 for a zone. KEY_BRIGHTNESS_CHANGE_VALUE holds a percent, and the name and id
 * keys identify the target within that type.
 */
public class HueSetBrightnessAction extends AbstractAction {

    /**
     * Replaced on every createControls or createLayoutPane call, so it always points at the most
     * recently built row.
     */
    private ComboBox<String> bridgeCombo;
    /**
     * Refilled by refreshLightList from the current bridge and source type; it is package-private
     * like typeCombo.
     */
    ComboBox<String> lightCombo;
    /**
     * Package-private because TypeActionHandler reads its selected label; onLightSelected compares
     * that label with the three type options.
     */
    ComboBox<String> typeCombo;
    private SliderControl brightnessSlider;

    /**
     * Fixed set of five integer codes, filled once when the class loads.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN;
    static {
        IS_ALLOWED_IN = new HashSet<>();
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
        IS_ALLOWED_IN.add(6);
    }

    /**
     * Registers the attributes and the default values: no bridge, no target name or id, source
     * type 1 (a single light) and 50 percent brightness.
     */
    public HueSetBrightnessAction() {
        putAttribute("kActionType", "HUE_LIGHT_SET_BRIGHTNESS_ACTION");
        putAttribute("kName", "Set Philips Hue Source Brightness");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_hue_set_brightness"));
        putAttribute("kCI", 15);
        putAttribute("kColorIndex", 12);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kISC", true);
        defineValue("kB", "");
        defineValue("KEY_LIGHT_NAME_VALUE", "");
        defineValue("KEY_LIGHT_ID_VALUE", "");
        defineValue("KEY_LIGHT_SOURCE_TYPE_VALUE", 1);
        defineValue("KEY_BRIGHTNESS_CHANGE_VALUE", 50);
    }

    @Override
    public final void execute(ActionData actionData) {
        // Looks up the bridge by its stored address and falls back to the default bridge when no
        // bridge matches.
        HueBridge bridge = HueBridges.findBridge((String) getValue("kB"));
        if (bridge == null) {
            bridge = HueBridges.getDefaultBridge();
        }
        // When both lookups fail, no bridge is known, so the error is logged and no request is
        // sent.
        if (bridge == null) {
            Logger.getInstance().error("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Panel Hub or recreate the action and try again");
            return;
        }
        // Worked example: 50 becomes 50/100 = 0.5, and 0.5 × 254 = 127. 100 gives 254 and 0 gives
        // 0. The float product is truncated, so 33 gives 83.82, which becomes 83.
        JSONObject root = new JSONObject();
        // Percentage scaled to the 0-254 brightness range
        root.put("bri", (int) (((float) (Integer) getValue("KEY_BRIGHTNESS_CHANGE_VALUE") / 100) * 254));
        // Type 1 targets a single light. Types 2 and 3 (room and zone) both use the group endpoint
        // with the stored id. Any other type sends nothing.
        if ((Integer) getValue("KEY_LIGHT_SOURCE_TYPE_VALUE") == 1) {
            ApiClient.put(HueBridges.getLightEndpoint(bridge, (String) getValue("KEY_LIGHT_ID_VALUE")), root.toString());
        } else if ((Integer) getValue("KEY_LIGHT_SOURCE_TYPE_VALUE") == 2) {
            ApiClient.put(HueBridges.getGroupEndpoint(bridge, (String) getValue("KEY_LIGHT_ID_VALUE")), root.toString());
        } else if ((Integer) getValue("KEY_LIGHT_SOURCE_TYPE_VALUE") == 3) {
            ApiClient.put(HueBridges.getGroupEndpoint(bridge, (String) getValue("KEY_LIGHT_ID_VALUE")), root.toString());
        }
    }

    @Override
    public final void applyBrightness(int brightness) {
        HueBridge bridge = HueBridges.findBridge((String) getValue("kB"));
        if (bridge == null) {
            bridge = HueBridges.getDefaultBridge();
        }
        if (bridge == null) {
            Logger.getInstance().error("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Panel Hub or recreate the action and try again");
            return;
        }
        JSONObject root = new JSONObject();
        // For example, 75 gives (int)(0.75 × 254) = (int)190.5 = 190. Input outside 0-100 passes
        // through unclamped, so 120 gives 304.
        root.put("bri", (int) (((float) brightness / 100) * 254));
        if ((Integer) getValue("KEY_LIGHT_SOURCE_TYPE_VALUE") == 1) {
            ApiClient.put(HueBridges.getLightEndpoint(bridge, (String) getValue("KEY_LIGHT_ID_VALUE")), root.toString());
        } else if ((Integer) getValue("KEY_LIGHT_SOURCE_TYPE_VALUE") == 2) {
            ApiClient.put(HueBridges.getGroupEndpoint(bridge, (String) getValue("KEY_LIGHT_ID_VALUE")), root.toString());
        } else if ((Integer) getValue("KEY_LIGHT_SOURCE_TYPE_VALUE") == 3) {
            ApiClient.put(HueBridges.getGroupEndpoint(bridge, (String) getValue("KEY_LIGHT_ID_VALUE")), root.toString());
        }
    }

    @Override
    public final String getActionType() {
        return "HUE_LIGHT_SET_BRIGHTNESS_ACTION";
    }

    @Override
    public final String getDescription() {
        return "[" + getTypeLabel() + "] " + getTargetSummary();
    }

    /**
     * Stores 1, 2 or 3 as read by execute, applyBrightness, getTypeLabel and refreshLightList.
     */
    public final void setSourceType(int sourceType) {
        setValue("KEY_LIGHT_SOURCE_TYPE_VALUE", sourceType);
    }

    @Override
    public final String getTypeLabel() {
        if ((Integer) getValue("KEY_LIGHT_SOURCE_TYPE_VALUE") == 1) {
            return Messages.getString("Action.Hue_set_brightness_prefix") + " " + Messages.getString("Option.Hue_type_light");
        } else if ((Integer) getValue("KEY_LIGHT_SOURCE_TYPE_VALUE") == 2) {
            return Messages.getString("Action.Hue_set_brightness_prefix") + " " + Messages.getString("Option.Hue_type_room");
        } else if ((Integer) getValue("KEY_LIGHT_SOURCE_TYPE_VALUE") == 3) {
            return Messages.getString("Action.Hue_set_brightness_prefix") + " " + Messages.getString("Option.Hue_type_zone");
        }
        return (String) getAttribute("kName");
    }

    @Override
    public final String getTargetSummary() {
        // Shows the stored name and percent as they are; a new action with an empty name yields "
        // with 50%".
        return (String) this.getValue("KEY_LIGHT_NAME_VALUE") + " with " + this.getValue("KEY_BRIGHTNESS_CHANGE_VALUE") + "%";
    }

    @Override
    public final Pane createControls() {

        // The theme color paints the segment backgrounds, and the surface color paints the combos
        // and their cells.
        String themeColor = ColorUtil.toHex(getThemeColor());
        String surfaceColor = ColorUtil.toHex(getSurfaceColor());

        HBox pane = new HBox(0);

        Label label = new Label(Messages.getString("HueSetBrightnessAction.prefix"));
        label.setStyle("-fx-background-color: " + themeColor + ";"
                + "-fx-background-radius: 10 0 0 10; "
                + "-fx-pref-height: 36px;"
                + "-fx-padding: 0 0 0 20;"
                + "-fx-text-fill: #ffffff;");
        pane.getChildren().add(label);

        StackPane pane2 = new StackPane();
        pane2.setStyle("-fx-background-color: " + themeColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        bridgeCombo = new ComboBox<>();
        bridgeCombo.setStyle("-fx-background-color: " + surfaceColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-padding: 0 0 0 10;");
        // The cell factory styles the drop-down entries, while the button cell styles the value
        // shown on the closed combo.
        bridgeCombo.setCellFactory(item -> new BridgeListCell(surfaceColor));
        bridgeCombo.setButtonCell(new BridgeButtonCell(surfaceColor));
        // Bridge picks get no handler; within this class, kB is written only by refreshBridgeList.
        bridgeCombo.setOnAction(new NoOpActionHandler());
        // Shows the stored address before any items exist; refreshBridgeList keeps this value when
        // it is non-empty.
        bridgeCombo.setValue((String) this.getValue("kB"));
        pane2.getChildren().add(bridgeCombo);
        pane.getChildren().add(pane2);

        StackPane pane3 = new StackPane();
        pane3.setStyle("-fx-background-color: " + themeColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        typeCombo = new ComboBox<>();
        typeCombo.setStyle("-fx-background-color: " + surfaceColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;");
        typeCombo.setCellFactory(item -> new TypeListCell(surfaceColor));
        typeCombo.setOnAction(new TypeActionHandler(this));
        typeCombo.getItems().add(Messages.getString("Option.Hue_type_light"));
        typeCombo.getItems().add(Messages.getString("Option.Hue_type_room"));
        typeCombo.getItems().add(Messages.getString("Option.Hue_type_zone"));
        // Maps the stored type code to its label; if that gives null or empty, the light option is
        // chosen.
        typeCombo.setValue(HueResource.getTypeLabel((Integer) this.getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")));
        if (typeCombo.getValue() == null
                || typeCombo.getValue().isEmpty()) {
            typeCombo.setValue(Messages.getString("Option.Hue_type_light"));
        }
        pane3.getChildren().add(typeCombo);
        pane.getChildren().add(pane3);

        StackPane pane4 = new StackPane();
        pane4.setStyle("-fx-background-color: " + themeColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 10 10 0;"
                + "-fx-text-fill: #ffffff;");
        lightCombo = new ComboBox<>();
        lightCombo.setStyle("-fx-background-color: " + surfaceColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;");
        lightCombo.setCellFactory(item -> new LightListCell(surfaceColor));
        lightCombo.setOnAction(new LightActionHandler(this));
        lightCombo.setValue((String) this.getValue("KEY_LIGHT_NAME_VALUE"));
        pane4.getChildren().add(lightCombo);
        pane.getChildren().add(pane4);

        HBox.setMargin(label, new Insets(2, 0, 2, 0));
        HBox.setMargin(pane2, new Insets(2, 0, 2, 0));
        HBox.setMargin(pane3, new Insets(2, 0, 2, 0));
        HBox.setMargin(pane4, new Insets(2, 0, 2, 0));

        // The bridge list must come first: it may store the first bridge in kB, and
        // refreshLightList returns early while kB is empty.
        refreshBridgeList();
        refreshLightList();

        return pane;
    }

    /**
     * Lists every known bridge by address. If nothing is selected and at least one bridge exists,
     * the first is selected and stored in kB. For example, an empty kB with bridges A and B
     * selects and stores A.
     */
    private void refreshBridgeList() {

        bridgeCombo.getItems().clear();

        for (HueBridge bridge : HueBridges.bridges) {
            bridgeCombo.getItems().add(bridge.getAddress());
        }

        if ((bridgeCombo.getValue() == null || bridgeCombo.getValue().isEmpty()) && bridgeCombo.getItems().size() > 0) {
            bridgeCombo.setValue(bridgeCombo.getItems().get(0));
            setValue("kB", bridgeCombo.getItems().get(0));
        }
    }

    /**
     * Refills the target combo with the names of the bridge's lights, rooms or zones, chosen by
     * the stored source type. Items are cleared first, so an empty kB, no reachable bridge or an
     * unknown type leaves the list empty.
     */
    final void refreshLightList() {
        lightCombo.getItems().clear();

        if (((String) this.getValue("kB")).isEmpty()) {
            return;
        }

        // Uses the same fallback to the default bridge as execute.
        HueBridge bridge = HueBridges.findBridge((String) this.getValue("kB"));
        if (bridge == null) {
            bridge = HueBridges.getDefaultBridge();
        }
        if (bridge == null) {
            return;
        }
        switch ((Integer) this.getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
            case 1:
                for (HueResource light : bridge.getLights()) {
                    lightCombo.getItems().add(light.name);
                }
                break;
            case 2:
                for (HueResource room : bridge.getRooms()) {
                    lightCombo.getItems().add(room.name);
                }
                break;
            case 3:
                for (HueResource zone : bridge.getZones()) {
                    lightCombo.getItems().add(zone.name);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Searches the resources for the selected type label for one whose name matches
     * case-insensitively, then stores its id and the matching type code. The first match wins, and
     * nothing is stored when no name matches.
     */
    void onLightSelected(String selectedLight) {
        if (typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
            for (HueResource light : HueBridges.findBridge((String) this.getValue("kB")).getLights()) {
                if (light.name.equalsIgnoreCase(selectedLight)) {
                    setValue("KEY_LIGHT_ID_VALUE", light.id);
                    setSourceType(1);
                    break;
                }
            }
        } else if (typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
            for (HueResource room : HueBridges.findBridge((String) this.getValue("kB")).getRooms()) {
                if (room.name.equalsIgnoreCase(selectedLight)) {
                    setValue("KEY_LIGHT_ID_VALUE", room.id);
                    setSourceType(2);
                    break;
                }
            }
        } else if (typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
            for (HueResource zone : HueBridges.findBridge((String) this.getValue("kB")).getZones()) {
                if (zone.name.equalsIgnoreCase(selectedLight)) {
                    setValue("KEY_LIGHT_ID_VALUE", zone.id);
                    setSourceType(3);
                    break;
                }
            }
        }
    }

    @Override
    public final Pane createLayoutPane(int marginLeft, int marginTop, int marginBottom, int roundCornersTop, int roundCornersBottom) {

        String themeColor = ColorUtil.toHex(getThemeColor());
        String surfaceColor = ColorUtil.toHex(getSurfaceColor());

        HBox pane = new HBox(0);

        Label label = new Label(getTypeLabel());
        // Radius order is top-left, top-right, bottom-right, bottom-left, so only the left corners
        // take the given values; for example, 10 and 0 round only the top-left corner.
        label.setStyle("-fx-background-color: " + themeColor + ";"
                + "-fx-background-radius: " + roundCornersTop + " 0 0 " + roundCornersBottom + ";"
                + " -fx-pref-height: 36px;"
                + "-fx-padding: 0 0 0 20;"
                + "-fx-text-fill: #ffffff;");
        pane.getChildren().add(label);

        StackPane pane2 = new StackPane();
        pane2.setStyle("-fx-background-color: " + themeColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        bridgeCombo = new ComboBox<>();
        bridgeCombo.setStyle("-fx-background-color: " + surfaceColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-padding: 0 0 0 10;");
        bridgeCombo.setCellFactory(item -> new BridgeListCell(surfaceColor));
        bridgeCombo.setButtonCell(new BridgeButtonCell(surfaceColor));
        bridgeCombo.setOnAction(new NoOpActionHandler());
        bridgeCombo.setValue((String) this.getValue("kB"));
        pane2.getChildren().add(bridgeCombo);
        pane.getChildren().add(pane2);

        StackPane pane3 = new StackPane();
        pane3.setStyle("-fx-background-color: " + themeColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        typeCombo = new ComboBox<>();
        typeCombo.setStyle("-fx-background-color: " + surfaceColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;");
        typeCombo.setCellFactory(item -> new TypeListCell(surfaceColor));
        typeCombo.setOnAction(new TypeActionHandler(this));
        typeCombo.getItems().add(Messages.getString("Option.Hue_type_light"));
        typeCombo.getItems().add(Messages.getString("Option.Hue_type_room"));
        typeCombo.getItems().add(Messages.getString("Option.Hue_type_zone"));
        typeCombo.setValue(HueResource.getTypeLabel((Integer) this.getValue("KEY_LIGHT_SOURCE_TYPE_VALUE")));
        if (typeCombo.getValue() == null
                || typeCombo.getValue().isEmpty()) {
            typeCombo.setValue(Messages.getString("Option.Hue_type_light"));
        }
        pane3.getChildren().add(typeCombo);
        pane.getChildren().add(pane3);

        StackPane pane4 = new StackPane();
        // Square corners here, unlike in createControls, because the slider and the % label
        // continue the row.
        pane4.setStyle("-fx-background-color: " + themeColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        lightCombo = new ComboBox<>();
        lightCombo.setStyle("-fx-background-color: " + surfaceColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;");
        lightCombo.setCellFactory(item -> new LightListCell(surfaceColor));
        lightCombo.setOnAction(new LightActionHandler(this));
        lightCombo.setValue((String) this.getValue("KEY_LIGHT_NAME_VALUE"));
        pane4.getChildren().add(lightCombo);
        pane.getChildren().add(pane4);

        StackPane pane5 = new StackPane();
        pane5.setStyle("-fx-background-color: " + themeColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;"
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        brightnessSlider = new SliderControl();
        // Each slider change stores the value truncated to an int, e.g. 42.7 becomes 42; execute
        // later reads this stored percent.
        brightnessSlider.setOnValueChanged((value, secondValue) -> {
            setValue("KEY_BRIGHTNESS_CHANGE_VALUE", (int) (value));
        });
        brightnessSlider.setColors(surfaceColor, themeColor);
        // Starts the slider at the stored percent, which is 50 for a new action.
        brightnessSlider.setValue((Integer) getValue("KEY_BRIGHTNESS_CHANGE_VALUE"));
        pane5.getChildren().add(brightnessSlider);
        pane.getChildren().add(pane5);

        // Closes the row with the fixed 0 10 10 0 radius, rounding its right end.
        Label percentage = new Label("%");
        percentage.setStyle("-fx-background-color: " + themeColor + ";"
                + "-fx-background-radius: 0 10 10 0;"
                + "-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 0;"
                + "-fx-text-fill: #ffffff;");
        pane.getChildren().add(percentage);

        // marginTop is applied as the top inset and marginBottom as the bottom inset of every
        // segment, so all segments line up vertically.
        HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(percentage, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(pane2, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(pane3, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(pane4, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(pane5, new Insets(marginTop, 0, marginBottom, 0));

        // Same order as in createControls, for the same dependency of refreshLightList on kB.
        refreshBridgeList();
        refreshLightList();

        return pane;
    }

}
