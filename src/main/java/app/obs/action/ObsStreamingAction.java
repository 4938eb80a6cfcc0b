/*
 * Stores one streaming command, code 1 for start and 2 for stop, and saves it as JSON under kV
 * next to a fixed KEY_TYPE. execute does not act at once: it queues a StreamingRunnable that holds
 * this action onto the JavaFX application thread. createPane builds, once, a row with a start/stop
 * combo box and a trailing label. Its StreamingStateHandler also receives this action.
 * parseStreamingLabel maps a shown label back to a code. dispose empties and drops the combo box.
 */
package app.obs.action;

import app.core.action.base.AbstractAction;
import app.core.data.ActionData;
import app.core.style.theme.ColorPalette;
import app.frames.Messages;
import app.util.ColorUtil;

import java.awt.Color;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

/**
 * Control OBS Streaming
 */
public class ObsStreamingAction extends AbstractAction {

        /**
         * Created in createPane, so it is null before then and after dispose.
         */
        ComboBox<String> actionBox;

        // 1 = start streaming, 2 = stop streaming
        int streamingState = 1;


        @Override
        public final void dispose() {
                // The null check lets dispose run when no pane was built. The items are cleared
                // before the cell factory is detached, and the box is dropped before the
                // superclass cleanup.
                if(actionBox != null) {
                        actionBox.getItems().clear();
                        actionBox.setCellFactory(null);
                        actionBox = null;
                }
                super.dispose();
        }


        @Override
        public final void execute(final ActionData actionData) {
                // actionData is not used. Platform.runLater queues the work and returns at once,
                // so execute finishes before the runnable runs.
                Platform.runLater(new StreamingRunnable(this));
        }


        @Override
        public final String serialize() {
                return toJson().toString();
        }


        @Override
        public final JSONObject toJson() {
                // Stop is saved as {"KEY_TYPE":"OBS_START_STREAMING_ACTION","kV":2}. The type key
                // stays the same for start and stop.
                JSONObject json = new JSONObject();
                json.put("KEY_TYPE", "OBS_START_STREAMING_ACTION");
                json.put("kV", streamingState);
                return json;
        }


        @Override
        public final void loadJson(final String jsonData) {
                JSONObject json = new JSONObject(jsonData);
                // Without kV the current state is kept, which is 1 (start) for a fresh action.
                if(json.has("kV")) {
                        streamingState = json.getInt("kV");
                }
        }


        @Override
        public final String getDisplayText() {
                return '[' + getName() + "] " + getDescription();
        }


        @Override
        public final String getName() {
                return "OBS Streaming";
        }


        @Override
        public final String getDescription() {
                // Only state 1 reads as start. Any other value is described as stop.
                if(streamingState == 1) {
                        return "Start Streaming";
                }
                return "Stop Streaming";
        }


        @Override
        public final Color getMainColor() {
                return ColorPalette.getMainColor(9);
        }


        @Override
        public final Color getCellColor() {
                return ColorPalette.getCellColor(9);
        }


        @Override
        public final boolean isRepeatable() {
                return false;
        }


        /**
         * Sets start/ stop streaming.
         */
        public final void setStreamingState(final int streamingState) {
                // No range check. Values other than 1 or 2 leave the combo box in createPane
                // without a selection.
                this.streamingState = streamingState;
        }


        /**
         * Compares with the localized labels, ignoring case. Start gives 1; stop, an unmatched
         * label or null gives 2. Example: "START" against the label "Start" gives 1.
         */
        public static int parseStreamingLabel(final String label) {
                if(Messages.getString("General_start").equalsIgnoreCase(label)) {
                        return 1;
                }
                if(Messages.getString("General_stop").equalsIgnoreCase(label)) {
                        return 2;
                }
                return 2;
        }


        @Override
        public final Pane createPane(final int left, final int top, final int bottom, final int right, final int row) {
                String mainColor = ColorUtil.toHex(getMainColor());
                String cellColor = ColorUtil.toHex(getCellColor());

                // The row is built only once. Later calls return it and ignore the new margin
                // arguments.
                if(container != null) {
                        return container;
                }

                container = new HBox(0.0);

                StackPane pane1 = new StackPane();
                pane1.setStyle("-fx-background-color: " + mainColor
                                + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 10 0 0 10;-fx-text-fill: #ffffff;");

                /* ComboBox: Action */
                actionBox = new ComboBox<String>();
                actionBox.setStyle("-fx-background-color: " + cellColor + ";"
                                + "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
                actionBox.setCellFactory(param -> new SceneCell(cellColor));
                // The handler gets this action so a new selection can update its state.
                actionBox.setOnAction(new StreamingStateHandler(this));

                actionBox.getItems().add(Messages.getString("General_start"));
                actionBox.getItems().add(Messages.getString("General_stop"));
                String currentAction = null;
                // Preselects the label for the saved state. Any other value leaves currentAction
                // null and the box empty.
                switch(streamingState) {
                        case 1:
                                currentAction = Messages.getString("General_start");
                                break;

                        case 2:
                                currentAction = Messages.getString("General_stop");
                                break;
                }
                actionBox.setValue(currentAction);
                pane1.getChildren().add(actionBox);
                container.getChildren().add(pane1);

                Label flyout = new Label(Messages.getString("ObsStartStreamingAction.postfix"));
                // This label carries the right rounded corners, closing the row that pane1 opens
                // on the left.
                flyout.setStyle("-fx-background-color: " + mainColor + ";"
                                + "-fx-background-radius: 0 10 10 0; -fx-pref-height: 36px;-fx-padding: 0 20 0 0;-fx-text-fill: #ffffff;");
                container.getChildren().add(flyout);

                // Only top and bottom are used, so left and right have no effect.
                HBox.setMargin(flyout, new Insets(top, 0, bottom, 0));
                HBox.setMargin(pane1, new Insets(top, 0, bottom, 0));

                return container;
        }

}
