package app.core.theme.palette;

import app.core.style.palette.ColorPalette;

import java.awt.Color;

/**
 * Background and foreground (text fields and checkboxes) colours of a category, from the one
 * palette.
 */
public final class ColorScheme {

    private ColorScheme() {
    }

    public static Color getBackground(int category) {
        return ColorPalette.getPrimary(category);
    }

    public static Color getForeground(int category) {
        return ColorPalette.getSecondary(category);
    }
}
