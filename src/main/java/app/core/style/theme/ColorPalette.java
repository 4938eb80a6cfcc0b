package app.core.style.theme;

import java.awt.Color;

/**
 * Main and cell colours of a category, from the one palette.
 */
public final class ColorPalette {

    private ColorPalette() {
    }

    public static Color getMainColor(int category) {
        return app.core.style.palette.ColorPalette.getPrimary(category);
    }

    public static Color getCellColor(int category) {
        return app.core.style.palette.ColorPalette.getSecondary(category);
    }
}
