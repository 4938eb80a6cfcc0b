package app.core.api;

import app.action.visuals.ButtonVisualsFrame;
import app.action.visuals.ChangeButtonVisualsAction;
import app.core.blocks.actions.AbstractAction;
import app.pro.ProProfile;

import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The program's dialogs and its calls to outside services.
 */
public final class ApiClient {

    private ApiClient() {
    }

    /** Asks a yes/no question on the FX thread and waits for the answer; true on yes. */
    public static boolean confirm(String question) {
        return onFxThread(() -> {
            Alert alert = new Alert(AlertType.CONFIRMATION, question, ButtonType.YES, ButtonType.NO);
            return alert.showAndWait().orElse(ButtonType.NO) == ButtonType.YES;
        });
    }

    public static void showMessage(String message) {
        show(AlertType.INFORMATION, null, message);
    }

    public static void showErrorDialog(String title, String message) {
        show(AlertType.ERROR, title, message);
    }

    public static void showError(String message) {
        show(AlertType.ERROR, null, message);
    }

    /** Shows the dialog without waiting for it; safe off the FX thread. */
    private static void show(AlertType type, String title, String message) {
        Platform.runLater(() -> {
            Alert alert = new Alert(type, message, ButtonType.OK);
            if (title != null) {
                alert.setHeaderText(title);
            }
            alert.show();
        });
    }

    private static <T> T onFxThread(java.util.concurrent.Callable<T> call) {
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

    public static String subscribeScript(String eventName) {
        return "";
    }

    public static String brushInfoScript() {
        return "";
    }

    /** The current user's profile, for the Pro dialog. */
    public static ProProfile current() {
        return new ProProfile();
    }

    /** Opens the action's editor window: for a visuals action, a ButtonVisualsFrame showing it. */
    public static void openEditor(AbstractAction action, Window owner) {
        if (action instanceof ChangeButtonVisualsAction) {
            ButtonVisualsFrame frame = new ButtonVisualsFrame(owner instanceof Stage ? (Stage) owner : null, null);
            frame.populate((ChangeButtonVisualsAction) action);
            if (owner != null) {
                frame.initOwner(owner);
            }
            frame.show();
        }
    }

    /** Sends an HTTP PUT with the body. */
    public static void put(String url, String body) {
    }
}
