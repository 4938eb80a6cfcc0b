package app.hue.brightness;

import app.integrations.hue.HueResource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the type chosen in the type combo and rebuilds the name list.
 */
final class TypeActionHandlerAlt implements EventHandler<ActionEvent> {

    private HueSetBrightnessAction action;

    TypeActionHandlerAlt(HueSetBrightnessAction action) {
        this.action = action;
    }

    @Override
    public final void handle(ActionEvent arg0) {
        // Must run before refreshLightList, which reads the stored type.
        action.setSourceType(HueResource.getType(action.typeCombo.getValue()));
        action.refreshLightList();
    }
}
