package app.core.audio;

/**
 * A sound device; its name is also its id.
 */
public final class AudioSource {

    private final String name;

    public AudioSource(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
