package app.settings.tab;

import javafx.scene.layout.VBox;

/**
 * The list of plugins.
 */
public class PluginList extends VBox {

    public void onShow() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void scrollTo(int entryClickCount, int index) {
    }
}
