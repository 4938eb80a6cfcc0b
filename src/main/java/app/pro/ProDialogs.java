package app.pro;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;

/**
 * The Pro check. There is no licence, so it never answers OK: it explains the Pro feature and
 * answers PRO_RESULT when the user asks to upgrade, else CANCEL. Call it on the FX thread.
 */
public final class ProDialogs {

    public static final int OK = 1;

    public static final int PRO_RESULT = 2;

    public static final int CANCEL = 0;

    private ProDialogs() {
    }

    public static int show(int kind, ProProfile profile, boolean a, boolean b) {
        ButtonType upgrade = new ButtonType("Upgrade to Pro", ButtonData.OK_DONE);
        Alert alert = new Alert(AlertType.INFORMATION, (profile.message.isEmpty() ? "" : profile.message + "\n\n")
                + "This is a Pro feature, and no Pro licence is active.", upgrade, ButtonType.CANCEL);
        alert.setHeaderText("Pro feature");
        return alert.showAndWait().orElse(ButtonType.CANCEL) == upgrade ? PRO_RESULT : CANCEL;
    }
}
