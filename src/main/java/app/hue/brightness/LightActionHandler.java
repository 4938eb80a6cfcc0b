package app.hue.brightness;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the light picked in the light combo and maps it to its id and type.
 */
final class LightActionHandler implements EventHandler<ActionEvent> {

    private final HueSetBrightnessAction action;

    LightActionHandler(HueSetBrightnessAction action) {
        this.action = action;
    }

    @Override
    public final void handle(ActionEvent event) {
        String name = action.lightCombo.getValue();
        if (name != null) {
            action.setValue("KEY_LIGHT_NAME_VALUE", name);
            action.onLightSelected(name);
        }
    }
}
