package app.core.theme.palette;

import java.awt.Color;

/**
 * Start (row background) and end (inner controls) colours of a category, from the one palette.
 */
public final class ColorPalette {

    private ColorPalette() {
    }

    public static Color startColor(int category) {
        return app.core.style.palette.ColorPalette.getPrimary(category);
    }

    public static Color endColor(int category) {
        return app.core.style.palette.ColorPalette.getSecondary(category);
    }
}
