package app.core.dynamictext;

import java.util.List;

/**
 * Builds a DynamicText. Type 0 is text, 1 a number, 2 one of a list of choices.
 */
public final class DynamicTextBuilder {

    String id;
    String name;
    String token;
    DynamicTextResolver resolver;

    public final DynamicTextBuilder id(String id) {
        this.id = id;
        return this;
    }

    public final DynamicTextBuilder name(String name) {
        this.name = name;
        return this;
    }

    public final DynamicTextBuilder token(String token) {
        this.token = token;
        return this;
    }

    public final DynamicTextBuilder resolver(DynamicTextResolver resolver) {
        this.resolver = resolver;
        return this;
    }

    /** Type, choices and choice source are not kept: the menu offers every text as plain text. */
    public final DynamicTextBuilder type(int type) {
        return this;
    }

    public final DynamicTextBuilder choices(List<String> choices) {
        return this;
    }

    public final DynamicTextBuilder choiceSource(Class<?> choiceSource) {
        return this;
    }

    /** Throws IllegalStateException when the id, token or resolver is missing. */
    public final DynamicTextBuilder validate() {
        if (id == null || token == null || resolver == null) {
            throw new IllegalStateException("Dynamic text needs an id, a token and a resolver: " + id);
        }
        return this;
    }

    public final DynamicText build() {
        return new DynamicText(this);
    }
}
