/*
 * Tests the OBS actions against an ObsStub that needs the password "secret". Before each test, a
 * stub is started on a free port, the port and password are written to the preferences, and
 * ObsConnection is started. Setup then waits until the three scenes Main, BRB and Gaming are
 * listed. After each test the stub is stopped, and the test waits until the scene list is empty,
 * so the next connect starts from no connection. Visibility actions are built from JSON with "kV"
 * as the kind: 1 shows, 2 hides, 3 toggles.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Fx;
import app.core.blocks.actions.AbstractAction;
import app.core.blocks.actions.ActionFactory;
import app.core.data.ActionData;
import app.core.states.BuiltInStates;
import app.core.states.StateManager;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.integration.obs.client.ObsConnection;
import app.obs.action.ObsSourceVisibilityAction;
import app.obs.sources.catalog.SceneCatalog;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ObsActionsTest {

    private ObsStub stub;

    @BeforeEach
    void startStandIn() throws Exception {
        // Runs before any pane or Fx.call below needs the FX thread.
        Fx.start();
        connect(0, "5.4.2");
    }

    /**
     * Port 0 gives a free port. The reconnect test instead passes the port it wants to keep.
     */
    private void connect(int port, String version) throws Exception {
        stub = new ObsStub(port, "secret", version);
        stub.start();
        // The preferences must hold the stub's port and password before start() so the connection
        // reaches it.
        Pref.getInstance().set("obs.port", String.valueOf(stub.getPort()));
        Pref.getInstance().set("obs.password", "secret");
        ObsConnection.getInstance().start();
        // Three listed scenes show that the login and the scene listing have both finished.
        Fx.waitFor(() -> ObsConnection.getInstance().getSceneNames().size() == 3);
    }

    @AfterEach
    void stopStandIn() throws Exception {
        // The JDK's WebSocket can miss a close that comes while it still hands on the last messages.
        Thread.sleep(200);
        stub.stop();
        // Waiting for the empty list makes sure the connection has noticed the close before the
        // next stub starts.
        Fx.waitFor(() -> ObsConnection.getInstance().getSceneNames().isEmpty());
    }

    @AfterAll
    static void forgetStandIn() {
        // Cleared once after all tests, since each connect sets both preferences again.
        Pref.getInstance().set("obs.port", null);
        Pref.getInstance().set("obs.password", null);
    }

    /**
     * The action is built from the same JSON keys a saved rule uses.
     */
    private static AbstractAction visibility(String scene, String source, int kind) {
        return ActionFactory.create(new JSONObject().put("KEY_TYPE", "OBS_SOURCE_SELECTION_ACTION")
                .put("KEY_SCENE_VALUE", scene).put("KEY_SOURCE_VALUE", source).put("kV", kind).toString());
    }

    /** The pane's action, scene and source boxes. */
    @SuppressWarnings("unchecked")
    private static List<ComboBox<String>> boxes(Pane pane) {
        List<ComboBox<String>> boxes = new ArrayList<>();
        for (Node node : pane.lookupAll(".combo-box")) {
            boxes.add((ComboBox<String>) node);
        }
        return boxes;
    }

    /**
     * The state id is the visibility prefix plus the source's id from the live connection.
     */
    private static String stateId(String scene, String source) {
        return BuiltInStates.OBS_SOURCE_VISIBILITY.id + ObsConnection.getInstance().getScene(scene).getSource(source).getId();
    }

    @Test
    void showHideAndToggleChangeTheSourceInTheStandIn() throws Exception {
        // Three sources, so no action waits for the change event of another.
        visibility("Main", "Overlay", 1).run(new ActionData());
        Fx.waitFor(() -> stub.isEnabled("Main", "Overlay"));
        visibility("Main", "Camera", 2).run(new ActionData());
        Fx.waitFor(() -> !stub.isEnabled("Main", "Camera"));
        visibility("Gaming", "Alerts", 3).run(new ActionData());
        Fx.waitFor(() -> stub.isEnabled("Gaming", "Alerts"));
        // Screen was never touched, so it must keep its first state.
        assertTrue(stub.isEnabled("Main", "Screen"), "other sources stay as they were");
    }

    @Test
    void holdShowsOnPressAndHidesOnRelease() throws Exception {
        AbstractAction action = visibility("Gaming", "Alerts", 3);
        // Alerts starts hidden. holdStart shows it and holdEnd hides it again.
        action.holdStart();
        Fx.waitFor(() -> stub.isEnabled("Gaming", "Alerts"));
        action.holdEnd();
        Fx.waitFor(() -> !stub.isEnabled("Gaming", "Alerts"));
    }

    @Test
    void aSourceChangedInObsIsAStateTheCatalogNames() throws Exception {
        String id = stateId("Main", "Camera");
        // The catalog looks the source up by the id without the prefix.
        assertEquals("Visible", StateManager.getInstance().getState(id).getValue());
        assertEquals("Camera", SceneCatalog.getInstance().findSource(id.substring(BuiltInStates.OBS_SOURCE_VISIBILITY.id.length())).getName());
        stub.toggle("Main", "Camera");
        Fx.waitFor(() -> "Hidden".equals(StateManager.getInstance().getState(id).getValue()));
        // An id the catalog does not know gives null, not an error.
        assertEquals(null, SceneCatalog.getInstance().findSource("Main/99"));
    }

    @Test
    void olderServerTogglesThroughTheSourceFirstLookup() throws Exception {
        // Replaces the default stub with one that reports an older version. The after-each method
        // then stops this one.
        stopStandIn();
        connect(0, "4.9.1");
        assertFalse(ObsConnection.getInstance().isNewProtocol());
        visibility("BRB", "Music", 3).run(new ActionData());
        Fx.waitFor(() -> stub.isEnabled("BRB", "Music"));
    }

    @Test
    void streamingStartsAndStops() throws Exception {
        // The same action type starts with kind 1 and stops with kind 2.
        AbstractAction start = ActionFactory.create("{\"KEY_TYPE\":\"OBS_START_STREAMING_ACTION\",\"kV\":1}");
        AbstractAction stop = ActionFactory.create("{\"KEY_TYPE\":\"OBS_START_STREAMING_ACTION\",\"kV\":2}");
        start.run(new ActionData());
        Fx.waitFor(stub::isStreaming);
        stop.run(new ActionData());
        Fx.waitFor(() -> !stub.isStreaming());
    }

    @Test
    void paneListsTheScenesAndThePickedScenesSources() throws Exception {
        ObsSourceVisibilityAction action = new ObsSourceVisibilityAction();
        Stage stage = Fx.call(Stage::new);
        List<ComboBox<String>> boxes = Fx.call(() -> {
            // The pane is shown in a real stage before its combos are read.
            stage.setScene(new Scene(action.createPane(0, 0, 0, 0, 0)));
            stage.show();
            return boxes((Pane) stage.getScene().getRoot());
        });
        assertEquals(List.of("Main", "BRB", "Gaming"), Fx.call(() -> List.copyOf(boxes.get(1).getItems())));
        List<String> sources = Fx.call(() -> {
            // Selecting a scene refills the source box with that scene's sources. It also stores
            // the scene in the action, as the JSON check below shows.
            boxes.get(1).getSelectionModel().select("Gaming");
            stage.close();
            return List.copyOf(boxes.get(2).getItems());
        });
        assertEquals(List.of("Game", "Webcam", "Alerts"), sources);
        assertEquals("Gaming", action.toJson().getString("KEY_SCENE_VALUE"));
    }

    @Test
    void whileObsIsAwayThePaneSaysNotConnectedAndTheConnectionComesBack() throws Exception {
        // The port is kept so the new stub comes up where the connection expects it.
        int port = stub.getPort();
        stopStandIn();
        // Running an action while OBS is away must not fail the test.
        visibility("Main", "Camera", 3).run(new ActionData());
        String shown = Fx.call(() -> boxes(new ObsSourceVisibilityAction().createPane(0, 0, 0, 0, 0)).get(1).getValue());
        assertEquals(Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"), shown);
        stub = new ObsStub(port, "secret", "5.4.2");
        stub.start();
        // Waiting for the scenes proves the connection came back by itself. It also leaves a live
        // stub for stopStandIn to stop.
        Fx.waitFor(() -> ObsConnection.getInstance().getSceneNames().size() == 3);
    }
}
