/*
 * On each action event, the current label of the owner's actionBox is turned into a number by
 * parseStreamingLabel and passed to setStreamingState.
 */
package app.obs.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Stores the streaming state picked in the owner's selector.
 */
final class StreamingStateHandler implements EventHandler<ActionEvent> {

        private final ObsStreamingAction owner;

        StreamingStateHandler(ObsStreamingAction owner) {
                this.owner = owner;
        }

        @Override
        public final void handle(ActionEvent event) {
                owner.setStreamingState(ObsStreamingAction.parseStreamingLabel(owner.actionBox.getValue()));
        }
}
