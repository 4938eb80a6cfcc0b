package app.plugins.upgrade;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * How to upgrade to Pro: this program cannot sell or activate a licence, and says so.
 */
public class ProUpgradeFrame extends Stage {

    public ProUpgradeFrame(Stage owner) {
        initOwner(owner);
        setTitle("Upgrade to Pro");
        Label text = new Label("A Pro licence cannot be bought or activated from this program, "
                + "so the Pro features stay locked.");
        text.setWrapText(true);
        Button close = new Button("Close");
        close.setOnAction(e -> close());
        VBox box = new VBox(16, text, close);
        box.setPadding(new Insets(20));
        box.setPrefWidth(400);
        setScene(new Scene(box));
    }
}
