package app.core.dynamictext;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered dynamic text groups.
 */
public final class DynamicTextRegistry {

    private static final DynamicTextRegistry instance = new DynamicTextRegistry();

    private final List<DynamicTextGroup> groups = new ArrayList<>();

    public static DynamicTextRegistry getInstance() {
        return instance;
    }

    /** A group of the same name replaces the earlier one. */
    public final synchronized void register(DynamicTextGroup group) {
        groups.removeIf(g -> g.getName().equals(group.getName()));
        groups.add(group);
    }

    public final synchronized List<DynamicTextGroup> getGroups() {
        return new ArrayList<>(groups);
    }

    /** The line with every registered token replaced. */
    public final synchronized String resolve(String line) {
        for (DynamicTextGroup group : groups) {
            for (DynamicText item : group.getItems()) {
                if (line.contains(item.getToken())) {
                    line = item.resolve(line);
                }
            }
        }
        return line;
    }
}
