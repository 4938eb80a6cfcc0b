/*
 * Sums the byte length of all regular files under a folder and shows the total as a human-readable
 * size on a label. The walk runs on the calling thread, and the label update is posted to the
 * JavaFX thread through Platform.runLater.
 */
package app.settings.frame;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.control.Label;

final class FolderSizeTask implements Runnable {
  private final File folder;
  private final Label label;

  FolderSizeTask(File folder, Label label) {
    this.folder = folder;
    this.label = label;
  }

  @Override
  public final void run() {
    long size = 0;

    // The try-with-resources closes the walk stream. If the walk throws an IOException, the trace
    // is printed and size stays 0, so the label shows "0".
    try (Stream<Path> walk = Files.walk(folder.toPath())) {
      size =
          walk
              .map(
                  x -> {
                    return x.toFile();
                  })
              .filter(File::isFile)
              .mapToLong(File::length)
              .sum();
    } catch (IOException e) {
      e.printStackTrace();
    }

    long file_size = size;

    Platform.runLater(
        () -> {
          String value = "";
          if (file_size <= 0) {
            value = "0";
          } else {
            String[] units = new String[] {"B", "KB", "MB", "GB", "TB"};
            // digitGroups is the whole part of the size's base-1024 logarithm. For example,
            // 1,572,864 bytes gives about 2.06, so the index is 2 and the label reads "1.5 MB".
            int digitGroups = (int) (Math.log10(file_size) / Math.log10(1024));
            value =
                new DecimalFormat("#,##0.#").format(file_size / Math.pow(1024, digitGroups))
                    + " "
                    + units[digitGroups];
          }

          label.setText(value);
        });
  }
}
