package app.integrations.nornetix.scenes;

import java.util.ArrayList;
import java.util.List;

/**
 * The scenes the NORNETIX app reports.
 */
public final class SceneCatalog {

    private static final SceneCatalog instance = new SceneCatalog();

    private final List<SceneItem> scenes = new ArrayList<>();

    public static SceneCatalog getInstance() {
        return instance;
    }

    public final List<SceneItem> getScenes() {
        return scenes;
    }
}
