package app.integration.obs.model;

import app.core.logging.Logger;
import app.core.states.BuiltInStates;
import app.core.states.State;
import app.core.states.StateFunction;
import app.core.states.StateManager;
import app.integration.obs.client.ObsConnection;

/**
 * A source of an OBS scene (one scene item) with its visible state, which is also the state
 * BuiltInStates.OBS_SOURCE_VISIBILITY.id + getId() ("Visible"/"Hidden"). One that is not in OBS
 * (item id -1, e.g. made from a name only) ignores show, hide and toggle.
 */
public class SourceInfo {

    private final String name;

    private final String sceneName;

    private final int itemId;

    private volatile boolean enabled;

    public SourceInfo(String name) {
        this(name, "", -1);
    }

    public SourceInfo(String name, String sceneName, int itemId) {
        this.name = name;
        this.sceneName = sceneName;
        this.itemId = itemId;
    }

    public final String getName() {
        return name;
    }

    /** Scene name and scene item id: the source's id in the source catalog and its state. */
    public final String getId() {
        return sceneName + "/" + itemId;
    }

    public final int getItemId() {
        return itemId;
    }

    public void show() {
        setEnabled(true);
    }

    public void hide() {
        setEnabled(false);
    }

    public void toggle() {
        setEnabled(!enabled);
    }

    /** Looks this source up in that scene and shows or hides it there. */
    public void setVisible(String sceneName, boolean visible) {
        ObsConnection.getInstance().getScene(sceneName).getSource(name).setEnabled(visible);
    }

    public void toggleVisible(String sceneName) {
        ObsConnection.getInstance().getScene(sceneName).getSource(name).toggle();
    }

    private void setEnabled(boolean visible) {
        if (itemId < 0) {
            Logger.getInstance().warn("OBS", "No source [" + name + "] in scene [" + sceneName + "]");
            return;
        }
        ObsConnection.getInstance().setItemEnabled(sceneName, itemId, visible);
        update(visible);
    }

    /** Takes the visible state OBS reports and passes a change on to the state. */
    public final void update(boolean visible) {
        enabled = visible;
        String id = BuiltInStates.OBS_SOURCE_VISIBILITY.id + getId();
        String value = BuiltInStates.OBS_SOURCE_VISIBILITY.values.get(visible ? 0 : 1);
        State state = StateManager.getInstance().getState(id);
        if (state == null) {
            StateManager.getInstance().registerState(new StateFunction(id, "OBS source " + name + " in " + sceneName,
                    BuiltInStates.OBS_SOURCE_VISIBILITY.values), value);
        } else if (!value.equals(state.getValue())) {
            StateManager.getInstance().setStateValue(id, value, false);
        }
    }
}
