/*
 * Runs loadSources whenever the input/output type combo changes, which swaps the source names
 * offered.
 */
package app.logic.state.ui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class SourceTypeChangeHandler implements EventHandler<ActionEvent> {
    private CustomStateAction owner;

    SourceTypeChangeHandler(CustomStateAction owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent event) {
        owner.loadSources();
    }
}
