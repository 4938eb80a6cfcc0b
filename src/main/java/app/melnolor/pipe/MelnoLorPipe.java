/*
 * Keeps a background connection to a local named pipe, polls it for incoming bytes, splits them
 * into JSON objects and turns event messages into states held by StateManager or into log lines.
 * run drives the loop: connect opens the pipe, registers the On/Off state functions and sends a
 * state query. The loop then reads every 20 ms while the handle is open and retries every 4000 ms
 * while it is not. The pipe field is the shared state: read I/O errors clear it, which sends the
 * loop back to connect, and send writes through the same handle.
 */
package app.melnolor.pipe;

import app.core.logging.Logger;
import app.core.states.StateFunction;
import app.core.states.StateManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Background thread that polls the MelnoLor pipe, reconnects while the pipe is absent, and
 * turns incoming JSON events into StateManager states.
 */
public final class MelnoLorPipe extends Thread {

	/**
	 * The loop in run continues only while this holds true; once it is false, run closes any open
	 * handle and returns.
	 */
	private AtomicBoolean running = new AtomicBoolean(true);

	/**
	 * Null while disconnected; run, connect and send all test it before use.
	 */
	private RandomAccessFile pipe;

	/**
	 * Starts true so the first failed connect logs one warning, and connect then clears it so
	 * later retries stay quiet. run sets it again after each reconnect, so the next outage warns
	 * once more.
	 */
	private AtomicBoolean warnedNotFound = new AtomicBoolean(true);
	
