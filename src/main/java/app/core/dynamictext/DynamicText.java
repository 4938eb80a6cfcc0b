package app.core.dynamictext;

/**
 * A text token ($id) that resolves to a live value, such as a state's value.
 */
public final class DynamicText {

    final String name;
    final String token;
    final DynamicTextResolver resolver;

    DynamicText(DynamicTextBuilder builder) {
        name = builder.name;
        token = builder.token;
        resolver = builder.resolver;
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
