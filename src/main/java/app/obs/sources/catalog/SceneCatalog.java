package app.obs.sources.catalog;

import app.integration.obs.client.ObsConnection;
import app.integration.obs.model.SourceGroup;
import app.integration.obs.model.SourceInfo;

/**
 * The OBS sources, by id, as the OBS connection knows them.
 */
public final class SceneCatalog {

    private static final SceneCatalog instance = new SceneCatalog();

    public static SceneCatalog getInstance() {
        return instance;
    }

    /** The source of that id, or null. */
    public final ObsSource findSource(String sourceId) {
        for (SourceGroup scene : ObsConnection.getInstance().getScenes()) {
            for (SourceInfo source : scene.getSources()) {
                if (source.getId().equals(sourceId)) {
                    return new ObsSource(source.getName());
                }
            }
        }
        return null;
    }
}
