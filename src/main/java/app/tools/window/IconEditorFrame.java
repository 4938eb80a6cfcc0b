package app.tools.window;

import app.action.visuals.ButtonVisualsFrame;
import app.core.logging.Logger;
import app.frames.Messages;
import app.icon.action.model.IconAction;
import app.tools.icon.model.IconEdit;
import app.util.ColorUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

/**
 * The icon editor: shows an icon of the icon folder and tints it with a colour. The icon file is
 * rewritten, the tint is recorded as an IconAction, and a ButtonVisualsFrame owner gets the colour
 * and the edits through addColorSwatch.
 */
public class IconEditorFrame extends Stage {

    private final String imagePath;

    private final Stage owner;

    private ArrayList<IconEdit> edits = new ArrayList<>();

    private final ImageView view = new ImageView();

    public IconEditorFrame(String imagePath, Stage owner, Object unused1, Object unused2) {
        this.imagePath = imagePath;
        this.owner = owner;
        setTitle(Messages.getString("TouchObjectFrame.MenuItem_edit_icon"));
        view.setImage(new Image(new File(imagePath).toURI().toString()));
        ColorPicker picker = new ColorPicker(Color.WHITE);
        Button tint = new Button("Tint");
        tint.setOnAction(e -> tint(picker.getValue()));
        Button close = new Button("Close");
        close.setOnAction(e -> hide());
        VBox box = new VBox(10, view, new HBox(10, picker, tint, close));
        box.setPadding(new Insets(10));
        setScene(new Scene(box));
    }

    /** Takes a copy: the owner's addColorSwatch replaces its own list with the one it is given. */
    public final void setIconEdits(ArrayList<IconEdit> edits) {
        this.edits = new ArrayList<>(edits);
    }

    /**
     * Tints the icon: each pixel keeps its alpha and takes the colour scaled by its brightness, so
     * a white icon becomes the colour.
     */
    public final void tint(Color color) {
        int argb = ColorUtil.toArgb(color);
        File file = new File(imagePath);
        try {
            BufferedImage in = ImageIO.read(file);
            boolean jpg = imagePath.toLowerCase().endsWith(".jpg");
            BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < in.getHeight(); y++) {
                for (int x = 0; x < in.getWidth(); x++) {
                    int p = in.getRGB(x, y);
                    int lum = (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
                    int r = ((argb >> 16) & 255) * lum / 255;
                    int g = ((argb >> 8) & 255) * lum / 255;
                    int b = (argb & 255) * lum / 255;
                    out.setRGB(x, y, (p & 0xFF000000) | (r << 16) | (g << 8) | b);
                }
            }
            ImageIO.write(out, jpg ? "jpg" : "png", file);
        } catch (IOException | RuntimeException e) {
            Logger.getInstance().warn("Icon", "Cannot tint " + imagePath + ": " + e.getMessage());
            return;
        }
        view.setImage(new Image(file.toURI().toString()));
        edits.add(new IconAction(argb));
        if (owner instanceof ButtonVisualsFrame) {
            ((ButtonVisualsFrame) owner).addColorSwatch(color, edits);
        }
    }
}
