/*
 * Tests the Photoshop connection against a PhotoshopStub on the fixed port 49494, with the tests
 * run in @Order sequence. Before all tests, the stub expects "other" while the preferences give
 * "secret". A Guava @Subscribe listener counts ConnectedEvents. Order 1 checks that this mismatch
 * gives no connection and leaves no half-closed socket. Order 2 swaps in a stub with the right
 * password and waits for the program's retry to fill the states. Order 3 drives tool, brush and
 * layer changes through the stub.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Fx;
import app.core.states.StateManager;
import app.core.utilities.Pref;
import app.events.EventBus;
import app.photoshop.PhotoshopManager;
import app.plugins.photoshop.events.ConnectedEvent;
import app.util.VariableResolver;

import com.google.common.eventbus.Subscribe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The Photoshop connection against the stand-in on the fixed port 49494. The program connects once,
 * at start: first to a stand-in of another password, then, retrying, to one of its own.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PhotoshopManagerTest {

    private static PhotoshopStub stub;

    /**
     * Counts ConnectedEvents, so a test can compare the count before and after a connect.
     */
    private static final AtomicInteger connections = new AtomicInteger();

    private static final Object listener = new Object() {
        @Subscribe
        public void connected(ConnectedEvent event) {
            connections.incrementAndGet();
        }
    };

    @BeforeAll
    static void startStandIn() throws Exception {
        stub = new PhotoshopStub("other", 49494);
        stub.start();
        // Host and password must be set before the manager is first created below.
        Pref.getInstance().set("photoshop.host", "127.0.0.1");
        Pref.getInstance().set("photoshop.password", "secret");
        EventBus.getInstance().register(listener);
        // as MainJavaFXApp.init does with a password set
        PhotoshopManager.getInstance();
        PhotoshopManager.registerStates();
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        EventBus.getInstance().unregister(listener);
        // All three preferences are cleared, including photoshop.configured, which this class
        // never sets itself.
        for (String key : new String[] { "photoshop.host", "photoshop.password", "photoshop.configured" }) {
            Pref.getInstance().set(key, null);
        }
        stub.stop();
    }

    private static String state(String id) {
        return (String) StateManager.getInstance().getState(id).getValue();
    }

    @Test
    @Order(2)
    void connectingFillsTheToolAndLayerStates() throws Exception {
        stub.stop();
        // Same port, right password. The commands queue the layer's name and visibility before the
        // stub starts.
        stub = new PhotoshopStub("secret", 49494);
        stub.command("layer Sky");
        stub.command("visible false");
        int before = connections.get();
        stub.start(); // the program retries every 4 s
        Fx.waitFor(() -> "Sky".equals(state("ps_current_layer_name")));
        // The test never set the tool or the lock, so these values are the stub's starting state.
        assertEquals("moveTool", state("ps_current_tool"));
        assertEquals("Hidden", state("ps_current_layer_visibility"));
        assertEquals("Locked", state("ps_current_layer_lockedstate"));
        Fx.waitFor(() -> connections.get() == before + 1); // posted after the first requests
    }

    @Test
    @Order(3)
    void aBrushToolAsksForTheBrushAndLayerEventsForTheLayer() throws Exception {
        stub.command("brush 30 80");
        // Resetting the radius makes the wait below pass only once the brush is asked for again
        // after the tool change.
        StateManager.getInstance().setStateValue("ps_brush_radius_value", "1", false);
        stub.command("tool paintbrushTool");
        Fx.waitFor(() -> "30".equals(state("ps_brush_radius_value")));
        assertEquals("paintbrushTool", state("ps_current_tool"));
        assertEquals("80", state("ps_brush_hardness_value"));

        stub.command("locked false"); // a setd event: the layer info is asked again
        Fx.waitFor(() -> "Not Locked".equals(state("ps_current_layer_lockedstate")));
        stub.command("layer Clouds"); // a slct event
        Fx.waitFor(() -> "Clouds".equals(state("ps_current_layer_name")));
        // Locks the layer again, as it was before this test.
        stub.command("locked true");
    }

    @Test
    @Order(1)
    void aWrongPasswordGivesNoConnection() throws Exception {
        Thread.sleep(2000); // the first attempt, at start, can take a second
        assertEquals(0, connections.get());
        // The refused attempt sent the stub no request.
        assertTrue(stub.received.isEmpty());
        // the refused attempt's socket is closed, not left open until the next attempt
        for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
            // These Linux tables give the remote address in hex in the third column and the state
            // in the fourth, where "08" is CLOSE_WAIT. The header line matches neither check.
            for (String line : Files.readAllLines(Path.of(table))) {
                String[] fields = line.trim().split("\\s+");
                assertFalse(fields[2].endsWith(":C156") && fields[3].equals("08"), "CLOSE_WAIT: " + line); // 49494
            }
        }
    }

    @Test
    void theCurrentToolTokenShowsTheToolName() {
        StateManager.getInstance().setStateValue("ps_current_tool", "wetBrushTool", true);
        // With no event data, only the registered dynamic texts apply, and this token shows the
        // tool's display name instead of its internal id.
        assertEquals("Tool: Mixer Brush Tool", VariableResolver.resolve("Tool: $ps_current_tool", null));
    }
}
