/*
 * Receives the plugin state chosen in the plugin menu, stores its id on the action, and shows that
 * state's plugin-provided name in the plugin selector.
 */
package app.logic.state.ui;

import app.plugins.PluginRunner;
import app.plugins.PluginStateListener;

final class PluginStateSelectedListener implements PluginStateListener {
    private CustomStateAction owner;

    PluginStateSelectedListener(CustomStateAction owner) {
        this.owner = owner;
    }

    @Override
    public final void onStateSelected(String stateId) {
        owner.setStateId(stateId);
        owner.pluginSelector.setValue(PluginRunner.getInstance().getStateName(owner.getStateId()));
    }
}
