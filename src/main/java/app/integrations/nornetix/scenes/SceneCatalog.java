/*
 * Keeps a single shared list of NORNETIX scenes, which NornetixClient clears and refills on each
 * report.
 */
package app.integrations.nornetix.scenes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The scenes the NORNETIX app reports (filled by NornetixClient).
 */
public final class SceneCatalog {

    private static final SceneCatalog instance = new SceneCatalog();

    /**
     * Copy-on-write lets readers iterate while the list is being refilled.
     */
    private final List<SceneItem> scenes = new CopyOnWriteArrayList<>();

    public static SceneCatalog getInstance() {
        return instance;
    }

    public final List<SceneItem> getScenes() {
        return scenes;
    }
}
