package app.plugins.upgrade;

import javafx.stage.Stage;

/**
 * How to upgrade to Pro.
 */
public class ProUpgradeFrame extends Stage {

    public ProUpgradeFrame(Stage owner) {
    }
}
