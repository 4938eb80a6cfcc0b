/*
 * Sets the action's notEqual flag to true when the combo reads "is not" in any letter case, and to
 * false otherwise.
 */
package app.logic.state.ui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class NotEqualToggleHandler implements EventHandler<ActionEvent> {
    private CustomStateAction owner;

    NotEqualToggleHandler(CustomStateAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        owner.setNotEqual(owner.notEqualCombo.getValue().equalsIgnoreCase("is not"));
    }
}
