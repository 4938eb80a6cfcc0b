package app.frames;

import app.action.visuals.ButtonVisualsFrame;

import javafx.stage.Stage;

/**
 * The icon packs of the data folder, to pick an icon from.
 */
public class IconPackFrame extends Stage {

    private final ButtonVisualsFrame frame;

    public IconPackFrame(ButtonVisualsFrame frame) {
        this.frame = frame;
    }
}
