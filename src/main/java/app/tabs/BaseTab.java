package app.tabs;

import javafx.scene.layout.VBox;

/**
 * A tab's content, told when its tab is shown, hidden, started, stopped, paused and resumed.
 */
public abstract class BaseTab extends VBox {

    /** Frees the tab's content. */
    public void dispose() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }
}
