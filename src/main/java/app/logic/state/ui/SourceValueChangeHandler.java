/*
 * Turns a chosen audio source name into the action's state id by putting the IN or OUT prefix for
 * the selected type in front of it.
 */
package app.logic.state.ui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class SourceValueChangeHandler implements EventHandler<ActionEvent> {
    private CustomStateAction owner;

    SourceValueChangeHandler(CustomStateAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        String value = owner.valueCombo.getValue();
        if (value != null) {
            // Example: an output type and "Speakers" give "(Windows Audio Source OUT) - Speakers".
            String newId = CustomStateAction.getSourcePrefix(owner.sourceTypeCombo.getValue()) + value;
            if (newId.contains("(Windows Audio Source IN) - ") ||
                newId.contains("(Windows Audio Source OUT) - ")) {
                owner.setStateId(newId);
            }
        }
    }
}
