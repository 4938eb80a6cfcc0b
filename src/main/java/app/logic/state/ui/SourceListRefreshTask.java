/*
 * Refills the audio source combo with the names in the owner's sources list. loadSources posts it
 * through Platform.runLater.
 */
package app.logic.state.ui;

import app.core.audio.AudioSource;

final class SourceListRefreshTask implements Runnable {
    private CustomStateAction owner;

    SourceListRefreshTask(CustomStateAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        // Clears the combo first, so switching between input and output never mixes the two lists.
        owner.valueCombo.getItems().clear();
        for (AudioSource source : owner.sources) {
            owner.valueCombo.getItems().add(source.getName());
        }
    }
}
