/*
 * Holds a named, ordered list of dynamic texts: add appends and returns the group for chaining,
 * and getItems returns the live list, so a caller's changes show up in the group.
 */
package app.core.dynamictext;

import java.util.ArrayList;
import java.util.List;

/**
 * The dynamic texts of one source, such as Photoshop.
 */
public final class DynamicTextGroup {

    private final String name;

    private final List<DynamicText> items = new ArrayList<>();

    public DynamicTextGroup(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final DynamicTextGroup add(DynamicText item) {
        items.add(item);
        return this;
    }

    public final List<DynamicText> getItems() {
        return items;
    }
}
