/*
 * Opens an IconPackFrame for choosing an icon from a pack, giving it the visuals frame; the new
 * frame is shown at once.
 */
package app.action.visuals;

import app.frames.IconPackFrame;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class IconPackHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    IconPackHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {

        IconPackFrame iconPackFrame = new IconPackFrame(frame);
        iconPackFrame.show();
    }
}
