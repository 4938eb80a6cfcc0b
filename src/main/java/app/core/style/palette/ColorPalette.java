package app.core.style.palette;

import java.awt.Color;

/**
 * The one palette: a (primary, secondary) colour pair per action category. The primary colour is
 * the block background, the secondary one its cells and inputs. Categories: 0 triggers and states,
 * 7 button visuals, 8 Twitter, 9 OBS, 12 Philips Hue.
 */
public final class ColorPalette {

    private static final Color[] TRIGGERS = {new Color(0x3f51b5), new Color(0x5c6bc0)};

    private static final Color[] VISUALS = {new Color(0x8e24aa), new Color(0xab47bc)};

    private static final Color[] TWITTER = {new Color(0x1da1f2), new Color(0x4fb6f5)};

    private static final Color[] OBS = {new Color(0x37474f), new Color(0x607d8b)};

    private static final Color[] HUE = {new Color(0xef6c00), new Color(0xffa726)};

    private ColorPalette() {
    }

    /** Other categories use category 0. */
    public static Color getPrimary(int category) {
        return pair(category)[0];
    }

    public static Color getSecondary(int category) {
        return pair(category)[1];
    }

    private static Color[] pair(int category) {
        switch (category) {
            case 7:
                return VISUALS;
            case 8:
                return TWITTER;
            case 9:
                return OBS;
            case 12:
                return HUE;
            default:
                return TRIGGERS;
        }
    }
}
