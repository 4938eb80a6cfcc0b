package app.core.model;

/**
 * One name/value row of the settings window's data list, with an optional link.
 */
public final class DataItem {

    private final String name;

    private final String value;

    private final String link;

    public DataItem(String name, String value, String link) {
        this.name = name;
        this.value = value;
        this.link = link;
    }

    public final String getName() {
        return name;
    }

    public final String getKey() {
        return name;
    }

    public final String getValue() {
        return value;
    }

    public final String getLink() {
        return link;
    }
}
