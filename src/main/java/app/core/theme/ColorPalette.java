package app.core.theme;

import java.awt.Color;

/**
 * Background and accent colours of a category, from the one palette.
 */
public enum ColorPalette {
    DEFAULT;

    public Color background(int category) {
        return app.core.style.palette.ColorPalette.getPrimary(category);
    }

    public Color accent(int category) {
        return app.core.style.palette.ColorPalette.getSecondary(category);
    }
}
