/*
 * Copies the value combo's current selection into the action's value; the condition-state row
 * attaches it.
 */
package app.logic.state.ui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class StateValueChangeHandler implements EventHandler<ActionEvent> {
    private CustomStateAction owner;

    StateValueChangeHandler(CustomStateAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        owner.setValue(owner.valueCombo.getValue());
    }
}
