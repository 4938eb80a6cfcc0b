/*
 * Copies the value combo's current selection into the action's value; the toggle/switch row and
 * the fallback row attach it.
 */
package app.logic.state.ui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ValueChangeHandler implements EventHandler<ActionEvent> {
    private CustomStateAction owner;

    ValueChangeHandler(CustomStateAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        owner.setValue(owner.valueCombo.getValue());
    }
}
