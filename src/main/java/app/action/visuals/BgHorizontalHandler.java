/*
 * Handles a click on the horizontal background-direction button. It restyles the three direction
 * buttons so that only horizontal carries its selected class, and it sets the frame's bgDirection
 * to 2 for saveToAction to store.
 */
package app.action.visuals;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class BgHorizontalHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    BgHorizontalHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {

            // removeAll drops every copy of both class names before one is added back. Clicking
            // any number of times still leaves each button with exactly one of its two classes.
            frame.bgDirVerticalButton.getStyleClass().removeAll("btnBgDirectionVertical", "btnBgDirectionVerticalSelected");
            frame.bgDirVerticalButton.getStyleClass().add("btnBgDirectionVertical");
            frame.bgDirHorizontalButton.getStyleClass().removeAll("btnBgDirectionHorizontal", "btnBgDirectionHorizontalSelected");
            frame.bgDirHorizontalButton.getStyleClass().add("btnBgDirectionHorizontalSelected");
            frame.bgDirDiagonalButton.getStyleClass().removeAll("btnBgDirectionDiagonal", "btnBgDirectionDiagonalSelected");
            frame.bgDirDiagonalButton.getStyleClass().add("btnBgDirectionDiagonal");
            frame.bgDirection = 2;

    }
}
