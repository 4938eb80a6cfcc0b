package app.obs.sources.catalog;

/**
 * The OBS sources, by id.
 */
public final class SceneCatalog {

    private static final SceneCatalog instance = new SceneCatalog();

    public static SceneCatalog getInstance() {
        return instance;
    }

    /** The source of that id, or null. */
    public final ObsSource findSource(String sourceId) {
        return null;
    }
}
