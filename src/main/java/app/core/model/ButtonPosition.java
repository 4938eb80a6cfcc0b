package app.core.model;

/**
 * A device button: its column x and row y.
 */
public final class ButtonPosition {

    public static final ButtonPosition DEFAULT = new ButtonPosition(0, 0);

    public final int x;

    public final int y;

    public ButtonPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
