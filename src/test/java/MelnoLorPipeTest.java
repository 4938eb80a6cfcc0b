import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Fx;
import app.core.states.StateManager;
import app.melnolor.pipe.MelnoLorPipe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MelnoLorPipe with the MelnoLor stand-in (default package, as the stand-in is). Off Windows the
 * pipe's name is the stand-in's FIFO in the working directory: the thread connects to it and writes
 * its query, but a FIFO's length() is 0, so the read loop never takes the stand-in's events (a plain
 * file fails too: length() is its whole size, not what is left to read). Each read is therefore
 * handed, by reflection, to dispatchPayloads, the private method the loop gives every read to.
 */
class MelnoLorPipeTest {

    private static final String ID = MelnoLorStub.PREFIX;

    private static MelnoLorStub stub;

    private static Method dispatch;

    @BeforeAll
    static void connect() throws Exception {
        stub = new MelnoLorStub(new File("."));
        MelnoLorPipe pipe = new MelnoLorPipe();
        pipe.setDaemon(true); // the thread has no stop of its own
        pipe.start();
        Fx.waitFor(() -> !stub.received.isEmpty());
        dispatch = MelnoLorPipe.class.getDeclaredMethod("dispatchPayloads", String.class);
        dispatch.setAccessible(true);
    }

    @AfterAll
    static void removeFifo() {
        stub.close();
    }

    /** One read of the pipe holding these objects. */
    private static void read(String... objects) throws Exception {
        dispatch.invoke(null, String.join(" ", objects));
    }

    private static String function(String function, String state) {
        return MelnoLorStub.event("SYS$REPORT:STATE:FUNCTION", "{\"function\":\"" + ID + function + "\",\"state\":\"" + state + "\"}");
    }

    private static Object value(String function) {
        return StateManager.getInstance().getState(ID + function).getValue();
    }

    @Test
    void connectingSendsTheStateQuery() {
        assertEquals(1, stub.received.size(), "one line written on connect");
        JSONObject query = new JSONObject(MelnoLorStub.event("SYS$QUERY:STATE", null));
        assertTrue(query.similar(new JSONObject(stub.received.get(0))), stub.received.get(0));
    }

    @Test
    void eachFunctionEventSetsItsStateOnOrOff() throws Exception {
        Map<String, String> onValues = Map.of("alerts-pause", "alerts-pause-on", "alerts-mute", "alerts-mute-on",
                "media-request-play-pause", "media-request-pause-on", "media-request-mute", "media-request-mute-on",
                "media-request-show-on-stream", "media-request-widget-on", "media-request-video", "media-request-video-on",
                "media-request", "media-request-on");
        for (Map.Entry<String, String> e : onValues.entrySet()) {
            read(function(e.getKey(), e.getValue()));
            assertEquals("On", value(e.getKey()), e.getValue());
            read(function(e.getKey(), e.getValue().replace("-on", "-off")));
            assertEquals("Off", value(e.getKey()), e.getKey() + " off");
        }
    }

    @Test
    void everyObjectOfOneReadIsHandled() throws Exception {
        // each state the other way first, whatever the tests before left
        StateManager.getInstance().setStateValue(ID + "alerts-mute", "Off", true);
        StateManager.getInstance().setStateValue(ID + "alerts-pause", "Off", true);
        StateManager.getInstance().setStateValue(ID + "media-request-video", "On", true);
        // back to back and with a line break, a tab and a space between, as the pipe may hand them over
        dispatch.invoke(null, function("alerts-mute", "alerts-mute-on") + function("alerts-pause", "alerts-pause-on") + "\n\t "
                + function("media-request-video", "media-request-video-off"));
        assertEquals("On", value("alerts-mute"));
        assertEquals("On", value("alerts-pause"));
        assertEquals("Off", value("media-request-video"));
    }

    @Test
    void anExitEventStopsTheRestOfThatRead() throws Exception {
        read(function("alerts-mute", "alerts-mute-off"), function("alerts-pause", "alerts-pause-off"));
        read(function("alerts-mute", "alerts-mute-on"), MelnoLorStub.event("exit", null), function("alerts-pause", "alerts-pause-on"));
        assertEquals("On", value("alerts-mute"));
        assertEquals("Off", value("alerts-pause"));
    }

    @Test
    void theSupportedFunctionsEventLogsAvailableAndNotAvailable() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            read(MelnoLorStub.event("SYS$SUPPORT:FUNCTIONS", "{\"" + ID + "alerts-mute\":true,\"" + ID + "kappagen\":false}"));
        } finally {
            System.setOut(out);
        }
        String text = log.toString();
        assertTrue(text.contains("[INFO] [MelnoLor] Available: Alerts Mute State"), text);
        assertTrue(text.contains("[INFO] [MelnoLor] Not Available: Kappagen functionality"), text);
        assertFalse(text.contains("Cup Empty"), "a function the event leaves out is not logged");
    }
}
