package app.core.api;

import app.action.visuals.ButtonVisualsFrame;
import app.action.visuals.ChangeButtonVisualsAction;
import app.core.blocks.actions.AbstractAction;
import app.core.logging.Logger;
import app.pro.ProProfile;
import app.util.Browser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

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

    private static final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private ApiClient() {
    }

    /** Asks a yes/no question on the FX thread and waits for the answer; true on yes. */
    public static boolean confirm(String question) {
        return Browser.callOnFxThread(() -> {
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

    /** Photoshop script that subscribes the connection to the event; it answers "subSuccess" and the name. */
    public static String subscribeScript(String eventName) {
        return "var desc = new ActionDescriptor();"
                + "desc.putClass(stringIDToTypeID('eventIDAttr'), stringIDToTypeID('" + eventName + "'));"
                + "executeAction(stringIDToTypeID('networkEventSubscribe'), desc, DialogModes.NO);"
                + "'subSuccess' + String.fromCharCode(13) + '" + eventName + "';";
    }

    /**
     * Photoshop script that answers "brushInfo" and the current brush's size, hardness, angle,
     * roundness and spacing as whole numbers, each after a carriage return.
     */
    public static String brushInfoScript() {
        return "var ref = new ActionReference();"
                + "ref.putEnumerated(charIDToTypeID('capp'), charIDToTypeID('Ordn'), charIDToTypeID('Trgt'));"
                + "var brush = executeActionGet(ref).getObjectValue(stringIDToTypeID('currentToolOptions'))"
                + ".getObjectValue(charIDToTypeID('Brsh'));"
                + "function v(k) { return brush.hasKey(charIDToTypeID(k))"
                + " ? Math.round(brush.getUnitDoubleValue(charIDToTypeID(k))) : 0; }"
                + "var cr = String.fromCharCode(13);"
                + "'brushInfo' + cr + v('Dmtr') + cr + v('Hrdn') + cr + v('Angl') + cr + v('Rndn') + cr + v('Spcn');";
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

    /** Sends an HTTP PUT with the JSON body, without waiting for the answer. */
    public static void put(String url, String body) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json").PUT(HttpRequest.BodyPublishers.ofString(body)).build();
        http.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
            if (error != null) {
                Logger.getInstance().error("Api", "PUT " + url + " failed: " + error);
            }
        });
    }
}
