package app.integration.obs.client;

import java.util.ArrayList;
import java.util.List;

/**
 * An OBS scene and the names of its sources.
 */
public class SceneItem {

    private final String name;

    public SceneItem(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public List<String> getSourceNames() {
        return new ArrayList<>();
    }
}
