package app.obs.sources.catalog;

/**
 * An OBS source, by name.
 */
public final class ObsSource {

    private final String name;

    public ObsSource(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
