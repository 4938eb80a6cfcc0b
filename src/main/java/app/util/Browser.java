package app.util;

import app.core.logging.Logger;

import java.awt.Desktop;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * UI and desktop helpers.
 */
public final class Browser {

    private Browser() {
    }

    /** Opens the address in the system browser. */
    public static void openUrl(String url) {
        new Thread(() -> {
            try {
                Desktop.getDesktop().browse(new URI(url));
            } catch (Exception | Error e) {
                Logger.getInstance().error("Browser", "Cannot open " + url + ": " + e.getMessage());
            }
        }).start();
    }

    /** Runs the task off the FX thread; the scene shows a busy cursor meanwhile. */
    public static void runTask(Scene scene, Runnable task) {
        if (scene != null) {
            scene.setCursor(Cursor.WAIT);
        }
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } finally {
                if (scene != null) {
                    Platform.runLater(() -> scene.setCursor(Cursor.DEFAULT));
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Runs the call on the FX thread, at once when already on it, and waits for its result; its
     * failure is thrown as an IllegalStateException.
     */
    public static <T> T callOnFxThread(Callable<T> call) {
        if (Platform.isFxApplicationThread()) {
            try {
                return call.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows the stage and brings it to the front. */
    public static void show(Stage stage) {
        stage.show();
        stage.toFront();
    }

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /** Sizes the field to its text, its insets (20 px) and the given padding. */
    public static void fitTextFieldWidth(TextField field, int padding) {
        Text text = new Text(field.getText());
        text.setFont(field.getFont());
        double width = text.getLayoutBounds().getWidth() + 20 + padding;
        field.setMinWidth(width);
        field.setPrefWidth(width);
        field.setMaxWidth(width);
    }

    public static void autoSize(TextField field, int padding) {
        fitTextFieldWidth(field, padding);
    }

    public static void resizeToText(TextField field, int padding) {
        fitTextFieldWidth(field, padding);
    }
}
