package app.integrations.nornetix.scenes;

import app.automation.rules.RuleEngine;
import app.core.data.ActionData;
import app.util.LineClient;
import app.core.utilities.Pref;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection to the NORNETIX app, which reports its scenes as "SCENES a|b|c" and its current
 * scene as "SCENE b". The scenes go into the SceneCatalog; a new current scene fires the NORNETIX
 * scene trigger with the variable scene.
 */
public final class NornetixClient extends LineClient {

    private static final NornetixClient instance = new NornetixClient();

    /** The current scene, null until the first report. */
    private String scene;

    private NornetixClient() {
        super("NORNETIX");
    }

    public static NornetixClient getInstance() {
        return instance;
    }

    @Override
    protected String host() {
        return Pref.getInstance().get("nornetix.host", "localhost");
    }

    @Override
    protected int port() {
        return Pref.getInstance().getInt("nornetix.port", 7450);
    }

    @Override
    protected void onLine(String line) {
        if (line.startsWith("SCENES ")) {
            List<SceneItem> scenes = new ArrayList<>();
            for (String name : line.substring(7).split("\\|")) {
                SceneItem item = new SceneItem();
                item.setName(name);
                scenes.add(item);
            }
            SceneCatalog.getInstance().getScenes().clear();
            SceneCatalog.getInstance().getScenes().addAll(scenes);
        } else if (line.startsWith("SCENE ")) {
            String name = line.substring(6);
            // The first report after the start is the scene NORNETIX is in, not a change.
            boolean changed = scene != null && !scene.equals(name);
            scene = name;
            if (changed) {
                RuleEngine.getInstance().fire("ON_NORNETIX_SCENE_CHANGE", new ActionData().put(ActionData.SCENE, name));
            }
        }
    }
}
