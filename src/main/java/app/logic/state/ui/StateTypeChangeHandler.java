package app.logic.state.ui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Same rule as the toggle row: only "is not", in any case, sets notEqual. Nothing is notified.
 */
final class StateTypeChangeHandler implements EventHandler<ActionEvent> {
    private CustomStateAction owner;

    StateTypeChangeHandler(CustomStateAction owner_) {
        CustomStateAction owner = owner_;
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        owner.setNotEqual(owner.notEqualCombo.getValue().equalsIgnoreCase("is not"));
    }
}
