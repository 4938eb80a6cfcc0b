package app.services.hue;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Explains the Pro features; its owner and modality are set by the caller.
 */
public class ProDialog extends Stage {

    public ProDialog(Stage owner) {
        setTitle("Desk Console Pro");
        Label text = new Label("Pro features, such as editing icons, need a Pro licence. "
                + "No Pro licence is active on this computer, so they stay locked.");
        text.setWrapText(true);
        Button close = new Button("Close");
        close.setOnAction(e -> close());
        VBox box = new VBox(16, text, close);
        box.setPadding(new Insets(20));
        box.setPrefWidth(400);
        setScene(new Scene(box));
    }
}
