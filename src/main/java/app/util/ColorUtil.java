package app.util;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

/**
 * Colour conversions for JavaFX CSS, and the list of copied colours that the colour pickers'
 * menus paste from.
 */
public final class ColorUtil {

    private static final List<Color> copiedColors = new ArrayList<>();

    private ColorUtil() {
    }

    /** CSS colour with alpha, for example rgba(255,0,0,0.5). */
    public static String toHex(java.awt.Color c) {
        return "rgba(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha() / 255.0 + ")";
    }

    public static String toCss(java.awt.Color c) {
        return toHex(c);
    }

    public static void copyColor(Color c) {
        rememberColor(c);
    }

    /** Remembers a colour for pasting, most recent first, once each. */
    public static void rememberColor(Color c) {
        copiedColors.remove(c);
        copiedColors.add(0, c);
    }

    public static List<Color> getCopiedColors() {
        return copiedColors;
    }

    /** CSS colour #rrggbb. */
    public static String toWebString(Color c) {
        return String.format("#%02x%02x%02x", Math.round(c.getRed() * 255), Math.round(c.getGreen() * 255),
                Math.round(c.getBlue() * 255));
    }

    /** The colour as a packed ARGB int, as the device commands carry it. */
    public static int toArgb(Color c) {
        return new java.awt.Color((float) c.getRed(), (float) c.getGreen(), (float) c.getBlue(), (float) c.getOpacity()).getRGB();
    }

    public static Color toFxColor(java.awt.Color c) {
        return Color.rgb(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 255.0);
    }
}
