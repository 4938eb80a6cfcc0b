/*
 * Keeps the single Photoshop connection manager. When first created it loads the host and password
 * from Pref, registers six plugin states with their defaults, and starts a PhotoshopThread that
 * does all the socket work. Other code sends scripts to that thread's queue through sendEvent, and
 * reconnect replaces the thread after settings change. The static registerStates exposes four of
 * those states as dynamic text tokens, which resolve against the states registered here. The
 * thread reads the host and password back through getInstance, so both are set before it starts.
 */
package app.photoshop;

import app.core.dynamictext.DynamicTextBuilder;
import app.core.dynamictext.DynamicTextGroup;
import app.core.dynamictext.DynamicTextRegistry;
import app.core.dynamictext.StateValueResolver;
import app.core.states.State;
import app.core.states.StateFunction;
import app.core.states.StateManager;
import app.core.utilities.Pref;
import app.events.EventBus;
import app.frames.Messages;

import java.util.concurrent.atomic.AtomicBoolean;

public class PhotoshopManager {

	/**
	 * Volatile so the double-checked locking in getInstance cannot hand another thread a reference
	 * whose fields are not yet visible.
	 */
	private static volatile PhotoshopManager instance;

	private PhotoshopThread thread;

	private String password = "";

	private String host = "127.0.0.1";

	/**
	 * Starts from the saved configured flag. The communication thread sets it to true and saves
	 * the flag on its first successful connection.
	 */
	public AtomicBoolean setupDone = new AtomicBoolean(Pref.getInstance().isPhotoshopConfigured());

	public static PhotoshopManager getInstance() {
		if (PhotoshopManager.instance == null) {
			synchronized (PhotoshopManager.class) {
				if (PhotoshopManager.instance == null) {
					PhotoshopManager.instance = new PhotoshopManager();
				}
			}
		}
		return PhotoshopManager.instance;
	}

	private PhotoshopManager() {
		// Register with EventBus
		EventBus.getInstance().register(this);

		host = Pref.getInstance().getPhotoshopHost();
		// Set password from loaded variables
		password = Pref.getInstance().getPhotoshopPassword();

		// Setup plugin's internal states
		StateFunction function = new StateFunction("ps_current_tool",
				Messages.getString("Photoshop.state_current_selected_tool"));
		function.type = 1;
		function.pluginId = "Photoshop";
		StateManager.getInstance().registerState(function, "");

		function = new StateFunction("ps_brush_radius_value",
				Messages.getString("PhotoshopStates.current_brush_radius"));
		function.pluginId = "Photoshop";
		StateManager.getInstance().registerState(function, "1");

		function = new StateFunction("ps_brush_hardness_value",
				Messages.getString("PhotoshopStates.current_brush_hardness"));
		function.pluginId = "Photoshop";
		StateManager.getInstance().registerState(function, "100");

		function = new StateFunction("ps_current_layer_visibility",
				Messages.getString("PhotoshopStates.current_layer_visibility"));
		// These labels are the exact strings the thread writes when it parses the visibility field
		// of a layerInfo reply.
		function.setChoices("Visible", "Hidden");
		function.pluginId = "Photoshop";
		StateManager.getInstance().registerState(function, "Visible");

		function = new StateFunction("ps_current_layer_lockedstate",
				Messages.getString("PhotoshopStates.current_layer_locked_state"));
		// These labels are the exact strings the thread writes when it parses the locked field of
		// a layerInfo reply.
		function.setChoices("Locked", "Not Locked");
		function.pluginId = "Photoshop";
		StateManager.getInstance().registerState(function, "Not Locked");

		function = new StateFunction("ps_current_layer_name",
				Messages.getString("PhotoshopStates.current_layer_name"));
		function.type = 1;
		function.pluginId = "Photoshop";
		StateManager.getInstance().registerState(function, "");

		// Start up Photoshop communication thread
		thread = new PhotoshopThread();
		// The constructor only runs inside getInstance's synchronized block. If the new thread
		// calls getInstance while the instance is still null, it waits on the class lock, so it
		// goes on only after construction has finished and the instance is assigned.
		thread.start();
	}

	/**
	 * Stops the old thread before replacing it, so only one connection loop is left running. Host
	 * and password are reloaded before the new thread starts, as it reads them.
	 */
	public final void reconnect() {
		if (thread != null) {
			thread.stopThread();
		}
		host = Pref.getInstance().getPhotoshopHost();
		password = Pref.getInstance().getPhotoshopPassword();

		thread = new PhotoshopThread();
		thread.start();
	}

	/**
	 * Does nothing when no thread exists. The action number is the queue key, so a second call
	 * with the same number before the first is sent replaces the queued script instead of adding
	 * another entry.
	 */
	public final void sendEvent(int action, String data) {
		if (thread != null) {
			thread.queueAction(action, data);
		}
	}

	/**
	 * @return the password
	 */
	public final String getPassword() {
		return password;
	}

	/**
	 * @return the host
	 */
	public final String getHost() {
		return host;
	}

	/**
	 * Static and not tied to the instance. Each token is replaced by the current value of the
	 * state with the same id, and the tool token first maps the raw tool id to a display name
	 * through ToolNames.
	 */
	public static void registerStates() {

		final DynamicTextGroup photoshopGroup = new DynamicTextGroup(
				"Photoshop");

		photoshopGroup.add(
				new DynamicTextBuilder()
						.id("ps_current_tool")
						.name(Messages.getString("Photoshop.dynamic_text_current_tool"))
						.token("$ps_current_tool")
						.resolver((stateObject, line) -> {
							// If the state is missing or anything throws, including a failed
							// String cast, the line is returned unchanged.
							try {
								State internalState = 
										StateManager.getInstance().getState("ps_current_tool");
								if (internalState != null)
								{
									String currentTool =
											(String) internalState.getValue();
									
									return line.replace(stateObject.getToken(),
											ToolNames.getDisplayName(currentTool));
								}
							}
							catch (Exception e)
							{} // Fall-through
							return line;
						})
						.type(2)
						.choices(ToolNames.tools)
						.choiceSource(ToolNames.class)

						.validate()
						.build()
			);

		photoshopGroup.add(
				new DynamicTextBuilder()
						.id("ps_current_layer_name")
						.name(Messages.getString("PhotoshopStates.current_layer_name"))
						.token("$ps_current_layer_name")
						.resolver(
								new StateValueResolver("$ps_current_layer_name",
										"ps_current_layer_name"))
						.validate()
						.build()
						);


		photoshopGroup.add(
				new DynamicTextBuilder()
						.id("ps_brush_radius_value")
						.name(Messages.getString("PhotoshopStates.current_brush_radius"))
						.token("$ps_brush_radius_value")
						.resolver(
								new StateValueResolver("$ps_brush_radius_value",
										"ps_brush_radius_value"))
						.type(1)
						.validate()
						.build()
						);

		photoshopGroup.add(
				new DynamicTextBuilder()
						.id("ps_brush_hardness_value")
						.name(Messages.getString("PhotoshopStates.current_brush_hardness"))
						.token("$ps_brush_hardness_value")
						.resolver(
								new StateValueResolver("$ps_brush_hardness_value",
										"ps_brush_hardness_value"))
						.type(1)
						.validate()
						.build());

		DynamicTextRegistry.getInstance().register(photoshopGroup);

	}

	public static boolean isEnabled() {
		return Pref.getInstance().isPhotoshopConfigured();
	}

	/**
	 * Gives the same result as isEnabled.
	 */
	public static boolean hasPluginEnabled() {
		return PhotoshopManager.isEnabled();
	}

}
