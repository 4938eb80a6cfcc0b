package app.core.options;

/**
 * A text that can be inserted, with its category.
 */
public final class Option {

    private final String text;

    private final String category;

    public Option(String text, String category) {
        this.text = text;
        this.category = category;
    }

    /** The text to insert. */
    public final String getText() {
        return text;
    }

    public final String getInsertText() {
        return getText();
    }

    public final String getCategory() {
        return category;
    }
}
