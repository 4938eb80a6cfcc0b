/*
 * Handles a pick in the Windows audio row's compare combo: it stores the option code on the owning
 * action and notifies the owner's listener.
 */
package app.logic.state.ui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class AudioCompareChangeHandler implements EventHandler<ActionEvent> {
    private CustomStateAction owner;

    AudioCompareChangeHandler(CustomStateAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Null selections are skipped, because parseCompareOption cannot take null.
        if (owner.compareCombo.getValue() != null) {
            owner.setCompareOption(CustomStateAction.parseCompareOption(owner.compareCombo.getValue()));
            owner.notifyListener(owner.listener);
        }
    }
}
