package app.plugins.photoshop.brush;

/**
 * Photoshop brush size to the brush radius state.
 */
public final class BrushScale {

    private BrushScale() {
    }

    /** The radius of a brush of that size (its diameter), rounded up. */
    public static int toRadius(int size) {
        return (size + 1) / 2;
    }
}
