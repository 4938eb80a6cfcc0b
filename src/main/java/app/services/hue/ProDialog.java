package app.services.hue;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * A message window with a Close button, by default the one that explains the Pro features; its
 * owner and modality are set by the caller.
 */
public class ProDialog extends Stage {

    public ProDialog(Stage owner) {
        this("Desk Console Pro", "Pro features, such as editing icons, need a Pro licence. "
                + "No Pro licence is active on this computer, so they stay locked.");
    }

    public ProDialog(String title, String message) {
        setTitle(title);
        Label text = new Label(message);
        text.setWrapText(true);
        Button close = new Button("Close");
        close.setOnAction(e -> close());
        VBox box = new VBox(16, text, close);
        box.setPadding(new Insets(20));
        box.setPrefWidth(400);
        setScene(new Scene(box));
    }
}
