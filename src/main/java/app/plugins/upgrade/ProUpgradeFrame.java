package app.plugins.upgrade;

import app.services.hue.ProDialog;

import javafx.stage.Stage;

/**
 * How to upgrade to Pro: this program cannot sell or activate a licence, and says so.
 */
public class ProUpgradeFrame extends ProDialog {

    public ProUpgradeFrame(Stage owner) {
        super("Upgrade to Pro", "A Pro licence cannot be bought or activated from this program, "
                + "so the Pro features stay locked.");
        initOwner(owner);
    }
}
