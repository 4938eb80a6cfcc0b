package app.obs.sources.catalog;

/**
 * An OBS source, by id and name.
 */
public final class ObsSource {

    private final String id;

    private final String name;

    public ObsSource(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }
}
