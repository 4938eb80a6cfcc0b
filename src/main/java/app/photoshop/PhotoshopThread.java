/*
 * Runs the TCP link to Photoshop at the manager's host on port 49494. Each connection attempt is
 * probed with a script; on success the thread queues event subscriptions and initial queries, then
 * polls for incoming messages every 10 ms. A failure closes everything and retries after 4 s.
 * Outgoing scripts wait in pendingRequests, keyed by id, and are sent one at a time. Each reply
 * goes to handleMessage, which updates StateManager states and may queue follow-up requests. The
 * queue methods, the script senders and the read step in run all synchronize on this thread
 * object, so a read and a send never interleave on the streams.
 */
package app.photoshop;

import app.plugins.photoshop.brush.BrushScale;
import app.plugins.photoshop.protocol.PhotoshopProtocol;
import app.core.api.ApiClient;
import app.core.logging.Logger;
import app.core.util.Pair;
import app.core.states.StateManager;
import app.core.utilities.Pref;
import app.events.EventBus;
import app.plugins.photoshop.events.ConnectedEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PhotoshopThread extends Thread {

	private PhotoshopProtocol protocol;

	private OutputStream outputStream;
	private DataOutputStream dataOutput = null;
	private InputStream inputStream;
	private DataInputStream dataInput = null;

	private Socket socket;
	/**
	 * Volatile because stopThread clears it from another thread while run checks it on each pass.
	 */
	private volatile boolean running = true;

	private boolean connected = false;

	/**
	 * True while sendRequest is waiting for its reply. run skips reading then, and processQueue
	 * holds back further sends.
	 */
	private AtomicBoolean busy = new AtomicBoolean(false);

	/**
	 * Lets the reconnect message be logged once per series of "disconnecting" replies; any normal
	 * reply sets it back to true.
	 */
	private AtomicBoolean reconnectAllowed = new AtomicBoolean(true);

	/**
	 * A FIFO list of (id, script) with at most one entry per id, accessed only from synchronized
	 * methods.
	 */
	private ArrayList<Pair<Integer, String>> pendingRequests;

	public PhotoshopThread() {
		pendingRequests = new ArrayList<>();

		Logger.getInstance().info("Photoshop",
				"Photoshop communication thread has been created.");
	}

	private void createProtocol() {
		// Create the protocol object used to talk to Photoshop
		try {
			// If this fails, protocol stays as before or null, and later sends fail inside the
			// exception handlers.
			protocol = new PhotoshopProtocol(
					PhotoshopManager.getInstance().getPassword());
		} catch (Exception e) {
			Logger.getInstance().error(
					"Photoshop",
					"Could not create a valid PhotoShop communication object. Photoshop cannot be used. Please FULLY Restart Panelio to try again.");
			e.printStackTrace();
		}
	}

	@Override
	public final void run() {

		// With no password the thread ends at once; only a later reconnect from the manager starts
		// a new one.
		if (PhotoshopManager.getInstance().getPassword().isEmpty()) {
			// No password configured, so Photoshop was never set up
			Logger.getInstance().info("Photoshop",
					"Photoshop initialisation canceled, not setup.");
			return;
		}

		createProtocol();

		while (running) {
			try {
				if (!(connected)) {
					// Connection refused lands in the catch below and is retried after the 4 s
					// sleep.
					socket = new Socket(
							PhotoshopManager.getInstance().getHost(), 49494);

					outputStream = socket.getOutputStream();
					inputStream = socket.getInputStream();
					dataOutput = new DataOutputStream(outputStream);
					dataInput = new DataInputStream(inputStream);

					// Probe script: any non-null reply counts as a working connection. Otherwise
					// the socket is closed, the protocol is rebuilt and the attempt repeats after
					// the 4 s sleep.
					String reply = evaluateScript(
							"var build = app.build;'layerInfo' + String.fromCharCode(13) + build;");
					if (reply != null) {
						connected = true;

						// While the queue is idle, each queueRequest here sends its script at once
						// and waits for the reply. The processQueue call below sends anything that
						// was held back.
						queueRequest(501,
								ApiClient.subscribeScript("toolChanged"));
						queueRequest(502,
								ApiClient.subscribeScript("foregroundColorChanged"));
						queueRequest(503,
								ApiClient.subscribeScript("backgroundColorChanged"));
						queueRequest(506,
								ApiClient.subscribeScript("set"));
						queueRequest(507,
								ApiClient.subscribeScript("toggleBrushesFlyout"));
						queueRequest(504,
								"var ref = new ActionReference();ref.putProperty( charIDToTypeID( 'Prpr' ), charIDToTypeID( 'Tool' ) );ref.putEnumerated( charIDToTypeID( 'capp' ),  charIDToTypeID( 'Ordn' ), charIDToTypeID( 'Trgt' ) );var desc = executeActionGet( ref );var theTool = desc.getEnumerationType( charIDToTypeID( 'Tool' ) );'toolChanged' + String.fromCharCode(13) + typeIDToStringID( theTool );");
						queueRequest(605, 
								ApiClient.subscribeScript("select"));
						queueRequest(606,
								ApiClient.subscribeScript("add"));
						queueRequest(607,
								ApiClient.subscribeScript("canvasSize"));
						queueRequest(608,
								ApiClient.subscribeScript("imageSize"));
						queueRequest(508,
								"var opac = app.activeDocument.activeLayer.opacity;var fill = app.activeDocument.activeLayer.fillOpacity;var visible = app.activeDocument.activeLayer.visible;var locked = app.activeDocument.activeLayer.allLocked || app.activeDocument.activeLayer.isBackgroundLayer;var layername = app.activeDocument.activeLayer.name;'layerInfo' + String.fromCharCode(13) + opac + String.fromCharCode(13) + fill + String.fromCharCode(13) + visible + String.fromCharCode(13) + locked + String.fromCharCode(13) + layername;");

						PhotoshopManager man = PhotoshopManager
								.getInstance();
						// Only the first successful connection saves the configured flag; later
						// connections skip the write.
						if (!(man.setupDone.get())) {
							man.setupDone.set(true);

							Pref.getInstance().setPhotoshopConfigured();
						}
						EventBus.getInstance().post(new ConnectedEvent());

						processQueue();

					} else {
						closeStreams();
						createProtocol();
					}

				} else {

					// Handle the incomming packets; the lock keeps a send of another thread from
					// starting while a message is read
					synchronized (this) {
						if (!busy.get()) {
							// Reads only when bytes are already waiting, so the loop does not sit
							// blocked while holding the lock that queueAction needs.
							if(dataInput.available() > 0) {
							String resp = protocol.readMessage(dataInput);
							handleMessage(resp);
							}
						}
					}
					
					sleep(10);
					// Skips the 4 s sleep, so a connected thread polls every 10 ms.
					continue;
				}
			} catch (Exception e) {
				// String.valueOf turns a null message into "null", so the contains checks cannot
				// throw.
				String message = String.valueOf(e.getMessage());
				if (message.contains("Connection refused: connect")
						|| message.contains("Connection refused")) {

					// Server isn't running, we will retry in a moment.

				} else {
					Logger.getInstance().error("Photoshop",
							"Could not connect: " + e.getMessage());
				}
				// Closed, so the next pass connects again instead of using a dead socket.
				closeStreams();
			}
			try {
				// Reached after a failed probe or any exception, which spaces out reconnect
				// attempts.
				sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void handleMessage(String resp) {
		// Replies that contain SUCCESS are split on spaces, with the value in the third field. For
		// "SUCCESS brushSizeSet 25 false", split[2] is "25", and the trailing "false" selects the
		// silent update of ps_brush_radius.
		if (resp.contains("SUCCESS")) {
			if (resp.contains("brushSizeSet")) {
				// Success setting brush size
				String[] split = resp.split(" ");
				if (split.length > 2) {
					StateManager.getInstance().setStateValue("ps_brush_radius_value",
							split[2],
							false);
					// A non-numeric field throws here. During sendRequest it is logged; during the
					// read in run it drops the connection through run's catch.
					int size = Integer.parseInt(split[2]);
					boolean setPrivately = false;
					if (split.length > 3) {
						if (split[3].equalsIgnoreCase("false")) {
							setPrivately = true;
						}
					}
					if (setPrivately) {
						StateManager.getInstance().updateValueSilently("ps_brush_radius",
								BrushScale.toRadius(size));
					} else {
						StateManager.getInstance().updateValue("ps_brush_radius",
								BrushScale.toRadius(size));
					}
				}
			} else if (resp.contains("brushHardnessSet")) {
				// Success setting brush hardness
				String[] split = resp.split(" ");
				if (split.length > 2) {
					StateManager.getInstance().setStateValue("ps_brush_hardness_value",
							split[2],
							false);
					int value = Integer.parseInt(split[2]);
					boolean setPrivately = false;
					if (split.length > 3) {
						if (split[3].equalsIgnoreCase("false")) {
							setPrivately = true;
						}
					}
					if (setPrivately) {
						StateManager.getInstance().updateValueSilently("ps_brush_hardness", value);
					} else {
						StateManager.getInstance().updateValue("ps_brush_hardness", value);
					}
				}
			}
		} else {
			if (resp.startsWith("toolChanged")) {
				// Skips the 11 characters of "toolChanged"; trim removes the separator, whether it
				// is a CR or the space it was converted to. "toolChanged paintbrushTool" gives
				// "paintbrushTool".
				String tool = resp.substring(11).trim();

				// Brush-like tools: ask Photoshop for the current brush info
				switch (tool) {
				case "historyBrushTool":
				case "cloneStampTool":
				case "smudgeTool":
				case "burnInTool":
				case "spotHealingBrushTool":
				case "saturationTool":
				case "blurTool":
				case "paintbrushTool":
				case "colorReplacementBrushTool":
				case "magicStampTool":
				case "pencilTool":
				case "backgroundEraserTool":
				case "eraserTool":
				case "dodgeTool":
				case "artBrushTool":
				case "patternStampTool":
				case "sharpenTool":
				case "wetBrushTool":
					// Brush tools get a follow-up brush info query so the radius and hardness
					// states follow the new tool.
					queueRequest(505,
							ApiClient.brushInfoScript());
					break;
				}

				StateManager.getInstance().setStateValue("ps_current_tool", tool, false);

				Logger.getInstance().info("Photoshop",
						"Switched to tool: " + ToolNames.getDisplayName(tool));
			} else if (resp.startsWith("brushInfo")) {
				// Skips the 9 characters of "brushInfo". Exactly five fields are needed, but only
				// size and hardness are read, and any other count is ignored.
				String info = resp.substring(9).trim();
				String[] split = info.split(" ");
				if (split.length == 5) {
					int size = Integer.parseInt(split[0]);
					int hardness = Integer.parseInt(split[1]);

					System.err.println("Brush size: " + size);
					StateManager.getInstance().updateValueSilently("ps_brush_radius",
							BrushScale.toRadius(size));

					StateManager.getInstance().updateValueSilently("ps_brush_hardness",
							hardness);

					StateManager.getInstance().setStateValue("ps_brush_radius_value",
							String.valueOf(size), false);
					StateManager.getInstance().setStateValue("ps_brush_hardness_value",
							String.valueOf(hardness),
							false);
				}
			} else if (resp.startsWith("setd")) {
				// A "setd" event refreshes both the layer info and the brush info. Because ids are
				// unique in the queue, several events in a row collapse into one pending request
				// for each.
				queueRequest(508,
						"var opac = app.activeDocument.activeLayer.opacity;var fill = app.activeDocument.activeLayer.fillOpacity;var visible = app.activeDocument.activeLayer.visible;var locked = app.activeDocument.activeLayer.allLocked || app.activeDocument.activeLayer.isBackgroundLayer;var layername = app.activeDocument.activeLayer.name;'layerInfo' + String.fromCharCode(13) + opac + String.fromCharCode(13) + fill + String.fromCharCode(13) + visible + String.fromCharCode(13) + locked + String.fromCharCode(13) + layername;");

				queueRequest(505,
						ApiClient.brushInfoScript());
			} else if (resp.startsWith("layerInfo")) {
				String info = resp.substring(9).trim();
				// Fields in order: opacity, fill, visible, locked, then the name. Each field has
				// its own try, so a short or malformed reply loses only that field. The reply
				// "layerInfo 100 75 true false My Layer" sets opacity 100, fill 75, Visible, Not
				// Locked and the name "My Layer".
				String[] split = info.split(" ");

				try {
					// Parsed as a double and truncated by intValue, so "99.6" is stored as 99.
					Double opacity = Double.parseDouble(split[0]);
					StateManager.getInstance()
							.updateValueSilently("ps_current_layer_opacity",
									opacity.intValue());
				} catch (Exception ex) {
					Logger.getInstance().error("Photoshop",
							"Could not parse layer Opacity: " + ex.getMessage());
				}
				try {
					Double fillOpacity = Double.parseDouble(split[1]);
					StateManager.getInstance().updateValueSilently("ps_current_layer_fill",
							fillOpacity.intValue());
				} catch (Exception ex) {
					Logger.getInstance().error("Photoshop",
							"Could not parse layer Fill: " + ex.getMessage());
				}
				try {

					if (split[2].equalsIgnoreCase("false")) {
						StateManager.getInstance().setStateValue("ps_current_layer_visibility",
								"Hidden", false);
					} else if (split[2].equalsIgnoreCase("true")) {
						StateManager.getInstance().setStateValue("ps_current_layer_visibility",
								"Visible", false);
					} else {
						Logger.getInstance().error("Photoshop",
								"Invalid layer Visibility attribute, could not parse");
					}
				} catch (Exception ex) {
					Logger.getInstance().error("Photoshop",
							"Could not parse layer Visibility attribute: "
									+ ex.getMessage());
				}
				try {
					if (split[3].equalsIgnoreCase("false")) {
						StateManager.getInstance().setStateValue("ps_current_layer_lockedstate", 
								"Not Locked", false);
					} else if (split[3].equalsIgnoreCase("true")) {
						StateManager.getInstance().setStateValue("ps_current_layer_lockedstate",
								"Locked", false);
					} else {
						Logger.getInstance().error("Photoshop",
								"Invalid layer locked state attribute, could not parse");
					}
				} catch (Exception ex) {
					Logger.getInstance().error("Photoshop",
							"Could not parse layer Locked State attribute: "
									+ ex.getMessage());
				}

				if (split.length > 4) {
					// The layer name may itself contain spaces, so every field from the fifth on
					// is joined back with single spaces.
					String layerName = split[4];
					for (int i = 5; i < split.length; i++) {
						layerName += " " + split[i];
					}

					StateManager.getInstance().setStateValue("ps_current_layer_name", layerName, false);
				}
			} else if (resp.startsWith("slct")) {
				queueRequest(508,
						"var opac = app.activeDocument.activeLayer.opacity;var fill = app.activeDocument.activeLayer.fillOpacity;var visible = app.activeDocument.activeLayer.visible;var locked = app.activeDocument.activeLayer.allLocked || app.activeDocument.activeLayer.isBackgroundLayer;var layername = app.activeDocument.activeLayer.name;'layerInfo' + String.fromCharCode(13) + opac + String.fromCharCode(13) + fill + String.fromCharCode(13) + visible + String.fromCharCode(13) + locked + String.fromCharCode(13) + layername;");

			} else if (resp.startsWith("subSuccess")
					|| resp.startsWith("backgroundColorChanged")
					|| resp.startsWith("foregroundColorChanged")
					|| resp.startsWith("ImgS") || resp.startsWith("CnvS")) {
				// Known events that need no handling

			} else {
				System.err.println("Photoshop UNHANDLED EVENT - " + resp);
				// Unrecognised events are printed and trigger a brush info refresh.
				queueRequest(505, ApiClient.brushInfoScript());
			}
		}
	}

	private void closeStreams() {
		// Each close has its own try and finally, so a null field or a failing close neither skips
		// the rest nor leaves a stale reference.
		try {
			dataOutput.close();
		} catch (Exception e) {
			// Ignore every error
		} finally {
			dataOutput = null;
		}
		try {
			dataInput.close();
		} catch (Exception e) {
			// Ignore every error
		} finally {
			dataInput = null;
		}
		try {
			outputStream.close();
		} catch (Exception e) {
			// Ignore every error
		} finally {
			outputStream = null;
		}
		try {
			inputStream.close();
		} catch (Exception e) {
			// Ignore every error
		} finally {
			inputStream = null;
		}
		if(socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				// Ignore every error
			} finally {
				socket = null;
			}
		}
		
		// Clearing this makes the next pass of run open a new socket.
		connected = false;
	}

	public final void stopThread() {
		// Unregister from EventBus
		EventBus.getInstance().unregister(this);

		// The loop ends the next time it checks running. Closing the socket makes a pending read
		// or send on it fail instead of waiting.
		running = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		connected = false;
	}

	private synchronized String evaluateScript(String script) {

		// Runs the script directly, bypassing the request queue.

		byte[] recieved;
		// Same CR-to-space conversion as sendRequest. It returns null when nothing came back or
		// the reply is empty, "null" or contains "disconnecting", and run treats any of these as a
		// failed probe.
		if ((recieved = protocol.sendScript(script, dataOutput, dataInput)) != null) {
			byte[] bytesFixed = new byte[recieved.length];
			int i = 0;
			for (int j = 0; j < recieved.length; j++) {
				if (recieved[j] != 0x0D) {
					bytesFixed[i] = recieved[j];
					i++;
				} else {
					bytesFixed[i] = ' ';
					i++;
				}
			}

			String stringed = new String(bytesFixed, StandardCharsets.UTF_8);
			if (stringed.isEmpty() || stringed.equalsIgnoreCase("null"))
				return null;
			else {
				if (stringed.contains("disconnecting")) {
					return null;
				} else {
					return stringed;
				}
			}
		}
		return null;

	}

	private synchronized void sendRequest(Pair<Integer, String> msg) {

		if (busy.get()) {
			// Throw back into queue
			processQueue();
			return;
		}

		try {
			// Set before the send so that requests queued by handleMessage during this reply only
			// wait in the list.
			busy.set(true);

			byte[] recieved;
			// A null reply means the link failed: streams are closed so run reconnects, and the
			// queue is not drained now.
			if ((recieved = protocol.sendScript(msg.getValue(), dataOutput, dataInput)) == null) {
				closeStreams();
				busy.set(false);
				return;

			}

			byte[] bytesFixed = new byte[recieved.length];
			int i = 0;
			for (int j = 0; j < recieved.length; j++) {
				// The scripts separate fields with String.fromCharCode(13), so each CR becomes a
				// space and the handlers can split on spaces. The output has the same length as
				// the input.
				if (recieved[j] != 0x0D) { // Carriage returns become spaces
					bytesFixed[i] = recieved[j];
					i++;
				} else {
					bytesFixed[i] = ' ';
					i++;
				}
			}

			String stringed = new String(bytesFixed, StandardCharsets.UTF_8);
			if (stringed.isEmpty() || stringed.equalsIgnoreCase("null")) {
				// No response

			} else {
				if (stringed.contains("disconnecting")) {
					// Photoshop is dropping the connection, so close it on our side too.
					if (reconnectAllowed.getAndSet(false)) {
						Logger.getInstance().info("Photoshop",
								"Trying to reconnect after connection error (password may be incorrect)...");
					}
					closeStreams();
					busy.set(false);
					return;
				}
				// Any normal reply re-arms the one-time reconnect log message.
				reconnectAllowed.set(true);
				handleMessage(stringed);
			}
		} catch (Exception e) {
			if (String.valueOf(e.getMessage()).contains("\"this.photoshopProtocol\" is null")) {
				// No stack trace for this one
			}else {
				Logger.getInstance().error("Photoshop",
						"Could not send action to Photoshop: " + e.getMessage());
				e.printStackTrace();
			}
		}
		busy.set(false);
		// Sends the next entry after the reply is handled. The queue therefore drains through
		// nested sendRequest and processQueue calls until it is empty or a send fails.
		processQueue();
	}

	private synchronized void queueRequest(int id, String script) {

		Pair<Integer, String> pr = null;

		if (pendingRequests.size() > 0) {
			for (Pair<Integer, String> p : pendingRequests) {
				// Compares unboxed int values, so any id matches its existing entry.
				if (p.getKey() == id) {
					pr = p;
					break;
				}
			}
		}

		if (pr == null) {
			pr = new Pair<Integer, String>(id,
					script);
			pendingRequests.add(pr);

			processQueue();
		} else {
			// The entry keeps its place in the queue; only its script is replaced, and no send is
			// started.
			pr.setValue(script);
			return;
		}
	}

	private synchronized void processQueue() {

		if (!busy.get() && pendingRequests.size() > 0) {
			// Removes the head before sending, so a failed send drops that request rather than
			// retrying it.
			sendRequest(pendingRequests.remove(0));
		}
	}

	/**
	 * Entry point for the manager's sendEvent, usually called from other threads. It is serialized
	 * with run's read through the shared monitor.
	 */
	public final void queueAction(int action, String data) {
		queueRequest(action, data);
	}

}
