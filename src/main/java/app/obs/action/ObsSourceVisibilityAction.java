/*
 * Keeps a scene name, a source name and an action code (show, hide or toggle), saves them as JSON,
 * lets the user edit them through combo boxes and applies them through the single ObsConnection
 * instance. execute picks the call by action code and by whether the connection reports the new
 * protocol. On the new protocol it looks up the scene and then its source; on the legacy protocol
 * it looks up the source and passes the scene name. holdStart and holdEnd show the source when a
 * hold begins and hide it when the hold ends. createPane and createHoldPane build the editor once
 * into the shared layoutBox. Picking a scene clears the source and reloads the source list through
 * refreshSourceItems, which reads the scene box, so both boxes must exist and the scene box must
 * hold its value before each refresh.
 */
package app.obs.action;

import app.integration.obs.model.SourceGroup;
import app.integration.obs.model.SourceInfo;
import app.integration.obs.client.ObsConnection;
import app.integration.obs.client.SceneItem;
import app.core.action.base.AbstractAction;
import app.core.data.ActionData;
import app.core.style.theme.ColorPalette;
import app.frames.Messages;
import app.util.Browser;
import app.util.ColorUtil;

import java.awt.Color;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import org.json.JSONObject;

/**
 * OBS action that shows, hides or toggles a source within a scene.
 */
@SuppressWarnings("restriction")
public class ObsSourceVisibilityAction extends AbstractAction {
        
        /**
         * Action codes kept in actionType, written to and read from JSON under kV, and matched in
         * execute, createPane and parseVisibilityLabel.
         */
        private static final int ACTION_SHOW_SOURCE_ACTION         = 1;

        /**
         * Code 2: hide, in execute and in the action combo box.
         */
        private static final int ACTION_HIDE_SOURCE_ACTION         = 2;

        /**
         * Code 3: toggle. It is also the default, so an action loaded without kV toggles.
         */
        private static final int ACTION_TOGGLE_SOURCE_ACTION       = 3;

        /**
         * Scene name used to look up the scene on the connection. It is empty until set or loaded,
         * and toJson writes it unchanged.
         */
        private String sceneName = "";

        /**
         * Name of the source inside sceneName. A scene picked in either pane resets it to an empty
         * string.
         */
        private String sourceName = "";

        /**
         * Built by createPane or createHoldPane and filled by refreshSourceItems, so it is null
         * until one of them runs and again after dispose.
         */
        ComboBox<String> sourceBox;

        /**
         * Created with the object, but each pane builder replaces it with a new styled box before
         * use.
         */
        ComboBox<String> sceneBox = new ComboBox<>();

        /**
         * Only createPane builds this box, because the hold pane has no action selector.
         */
        ComboBox<String> actionBox;

        /**
         * Toggle unless setActionType or loadJson changes it.
         */
        private int actionType = ACTION_TOGGLE_SOURCE_ACTION;

        /**
         * Cached editor row shared by createPane and createHoldPane. Whichever runs first decides
         * which layout later calls get back.
         */
        private HBox layoutBox;

