package app.core.theme;

/**
 * Styles of shared controls, as inline CSS.
 */
public final class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();

    public static ThemeManager getInstance() {
        return instance;
    }

    /** The look of context menus. */
    public final String getMenuStyle() {
        return "-fx-background-color: #3c3f41; -fx-text-fill: #ffffff;";
    }
}
