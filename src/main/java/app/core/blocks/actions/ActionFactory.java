/*
 * Turns a rule block's JSON into a live action or trigger: create reads its KEY_TYPE, finds the
 * constructor registered for it in TYPES, makes a new instance and hands it the whole JSON through
 * load. TRIGGERS and ACTIONS map the starting JSON of each editor menu entry to its label, and
 * every KEY_TYPE they use has an entry in TYPES, so any menu choice can be created. The static
 * block fills all three maps once, when the class loads, and they are LinkedHashMaps, so menus
 * list entries in the order they are put. Failures are logged and come back as null, so callers
 * must check the result.
 */
package app.core.blocks.actions;

import app.action.visuals.ChangeButtonVisualsAction;
import app.core.logging.Logger;
import app.hue.brightness.HueSetBrightnessAction;
import app.logic.state.ui.CustomStateAction;
import app.nornetix.scene.OnNornetixSceneChange;
import app.obs.action.ObsSourceVisibilityAction;
import app.obs.action.ObsStreamingAction;
import app.twitch.event.TwitchBitsEvent;
import app.twitch.event.TwitchSubEvent;
import app.twitter.action.TwitterSetProfileNameAction;
import app.twitter.action.TwitterTweetAction;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes actions and triggers from their JSON, by its KEY_TYPE.
 */
public final class ActionFactory {

    /** The triggers the editor offers: the JSON each starts from, with its menu label. */
    public static final Map<String, String> TRIGGERS = new LinkedHashMap<>();

    /** The actions the editor offers: the JSON each starts from, with its menu label. */
    public static final Map<String, String> ACTIONS = new LinkedHashMap<>();

    /**
     * Maps each KEY_TYPE to a constructor; create calls it every time, so each created action is a
     * fresh object and no two rules share one.
     */
    private static final Map<String, Supplier<AbstractAction>> TYPES = new LinkedHashMap<>();

    static {
        // These three triggers share the type ON_STATE_AWARENESS_CHANGE and differ only in the
        // extra fields that are passed on to load; each JSON string is a different map key, so all
        // three stay listed.
        TRIGGERS.put("{\"KEY_TYPE\":\"ON_STATE_AWARENESS_CHANGE\",\"kICustom\":true}", "On state change");
        TRIGGERS.put("{\"KEY_TYPE\":\"ON_STATE_AWARENESS_CHANGE\",\"kPSC\":true}", "On plugin state change");
        TRIGGERS.put("{\"KEY_TYPE\":\"ON_STATE_AWARENESS_CHANGE\",\"KEY_STATE_ID\":\"(Windows Audio Source OUT) - \"}",
                "On sound device volume");
        TRIGGERS.put("{\"KEY_TYPE\":\"ON_TWITCH_BITS_EVENT\"}", "On Twitch bits");
        TRIGGERS.put("{\"KEY_TYPE\":\"ON_TWITCH_NEW_SUB_EVENT\"}", "On Twitch new sub");
        TRIGGERS.put("{\"KEY_TYPE\":\"ON_NORNETIX_SCENE_CHANGE\"}", "On NORNETIX scene change");
        ACTIONS.put("{\"KEY_TYPE\":\"CHANGE_BUTTON_VISUALS_ACTION\"}", "Change button visuals");
        ACTIONS.put("{\"KEY_TYPE\":\"KEY_TWITTER_TWEET\"}", "Twitter: tweet");
        ACTIONS.put("{\"KEY_TYPE\":\"KEY_TWITTER_SET_PROFILE_NAME\"}", "Twitter: set profile name");
        ACTIONS.put("{\"KEY_TYPE\":\"OBS_SOURCE_SELECTION_ACTION\"}", "OBS: source visibility");
        ACTIONS.put("{\"KEY_TYPE\":\"OBS_START_STREAMING_ACTION\"}", "OBS: start/stop streaming");
        ACTIONS.put("{\"KEY_TYPE\":\"HUE_LIGHT_SET_BRIGHTNESS_ACTION\"}", "Philips Hue: set brightness");
        // A type listed in TRIGGERS or ACTIONS but missing here would make create log it as
        // unknown and return null.
        TYPES.put("ON_STATE_AWARENESS_CHANGE", CustomStateAction::new);
        TYPES.put("ON_TWITCH_BITS_EVENT", TwitchBitsEvent::new);
        TYPES.put("ON_TWITCH_NEW_SUB_EVENT", TwitchSubEvent::new);
        TYPES.put("ON_NORNETIX_SCENE_CHANGE", OnNornetixSceneChange::new);
        TYPES.put("CHANGE_BUTTON_VISUALS_ACTION", ChangeButtonVisualsAction::new);
        TYPES.put("KEY_TWITTER_TWEET", TwitterTweetAction::new);
        TYPES.put("KEY_TWITTER_SET_PROFILE_NAME", TwitterSetProfileNameAction::new);
        TYPES.put("OBS_SOURCE_SELECTION_ACTION", ObsSourceVisibilityAction::new);
        TYPES.put("OBS_START_STREAMING_ACTION", ObsStreamingAction::new);
        TYPES.put("HUE_LIGHT_SET_BRIGHTNESS_ACTION", HueSetBrightnessAction::new);
    }

    private ActionFactory() {
    }

    /** The action the JSON describes, or null (logged) when it cannot be placed. */
    public static AbstractAction create(String json) {
        try {
            // optString gives "" when KEY_TYPE is absent, so "{}" ends in the unknown-type branch
            // and logs "Unknown action type []"; text that is not JSON makes the JSONObject
            // constructor throw instead.
            String type = new JSONObject(json).optString("KEY_TYPE");
            Supplier<AbstractAction> maker = TYPES.get(type);
            if (maker == null) {
                Logger.getInstance().error("Actions", "Unknown action type [" + type + "] in " + json);
                return null;
            }
            AbstractAction action = maker.get();
            // load gets the full JSON, KEY_TYPE included; a JSONException thrown here is caught
            // below as well, while other exceptions reach the caller.
            action.load(json);
            return action;
        } catch (JSONException e) {
            Logger.getInstance().error("Actions", "Cannot read action " + json + ": " + e.getMessage());
            return null;
        }
    }
}