        /**
         * Detaches cell factories, empties the item lists and drops each box before the superclass
         * cleanup. The null checks let it run whether or not a pane was built.
         */
        @Override
        public final void dispose() {
                if(sceneBox != null) {
                        sceneBox.setCellFactory(null);
                        sceneBox.getItems().clear();
                        sceneBox = null;
                }
                if(sourceBox != null) {
                        sourceBox.setCellFactory(null);
                        sourceBox.getItems().clear();
                        sourceBox = null;
                }
                if(actionBox != null) {
                        actionBox.getItems().clear();
                        actionBox = null;
                }
                super.dispose();
        }

        
        @Override
        public final void execute(ActionData actionData) {
                // Codes other than 1 to 3, which setActionType or loaded JSON can store, match no
                // case and do nothing.
                switch(actionType) {
                        case ACTION_SHOW_SOURCE_ACTION: {
                                // The new protocol reaches the source through its scene object.
                                // The legacy call below looks up the source first and names the
                                // scene as an argument.
                                if(ObsConnection.getInstance().isNewProtocol()) {
                                        ObsConnection.getInstance().getScene(sceneName).getSource(sourceName).show();
                                        
                                } else {
                                        ObsConnection.getInstance().getLegacySource(sourceName).setVisible(sceneName, true);
                                }
                                break;
                        }
                        // Same two paths as show, with visibility set to false.
                        case ACTION_HIDE_SOURCE_ACTION: {
                                if(ObsConnection.getInstance().isNewProtocol()) {
                                        ObsConnection.getInstance().getScene(sceneName).getSource(sourceName).hide();
                                        
                                } else {
                                        ObsConnection.getInstance().getLegacySource(sourceName).setVisible(sceneName, false);
                                }
                                break;
                        }
                        case ACTION_TOGGLE_SOURCE_ACTION: {
                                // Toggling flips the current visibility, so two runs in a row
                                // return the source to its first state.
                                if(ObsConnection.getInstance().isNewProtocol()) {
                                        ObsConnection.getInstance().getScene(sceneName).getSource(sourceName).toggle();
                                        
                                } else {
                                        ObsConnection.getInstance().getLegacySource(sourceName).toggleVisible(sceneName);
                                }
                                break;
                        }
                }
        }


        /**
         * Shows the source when a hold begins. It always uses the legacy lookup and ignores
         * actionType.
         */
        @Override
        public final void holdStart() {
                 ObsConnection.getInstance().getLegacySource(sourceName).setVisible(sceneName, true);
        }


        /**
         * Hides the source when the hold ends, pairing with holdStart so the source is visible
         * only while held.
         */
        @Override
        public final void holdEnd() {
                 ObsConnection.getInstance().getLegacySource(sourceName).setVisible(sceneName, false);
        }


        /**
         * Delegates to toJson, so the saved string and the JSON object always hold the same
         * fields.
         */
        @Override
        public final String serialize() {
                return toJson().toString();
        }


        @Override
        public final JSONObject toJson() {
                JSONObject json = new JSONObject();
                json.put("KEY_TYPE", "OBS_SOURCE_SELECTION_ACTION");
                json.put("KEY_SCENE_VALUE", sceneName);
                json.put("KEY_SOURCE_VALUE", sourceName);
                json.put("kV", actionType);
                return json;
        }


        /**
         * Each key is optional, and a missing key keeps the current value, so {"kV":1} changes
         * only the action code. KEY_TYPE is not read here.
         */
        @Override
        public final void loadJson(String jsonData) {
                JSONObject json = new JSONObject(jsonData);
                if(json.has("KEY_SCENE_VALUE")) {
                        sceneName = json.getString("KEY_SCENE_VALUE");
                }
                if(json.has("KEY_SOURCE_VALUE")) {
                        sourceName = json.getString("KEY_SOURCE_VALUE");
                }
                if(json.has("kV")) {
                        actionType = json.getInt("kV");
                }
        }


        /**
         * Example: scene "Main" and source "Cam" give "[OBS Source Toggle] Scene: Main     Source:
         * Cam".
         */
        @Override
        public final String getDisplayText() {
                return '[' + getName() + "] " + getDescription();
        }


        /**
         * Sets the new selected OBS Scene.
         */
        public final void setSceneName(final String newSceneName) {
                // Only the field changes. Combo boxes that are already built keep showing their
                // old value.
                this.sceneName = newSceneName;
        }


        /**
         * Sets the new selected OBS Source.
         */
        public final void setSourceName(final String newSource) {
                // Same as setSceneName: no box is refreshed.
                this.sourceName = newSource;
        }


        /**
         * Sets the show/ hide/ toggle state.
         */
        public final void setActionType(final int actionType) {
                // No range check. A code outside 1 to 3 makes execute do nothing and leaves the
                // action box in createPane without a selection.
                this.actionType = actionType;
        }


        @Override
        public final String getName() {
                // Fixed text, not taken from Messages, so it is the same in every language.
                return "OBS Source Toggle";
        }


