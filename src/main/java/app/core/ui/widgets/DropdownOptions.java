package app.core.ui.widgets;

/**
 * What a DropdownField offers: fixed values, or, where it has none, a callback that opens its own
 * picker.
 */
public interface DropdownOptions {

    void onOpen(DropdownField parent);

    default String[] getValues() {
        return new String[0];
    }
}