	@Override
	public void run() {
		connect();
		while (running.get()) {
			if(pipe != null) {
				try {
					// Reads whatever length() reports in one go. Errors are logged; after a read
					// error the handle is dropped, so the loop connects again.
					if(pipe.length() > 0) {
						// length() is read again here and cast to int to size the buffer, which
						// readFully then fills completely or throws.
						byte[] buffer = new byte[(int) pipe.length()];
						pipe.readFully(buffer);
						// new String(buffer) decodes the bytes with the platform default charset.
						dispatchPayloads(new String(buffer));
					}
				}
				catch (Exception e) {
					Logger.getInstance().error("MelnoLor", "Incoming: Error: " + e.getMessage());
					// A JSONException from a malformed chunk is logged but keeps the handle, and
					// the chunks after it in that buffer are not dispatched; only I/O errors force
					// a reconnect.
					if(e instanceof IOException) {
						try {
							pipe.close();
						}
						catch (IOException closed) {
						}
						pipe = null;
					}
				}

				try {
					Thread.sleep(20);
				}
				catch (InterruptedException e) {
				}
			}
			else {
				connect();
				if(pipe != null) {
					warnedNotFound.set(true);
					try {
						Thread.sleep(20);
					}
					catch (InterruptedException e) {
					}
				}
				else {
					try {
						// While the pipe is absent, retries are spaced 4000 ms apart; interrupts
						// are ignored, so the only way out of the loop is running turning false.
						Thread.sleep(4000);
					}
					catch (InterruptedException e) {
					}
				}
			}
		}

		if(pipe != null) {
			try {
				pipe.close();
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 * Top-level objects are cut where brace depth returns to zero. For {"a":1} {"b":{"c":2}} the
	 * cuts fall after index 6 and index 20, giving two chunks. The white space before the second
	 * chunk stays at its start, which JSONObject accepts.
	 */
	private static void dispatchPayloads(String jsons) {
		int openedBracketCounter = 0;
		int lastCutPoint = 0;
		ArrayList<String> messages = new ArrayList<>();
		// Trimming drops leading white space, so the first chunk starts at its opening brace.
		jsons = jsons.trim();
		// Split the buffer into top-level JSON objects by brace depth
		for(int i = 0; i < jsons.length(); i++) {
			char currentChar = jsons.charAt(i);
			// Braces are counted wherever they appear, so the depth follows nesting: for
			// {"b":{"c":2}} it goes 1, 2, 1, 0.
			if (currentChar == '{') {
				openedBracketCounter++;
			}
			if (currentChar == '}') {
				openedBracketCounter--;
			}
			// Any character but white space at depth zero closes a chunk.
			if (!Character.isWhitespace(currentChar) && openedBracketCounter == 0) {
				messages.add(jsons.substring(lastCutPoint, i + 1));
				lastCutPoint = i + 1;
			}
		}

		for(String message : messages){
			// Each chunk must parse as a JSON object; messages without a payload key are skipped.
			JSONObject json = new JSONObject(message);
			if(!json.has("payload")) {
				continue;
			}

			JSONObject payload = json.getJSONObject("payload");

			// getString throws if class is missing or not a string, which ends this call; payloads
			// of any other class are skipped.
			if(!payload.getString("class").equalsIgnoreCase("event")) {
				continue;
			}

			JSONObject event = payload.getJSONObject("event");
			// optString yields an empty string when name is absent, so such events fall through
			// every name test below.
			String name = event.optString("name");
			if(name.equalsIgnoreCase("exit")) {
				Logger.getInstance().info("MelnoLor", "SE.Live is closed (exit event)");
				// An exit event ends the call, so any chunks after it in the same buffer are not
				// processed.
				return;
			}

			// Events whose data is absent or JSON null are skipped before getJSONObject could
			// throw on them.
			if(event.isNull("data")) {
				continue;
			}

			JSONObject data = event.getJSONObject("data");

			if(name.equalsIgnoreCase("SYS$REPORT:STATE:FUNCTION")) {
				String function = data.optString("function", "");
				String state = data.optString("state", "");

				// Each known function maps its state text to On only when it equals that case's
				// -on value, ignoring case; any other text, including the empty default, gives
				// Off. For function com.melnolor.obslive.alerts-mute with state alerts-mute-on the
				// call is setState(function, "On", false). Unknown functions are ignored.
				switch (function) {
				case "com.melnolor.obslive.alerts-pause":
					StateManager.getInstance().setState(function, state.equalsIgnoreCase("alerts-pause-on") ? "On" : "Off", false);
					break;
				case "com.melnolor.obslive.alerts-mute":
					StateManager.getInstance().setState(function, state.equalsIgnoreCase("alerts-mute-on") ? "On" : "Off", false);
					break;
				case "com.melnolor.obslive.media-request-play-pause":
					StateManager.getInstance().setState(function, state.equalsIgnoreCase("media-request-pause-on") ? "On" : "Off", false);
					break;
				case "com.melnolor.obslive.media-request-mute":
					StateManager.getInstance().setState(function, state.equalsIgnoreCase("media-request-mute-on") ? "On" : "Off", false);
					break;
				case "com.melnolor.obslive.media-request-show-on-stream":
					StateManager.getInstance().setState(function, state.equalsIgnoreCase("media-request-widget-on") ? "On" : "Off", false);
					break;
				case "com.melnolor.obslive.media-request-video":
					StateManager.getInstance().setState(function, state.equalsIgnoreCase("media-request-video-on") ? "On" : "Off", false);
					break;
				case "com.melnolor.obslive.media-request":
					StateManager.getInstance().setState(function, state.equalsIgnoreCase("media-request-on") ? "On" : "Off", false);
					break;
				}
			} else if(name.equalsIgnoreCase("SYS$SUPPORT:FUNCTIONS")) {
				// Each key is reported only if present in data; see logAvailability.
				logAvailability(data, "com.melnolor.obslive.alerts-mute", "Alerts Mute State");
				logAvailability(data, "com.melnolor.obslive.alerts-pause", "Pause A State");
				logAvailability(data, "com.melnolor.obslive.alerts-pause-off", "Pause B State");
				logAvailability(data, "com.melnolor.obslive.alerts-pause-on", "Pause C State");
				logAvailability(data, "com.melnolor.obslive.alerts-skip", "Alerts Skip functionality");
				logAvailability(data, "com.melnolor.obslive.cup-empty", "Cup Empty functionality");
				logAvailability(data, "com.melnolor.obslive.overlays-reload", "Overlays Reload functionality");
				logAvailability(data, "com.melnolor.obslive.kappagen", "Kappagen functionality");
				logAvailability(data, "com.melnolor.obslive.kappagen-pump", "Kappagen Pump functionality");
			} else if(name.equalsIgnoreCase("SYS$REPORT:STATE")) {
				boolean isSignedIn = false;
				// A missing flag or non-boolean value leaves isSignedIn false, and only true is
				// logged.
				if(data.has("isSignedIn")) {
					isSignedIn = data.optBoolean("isSignedIn", false);
				}

				if(isSignedIn) {
					Logger.getInstance().info("MelnoLor", "SE.Live is signed in to Twitch");
				}
			}
		}

	}

	/**
	 * Three outcomes: key absent logs nothing, true logs Available, false logs Not Available;
	 * getBoolean throws if the value is not a boolean.
	 */
	private static void logAvailability(JSONObject json, String key, String name) {
		if (json.has(key)) {
			if (json.getBoolean(key)) {
				Logger.getInstance().info("MelnoLor", "Available: " + name);
			} else {
				Logger.getInstance().info("MelnoLor", "Not Available: " + name);
			}
		}
	}

	private void connect() {
		try {
			// Opening in rw mode throws FileNotFoundException while no server end exists; the
			// catch turns that into a return with at most one warning.
			pipe = new RandomAccessFile("\\\\\\\\.\\\\pipe\\\\StreamElementsObsLiveControllerServer", "rw");
			Logger.getInstance().info("MelnoLor", "Connected to MelnoLor");

			ConnectionManager.getInstance().onConnected();
		}
		catch (FileNotFoundException e) {
			if(warnedNotFound.get()) {
				Logger.getInstance().error("MelnoLor", "Could not connect to piped name MelnoLor, is MelnoLor running? Disregard if not using MelnoLor.");
				warnedNotFound.set(false);
			}
			return;
		}
		// Only reached after a successful open; a SYS$QUERY:STATE message built by PipeMessage is
		// sent right after registration.
		registerStateFunctions();

		if(pipe != null) {
			send(new PipeMessage("SYS$QUERY:STATE").toString());
		}
	}

	/**
	 * Runs on every successful connect, so each reconnect registers the seven functions again with
	 * their defaults: media-request, media-request-video and media-request-show-on-stream start
	 * On, the rest Off.
	 */
	private static void registerStateFunctions() {
		ArrayList<String> states = new ArrayList<>();
		// This one list of allowed values is passed to all seven functions.
		states.add("On");
		states.add("Off");

		StateFunction alertsMuteVS = new StateFunction(
				"com.melnolor.obslive.alerts-mute", "SE.Live Alerts Mute State", states);
		StateManager.getInstance().register(alertsMuteVS, "Off");

		StateFunction alertsPauseVS = new StateFunction(
				"com.melnolor.obslive.alerts-pause", "SE.Live Alerts Pause State", states);
		StateManager.getInstance().register(alertsPauseVS, "Off");

		StateFunction mediaRequestStateVSOnOff = new StateFunction(
				"com.melnolor.obslive.media-request", "SE.Live Media Request On / Off State", states);
		StateManager.getInstance().register(mediaRequestStateVSOnOff, "On");

		StateFunction mediaRequestMuteVS = new StateFunction(
				"com.melnolor.obslive.media-request-mute", "SE.Live Media Request Mute State", states);
		StateManager.getInstance().register(mediaRequestMuteVS, "Off");

		StateFunction mediaRequestPauseVS = new StateFunction(
				"com.melnolor.obslive.media-request-play-pause", "SE.Live Media Request Pause State", states);
		StateManager.getInstance().register(mediaRequestPauseVS, "Off");

		StateFunction mediaRequestVideoVS = new StateFunction(
				"com.melnolor.obslive.media-request-video", "SE.Live Media Request Video State", states);
		StateManager.getInstance().register(mediaRequestVideoVS, "On");

		StateFunction mediaRequestShowOnStreamVS = new StateFunction(
				"com.melnolor.obslive.media-request-show-on-stream", "SE.Live Media Request Show On Stream State", states);
		StateManager.getInstance().register(mediaRequestShowOnStreamVS, "On");
	}

	public void send(String message) {
		if(pipe != null) {
			try {
				// Each message ends with the platform line separator and is encoded with the
				// default charset; write errors are logged and not rethrown.
				pipe.write((message + System.lineSeparator()).getBytes());
			}
			catch (IOException e) {
				Logger.getInstance().error("MelnoLor", "Could not send action. Write error: " + e.getMessage());
			}
		}
		else {
			Logger.getInstance().error("MelnoLor", "Could not send action. Could not connect" +
					" to MelnoLor");
		}
	}

}
