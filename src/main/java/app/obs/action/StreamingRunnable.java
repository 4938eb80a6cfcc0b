/*
 * The owner's streamingState is read when the task runs, not when it is built, so later changes
 * count; any value other than 1, such as 0, stops streaming.
 */
package app.obs.action;

import app.integration.obs.client.ObsConnection;

/**
 * Starts streaming when the owner's state is 1, and stops it otherwise.
 */
final class StreamingRunnable implements Runnable {

        private final ObsStreamingAction owner;

        StreamingRunnable(ObsStreamingAction owner) {
                this.owner = owner;
        }

        @Override
        public final void run() {
                if (owner.streamingState == 1) {
                        ObsConnection.getInstance().startStreaming();
                } else {
                        ObsConnection.getInstance().stopStreaming();
                }
        }
}
