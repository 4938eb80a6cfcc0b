package app.core.theme;

/**
 * The main window's look, as inline CSS.
 */
public final class Theme {

    private static final Theme instance = new Theme();

    public static Theme getInstance() {
        return instance;
    }

    public final String getStyle() {
        return "-fx-background-color: #2b2b2b; -fx-text-fill: #ffffff;";
    }
}
