package app.core.options;

/**
 * A text that can be inserted: its label, the text it inserts and its category.
 */
public final class Option {

    private final String text;

    private final String insertText;

    private final String category;

    public Option(String text, String insertText, String category) {
        this.text = text;
        this.insertText = insertText;
        this.category = category;
    }

    public final String getText() {
        return text;
    }

    public final String getInsertText() {
        return insertText;
    }

    public final String getCategory() {
        return category;
    }
}
