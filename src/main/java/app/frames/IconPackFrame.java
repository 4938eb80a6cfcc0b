/*
 * A window owned by a ButtonVisualsFrame. It lists the pack folders on the left. Selecting one
 * fills a tile pane with 48-pixel buttons, one per image. Clicking a button hands that file to the
 * owner frame and hides the window.
 */
package app.frames;

import app.action.visuals.ButtonVisualsFrame;
import app.core.base.AppPaths;

import java.io.File;
import java.util.Arrays;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.TilePane;
import javafx.stage.Stage;

/**
 * The icon packs of the data folder (its icon pack folder's sub-folders that hold images), to pick
 * an icon from; the picked icon goes to the frame through setImageFile.
 */
public class IconPackFrame extends Stage {

    private final ButtonVisualsFrame frame;

    private final TilePane icons = new TilePane(6, 6);

    public IconPackFrame(ButtonVisualsFrame frame) {
        this.frame = frame;
        initOwner(frame);
        setTitle(Messages.getString("TouchObjectFrame.MenuItem_from_icon_pack"));
        ListView<String> packs = new ListView<>();
        // The filter keeps only entries for which images finds something, which drops plain files
        // and folders without images; listFiles gives null when the folder is missing or
        // unreadable.
        File[] dirs = new File(AppPaths.getIconPackDirectory()).listFiles(dir -> images(dir).length > 0);
        if (dirs != null) {
            // Files sort by path, which within one folder means by name.
            Arrays.sort(dirs);
            for (File dir : dirs) {
                packs.getItems().add(dir.getName());
            }
        }
        // Each change of selection rebuilds the tiles for the newly selected pack.
        packs.getSelectionModel().selectedItemProperty().addListener((o, old, pack) -> showPack(pack));
        packs.setPrefWidth(180);
        BorderPane root = new BorderPane(new ScrollPane(icons));
        root.setLeft(packs);
        setScene(new Scene(root, 640, 420));
    }

    /** The images of the folder; none for a file. */
    private static File[] images(File dir) {
        // The pattern must match the whole lowercased name, so "A.PNG" is taken but "a.png.bak" is
        // not.
        File[] files = dir.listFiles(f -> f.getName().toLowerCase().matches(".*\\.(png|jpg|gif)"));
        // listFiles returns null for a file, so an empty array stands in.
        return files == null ? new File[0] : files;
    }

    private void showPack(String pack) {
        // Clears first so icons of the previous pack do not remain.
        icons.getChildren().clear();
        File[] files = images(new File(AppPaths.getIconPackDirectory(), pack));
        Arrays.sort(files);
        for (File file : files) {
            // Loads the image scaled to fit 48 by 48, keeping its ratio and using smooth scaling.
            Button button = new Button(null, new ImageView(new Image(file.toURI().toString(), 48, 48, true, true)));
            button.setTooltip(new Tooltip(file.getName()));
            button.setOnAction(e -> {
                frame.setImageFile(file);
                hide();
            });
            icons.getChildren().add(button);
        }
    }
}
