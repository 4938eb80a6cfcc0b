package app.services.hue;

import javafx.stage.Stage;

/**
 * Explains the Pro features.
 */
public class ProDialog extends Stage {

    public ProDialog(Stage owner) {
    }
}
