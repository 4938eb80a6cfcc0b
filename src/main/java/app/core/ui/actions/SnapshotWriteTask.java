/*
 * Renders the editor pane to an image and writes it as a PNG to the file chosen in
 * SnapshotSaveHandler.
 */
package app.core.ui.actions;

import app.core.api.ApiClient;

import java.io.File;
import java.io.IOException;

import javafx.embed.swing.SwingFXUtils;

import javax.imageio.ImageIO;

final class SnapshotWriteTask implements Runnable {

    private SnapshotSaveHandler parent;
    private final File file;

    SnapshotWriteTask(SnapshotSaveHandler parent, File file) {
        this.parent = parent;
        this.file = file;
    }

    @Override
    public final void run() {
        try {
            // SwingFXUtils converts the JavaFX snapshot into a new BufferedImage, because ImageIO
            // writes AWT images, not JavaFX ones.
            ImageIO.write(
                    SwingFXUtils.fromFXImage(this.parent.editorPane.takeSnapshot(), null),
                    "png",
                    this.file);
        } catch (IOException ex) {
            // A write failure is printed and shown to the user, and the task ends without
            // rethrowing.
            ex.printStackTrace();
            ApiClient.showError("Could not save the snapshot: " + ex.getMessage());
        }
    }

}
