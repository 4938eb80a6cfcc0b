package app.core.model;

/**
 * A selection of plugins by name, which the plugin tree shows; null selects all.
 */
public class Clip {

    public final String name;

    public Clip(String name) {
        this.name = name;
    }
}
