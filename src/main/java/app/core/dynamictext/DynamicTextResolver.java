package app.core.dynamictext;

/**
 * Replaces a dynamic text's token in a line by its value, or returns the line unchanged.
 */
public interface DynamicTextResolver {

    String resolve(DynamicText item, String line);
}