        @Override
        public final String getDescription() {
                // Uses the raw names, so an empty scene or source shows as nothing after its
                // label.
                StringBuilder descriptorBuilder = new StringBuilder();

                descriptorBuilder.append("Scene: ").append(sceneName);
                descriptorBuilder.append("     Source: ").append(sourceName);
                return descriptorBuilder.toString();
        }


        @Override
        public final Color getMainColor() {
                // Palette index 9, the same one ObsStreamingAction uses, so both actions share
                // colours.
                return ColorPalette.getMainColor(9);
        }


        @Override
        public final Color getCellColor() {
                return ColorPalette.getCellColor(9);
        }


        @Override
        public final boolean isRepeatable() {
                // Returns false: the action does not repeat.
                return false;
        }


        @Override
        public final Pane createPane(final int left, final int top, final int bottom, final int right, final int row, final Hyperlink link, final int index) {
                // The index is recorded before the cache check, so it is updated even when the
                // cached row is returned.
                setIndex(index);

                String mainColor = ColorUtil.toHex(getMainColor());
                String cellColor = ColorUtil.toHex(getCellColor());

                // A cached row is returned as it is, so margins and the link passed on later calls
                // are ignored.
                if(layoutBox != null) {
                        return layoutBox;
                }

                // Zero spacing makes the segments touch. Only the outer corners are rounded: pane1
                // on the left and pane3 on the right.
                layoutBox = new HBox(0.0);

                StackPane pane1 = new StackPane();
                pane1.setStyle("-fx-background-color: " + mainColor
                                + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 10 0 0 10;-fx-text-fill: #ffffff;");

                /* ComboBox: Action */
                actionBox = new ComboBox<String>();
                actionBox.setStyle("-fx-background-color: " + cellColor + ";"
                                + "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
                // The action box reuses SceneCell to colour its popup rows.
                actionBox.setCellFactory(param -> new SceneCell(cellColor));
                actionBox.setOnAction(new EventHandler<ActionEvent>() {

                        @Override
                        public void handle(final ActionEvent paramT) {
                                // Turns the chosen label back into a code. This depends on the
                                // items below using the same Messages keys as
                                // parseVisibilityLabel.
                                setActionType(parseVisibilityLabel(actionBox.getValue()));
                        }

                });

                // Items are added in the order show, hide, toggle, matching codes 1, 2 and 3.
                actionBox.getItems().add(Messages.getString("General.show"));
                actionBox.getItems().add(Messages.getString("General.hide"));
                actionBox.getItems().add(Messages.getString("General_toggle"));
                String currentAction = null;
                // Preselects the label for the current code. An unknown code leaves currentAction
                // null, so the box shows no value.
                switch(actionType) {
                        case ACTION_SHOW_SOURCE_ACTION:
                                currentAction = Messages.getString("General.show");
                                break;

                        case ACTION_HIDE_SOURCE_ACTION:
                                currentAction = Messages.getString("General.hide");
                                break;

                        case ACTION_TOGGLE_SOURCE_ACTION:
                                currentAction = Messages.getString("General_toggle");
                                break;
                }
                actionBox.setValue(currentAction);
                pane1.getChildren().add(actionBox);
                layoutBox.getChildren().add(pane1);

                Label flyout = new Label(Messages.getString("ObsSourceVisibilityAction.scene_prefix"));
                flyout.setStyle(
                                "-fx-background-color: " + mainColor + ";" + "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 0;-fx-text-fill: #ffffff;");
                layoutBox.getChildren().add(flyout);

                /* Scene Box */
                StackPane pane2 = new StackPane();
                pane2.setStyle("-fx-background-color: " + mainColor
                                + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;-fx-text-fill: #ffffff;");
                sceneBox = new ComboBox<String>();
                sceneBox.setStyle("-fx-background-color: " + cellColor + ";"
                                + "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
                sceneBox.setCellFactory(param -> new SceneCell(cellColor));

                sceneBox.setOnAction(new EventHandler<ActionEvent>() {

                        @Override
                        public void handle(final ActionEvent event) {
                                // Does nothing when no value or the placeholder text is selected,
                                // so neither becomes the stored scene.
                                if((sceneBox.getValue() == null) || (sceneBox.getValue().equalsIgnoreCase(Messages.getString("LogicIfAction.error_no_list_obs")))) {
                                        return;
                                }
                                // Stores the scene, clears the source in both the field and the
                                // box, reloads the source list for the new scene, then updates the
                                // link with the new names.
                                setSceneName(sceneBox.getValue());
                                setSourceName("");
                                sourceBox.setValue("");
                                refreshSourceItems();
                                updateLink(link);
                        }
                });

                // The saved scene is set before the list is loaded, so it shows even when the
                // connection does not list it.
                sceneBox.setValue(sceneName);
                sceneBox.getItems().addAll(ObsConnection.getInstance().getSceneNames());
                // The placeholder appears only when the connection gave no scene names and no
                // scene is saved.
                if((sceneBox.getItems().size() <= 0) && (Browser.isBlank(sceneName))) {
                        sceneBox.setValue(Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
                }

                pane2.getChildren().add(sceneBox);
                layoutBox.getChildren().add(pane2);

                Label flyout2 = new Label(Messages.getString("ObsSourceToggleAction.label_source"));
                flyout2.setStyle("-fx-background-color: " + mainColor + ";"
                                + "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 0;-fx-text-fill: #ffffff;");
                layoutBox.getChildren().add(flyout2);

                /* Source Box */
                StackPane pane3 = new StackPane();
                pane3.setStyle("-fx-background-color: " + mainColor
                                + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 10 0;-fx-text-fill: #ffffff;");
                sourceBox = new ComboBox<String>();
                sourceBox.setStyle("-fx-background-color: " + cellColor + ";"
                                + "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
                // Source rows use SourceCell in the same cell colour.
                sourceBox.setCellFactory(param -> new SourceCell(cellColor));
                sourceBox.setOnAction(new EventHandler<ActionEvent>() {

                        @Override
                        public void handle(final ActionEvent event) {
                                // Stores the chosen source, which may be empty after a scene
                                // change, then updates the link.
                                setSourceName(sourceBox.getValue());
                                updateLink(link);
                        }
                });

                // Loads sources for the scene box value set above, before the saved source is
                // selected.
                refreshSourceItems();
                sourceBox.setValue(sourceName);
                pane3.getChildren().add(sourceBox);
                layoutBox.getChildren().add(pane3);

                // Only the top and bottom arguments are used. Every segment gets the same vertical
                // margins.
                HBox.setMargin(pane1, new Insets(top, 0, bottom, 0));
                HBox.setMargin(flyout, new Insets(top, 0, bottom, 0));
                HBox.setMargin(flyout2, new Insets(top, 0, bottom, 0));
                HBox.setMargin(pane2, new Insets(top, 0, bottom, 0));
                HBox.setMargin(pane3, new Insets(top, 0, bottom, 0));

                return layoutBox;
        }


        @Override
        public final Pane createHoldPane() {

                String mainColor = ColorUtil.toHex(getMainColor());
                String cellColor = ColorUtil.toHex(getCellColor());

                if(layoutBox != null) {
                        return layoutBox;
                }

                layoutBox = new HBox(0.0);

                // With no action segment, this label carries the left rounded corners and extra
                // left padding.
                Label flyout1 = new Label(Messages.getString("ObsSourceVisibilityAction.hold_scene_prefix"));
                flyout1.setStyle("-fx-background-color: " + mainColor + ";" + "-fx-background-radius: 10 0 0 10; -fx-pref-height: 36px;"
                                + "-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
                layoutBox.getChildren().add(flyout1);

                /* Scene Box */
                StackPane pane2 = new StackPane();
                pane2.setStyle("-fx-background-color: " + mainColor
                                + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;-fx-text-fill: #ffffff;");
                sceneBox = new ComboBox<String>();
                sceneBox.setStyle("-fx-background-color: " + cellColor + ";"
                                + "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
                sceneBox.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {

                        @Override
                        public ListCell<String> call(final ListView<String> param) {
                                return new SceneCell(cellColor);
                        }
                });

                sceneBox.setOnAction(new EventHandler<ActionEvent>() {

                        @Override
                        public void handle(final ActionEvent event) {

                                // Returns early when the placeholder text is picked, keeping the
                                // current scene.
                                if(sceneBox.getValue().equalsIgnoreCase(Messages.getString("LogicIfAction.error_no_list_obs"))) {
                                        return;
                                }
                                // Same order as in createPane: store the scene, clear the source,
                                // reload the sources, update the link.
                                setSceneName(sceneBox.getValue());
                                setSourceName("");
                                sourceBox.setValue("");
                                refreshSourceItems();
                                updateLink(actionLink);
                        }
                });

                sceneBox.setValue(sceneName);
                // Unlike createPane, no placeholder is shown when the connection lists no scenes.
                sceneBox.getItems().addAll(ObsConnection.getInstance().getSceneNames());

                pane2.getChildren().add(sceneBox);
                layoutBox.getChildren().add(pane2);

                Label flyout2 = new Label(Messages.getString("ObsSourceToggleAction.label_source"));
                flyout2.setStyle("-fx-background-color: " + mainColor + ";"
                                + "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 0;-fx-text-fill: #ffffff;");
                layoutBox.getChildren().add(flyout2);

                /* Source Box */
                StackPane pane3 = new StackPane();
                pane3.setStyle("-fx-background-color: " + mainColor
                                + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 10 0;-fx-text-fill: #ffffff;");
                sourceBox = new ComboBox<String>();
                sourceBox.setStyle("-fx-background-color: " + cellColor + ";"
                                + "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
                sourceBox.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {

                        @Override
                        public ListCell<String> call(final ListView<String> param) {
                                return new SourceCell(cellColor);
                        }
                });
                sourceBox.setOnAction(new EventHandler<ActionEvent>() {

                        @Override
                        public void handle(final ActionEvent event) {
                                setSourceName(sourceBox.getValue());
                                updateLink(actionLink);
                        }
                });

                // Loads sources for the saved scene before selecting the saved source, as in
                // createPane.
                refreshSourceItems();
                sourceBox.setValue(sourceName);
                pane3.getChildren().add(sourceBox);
                layoutBox.getChildren().add(pane3);

                return layoutBox;
        }


        /**
         * Both boxes must already be built. It clears the source list, then adds sources from
         * every scene whose name matches the scene box value, ignoring case. On the new protocol
         * only SourceGroup scenes add names, from getSources. Legacy scenes add getSourceNames.
         * Example: box "main" and scene "Main" holding Cam and Mic give the list Cam, Mic.
         */
        protected final void refreshSourceItems() {
                sourceBox.getItems().clear();
                String selectedScene = sceneBox.getValue();
                for(SceneItem i : ObsConnection.getInstance().getScenes()) {
                        if(i.getName().equalsIgnoreCase(selectedScene)) {
                                if(ObsConnection.getInstance().isNewProtocol()) {
                                        if(i instanceof SourceGroup) {
                                                for(SourceInfo info : ((SourceGroup) i).getSources()) {
                                                        sourceBox.getItems().add(info.getName());
                                                }
                                        }
                                } else {
                                        for(String info : i.getSourceNames()) {
                                                sourceBox.getItems().add(info);
                                        }
                                }
                        }
                }
        }


        /**
         * Compares the label with the localized labels, ignoring case. A label that matches none,
         * or null, gives show (1). Example: "HIDE" against the label "Hide" gives 2.
         */
        public static int parseVisibilityLabel(final String label) {
                if(Messages.getString("General.show").equalsIgnoreCase(label)) {
                        return ACTION_SHOW_SOURCE_ACTION;
                }
                if(Messages.getString("General.hide").equalsIgnoreCase(label)) {
                        return ACTION_HIDE_SOURCE_ACTION;
                }
                if(Messages.getString("General_toggle").equalsIgnoreCase(label)) {
                        return ACTION_TOGGLE_SOURCE_ACTION;
                }
                return ACTION_SHOW_SOURCE_ACTION;
        }

}
