package app.core.dynamictext;

import java.util.List;

/**
 * A text token ($id) that resolves to a live value, such as a state's value.
 */
public final class DynamicText {

    final String id;
    final String name;
    final String token;
    final DynamicTextResolver resolver;
    final int type;
    final List<String> choices;

    DynamicText(DynamicTextBuilder builder) {
        id = builder.id;
        name = builder.name;
        token = builder.token;
        resolver = builder.resolver;
        type = builder.type;
        choices = builder.choices;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getToken() {
        return token;
    }

    /** The line with this token replaced by its value. */
    public final String resolve(String line) {
        return resolver.resolve(this, line);
    }
}
