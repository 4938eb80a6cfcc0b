package app.settings.frame;

import app.core.model.DataItem;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

/**
 * The settings window.
 */
public class SettingsFrame extends Stage {

    final Stage stage = this;

    double dragOffsetX;

    double dragOffsetY;

    final ListView<DataItem> dataView = new ListView<>();

    String twitterScreenName = "";

    /** The handler that shows this window. */
    public final EventHandler<ActionEvent> createShowHandler() {
        return new ShowWindowHandler(this);
    }

    void clearSelection() {
    }

    void reload() {
    }

    void refreshHueBridges() {
    }

    void openFolder() {
    }

    static void openPath(String path) {
    }

    void updateButtons() {
    }

    void filter(String text) {
    }

    void selectPlugin(String name) {
    }

    void updateTwitter() {
    }

    /** Starts the Twitter sign-in. */
    void signInToTwitter() {
    }
}
