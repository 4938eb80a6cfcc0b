package app.core.style.palette;

import java.awt.Color;

/**
 * The one palette: a (primary, secondary) colour pair per action category. The primary colour is
 * the block background, the secondary one its cells and inputs. Categories: 0 triggers and states,
 * 7 button visuals, 8 Twitter, 9 OBS, 12 Philips Hue.
 */
public final class ColorPalette {

    private static final Color[][] TABLE = {
        {new Color(0x3f51b5), new Color(0x5c6bc0)},
        {new Color(0x00897b), new Color(0x26a69a)},
        {new Color(0x6d4c41), new Color(0x8d6e63)},
        {new Color(0x546e7a), new Color(0x78909c)},
        {new Color(0x7cb342), new Color(0x9ccc65)},
        {new Color(0xc0ca33), new Color(0xd4e157)},
        {new Color(0xf4511e), new Color(0xff7043)},
        {new Color(0x8e24aa), new Color(0xab47bc)},
        {new Color(0x1da1f2), new Color(0x4fb6f5)},
        {new Color(0x37474f), new Color(0x607d8b)},
        {new Color(0xd81b60), new Color(0xec407a)},
        {new Color(0x5e35b1), new Color(0x7e57c2)},
        {new Color(0xef6c00), new Color(0xffa726)},
    };

    private ColorPalette() {
    }

    /** Categories outside the table use category 0. */
    public static Color getPrimary(int category) {
        return pair(category)[0];
    }

    public static Color getSecondary(int category) {
        return pair(category)[1];
    }

    private static Color[] pair(int category) {
        return category >= 0 && category < TABLE.length ? TABLE[category] : TABLE[0];
    }
}
