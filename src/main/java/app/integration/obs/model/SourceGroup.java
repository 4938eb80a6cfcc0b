package app.integration.obs.model;

import app.integration.obs.client.SceneItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An OBS scene with its sources.
 */
public class SourceGroup extends SceneItem {

    final List<SourceInfo> sources = new ArrayList<>();

    public SourceGroup(String name) {
        super(name);
    }

    public final List<SourceInfo> getSources() {
        return sources;
    }

    /** The source of that name, or one that is not in OBS. */
    public final SourceInfo getSource(String name) {
        for (SourceInfo source : sources) {
            if (source.getName().equals(name)) {
                return source;
            }
        }
        return new SourceInfo(name, getName(), -1);
    }

    @Override
    public List<String> getSourceNames() {
        List<String> names = new ArrayList<>();
        for (SourceInfo source : sources) {
            names.add(source.getName());
        }
        return names;
    }
}
