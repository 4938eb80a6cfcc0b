package app.core.theme;

import app.core.style.palette.ColorPalette;

import java.awt.Color;

/**
 * Primary and secondary colours of a category, from the one palette.
 */
public final class ActionColors {

    public static ActionColors instance = new ActionColors();

    public final Color getPrimary(int category) {
        return ColorPalette.getPrimary(category);
    }

    public final Color getSecondary(int category) {
        return ColorPalette.getSecondary(category);
    }
}
