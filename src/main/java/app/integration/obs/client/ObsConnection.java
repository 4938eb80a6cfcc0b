package app.integration.obs.client;

import app.integration.obs.model.SourceGroup;
import app.integration.obs.model.SourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection to OBS.
 */
public final class ObsConnection {

    private static final ObsConnection instance = new ObsConnection();

    private final List<SourceGroup> scenes = new ArrayList<>();

    public static ObsConnection getInstance() {
        return instance;
    }

    public final boolean isNewProtocol() {
        return true;
    }

    public final SourceGroup getScene(String sceneName) {
        for (SourceGroup scene : scenes) {
            if (scene.getName().equals(sceneName)) {
                return scene;
            }
        }
        return new SourceGroup(sceneName);
    }

    public final SourceInfo getLegacySource(String sourceName) {
        return new SourceInfo(sourceName);
    }

    public final List<String> getSceneNames() {
        List<String> names = new ArrayList<>();
        for (SourceGroup scene : scenes) {
            names.add(scene.getName());
        }
        return names;
    }

    public final List<SourceGroup> getScenes() {
        return scenes;
    }

    public final void startStreaming() {
    }

    public final void stopStreaming() {
    }
}
