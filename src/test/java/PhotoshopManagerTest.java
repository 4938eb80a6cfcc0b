import static org.junit.jupiter.api.Assertions.assertEquals;

import app.Fx;
import app.core.states.StateManager;
import app.core.utilities.Pref;
import app.events.EventBus;
import app.photoshop.PhotoshopManager;
import app.plugins.photoshop.events.ConnectedEvent;
import app.util.VariableResolver;

import com.google.common.eventbus.Subscribe;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Photoshop connection against the stand-in on the fixed port 49494. */
class PhotoshopManagerTest {

    private static PhotoshopStub stub;

    private static final AtomicInteger connections = new AtomicInteger();

    private static final Object listener = new Object() {
        @Subscribe
        public void connected(ConnectedEvent event) {
            connections.incrementAndGet();
        }
    };

    @BeforeAll
    static void startStandIn() throws Exception {
        stub = new PhotoshopStub("secret", 49494);
        stub.start();
        Pref.getInstance().set("photoshop.host", "127.0.0.1");
        Pref.getInstance().set("photoshop.password", "");
        PhotoshopManager.getInstance(); // registers the states; its thread ends at once without a password
        EventBus.getInstance().register(listener);
    }

    @AfterEach
    void stopThread() {
        connect("");
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        EventBus.getInstance().unregister(listener);
        for (String key : new String[] { "photoshop.host", "photoshop.password", "photoshop.configured" }) {
            Pref.getInstance().set(key, null);
        }
        stub.stop();
    }

    private static void connect(String password) {
        Pref.getInstance().set("photoshop.password", password);
        PhotoshopManager.getInstance().reconnect();
    }

    private static String state(String id) {
        return (String) StateManager.getInstance().getState(id).getValue();
    }

    @Test
    void connectingFillsTheToolAndLayerStates() throws Exception {
        StateManager.getInstance().setStateValue("ps_current_tool", "", false);
        StateManager.getInstance().setStateValue("ps_current_layer_name", "", false);
        stub.command("layer Sky");
        stub.command("visible false");
        int before = connections.get();
        connect("secret");
        Fx.waitFor(() -> "Sky".equals(state("ps_current_layer_name")));
        assertEquals("moveTool", state("ps_current_tool"));
        assertEquals("Hidden", state("ps_current_layer_visibility"));
        assertEquals("Locked", state("ps_current_layer_lockedstate"));
        Fx.waitFor(() -> connections.get() == before + 1); // posted after the first requests
    }

    @Test
    void aBrushToolAsksForTheBrushAndLayerEventsForTheLayer() throws Exception {
        stub.command("tool moveTool");
        stub.command("brush 30 80");
        StateManager.getInstance().setStateValue("ps_current_tool", "", false);
        connect("secret");
        Fx.waitFor(() -> "moveTool".equals(state("ps_current_tool")));
        StateManager.getInstance().setStateValue("ps_brush_radius_value", "1", false);
        stub.command("tool paintbrushTool");
        Fx.waitFor(() -> "30".equals(state("ps_brush_radius_value")));
        assertEquals("paintbrushTool", state("ps_current_tool"));
        assertEquals("80", state("ps_brush_hardness_value"));

        stub.command("locked false"); // a setd event: the layer info is asked again
        Fx.waitFor(() -> "Not Locked".equals(state("ps_current_layer_lockedstate")));
        stub.command("layer Clouds"); // a slct event
        Fx.waitFor(() -> "Clouds".equals(state("ps_current_layer_name")));
        stub.command("locked true");
    }

    @Test
    void aWrongPasswordGivesNoConnection() throws Exception {
        int before = connections.get();
        int scripts = stub.received.size();
        connect("wrong");
        Thread.sleep(1000);
        assertEquals(before, connections.get());
        assertEquals(scripts, stub.received.size());
    }

    @Test
    void theCurrentToolTokenShowsTheToolName() {
        PhotoshopManager.registerStates();
        StateManager.getInstance().setStateValue("ps_current_tool", "wetBrushTool", true);
        assertEquals("Tool: Mixer Brush Tool", VariableResolver.resolve("Tool: $ps_current_tool", null));
    }
}
