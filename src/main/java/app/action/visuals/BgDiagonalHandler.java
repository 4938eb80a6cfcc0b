/*
 * Handles a click on the diagonal background-direction button. It restyles the three direction
 * buttons so that only diagonal carries its selected class, and it sets the frame's bgDirection to
 * 3 for saveToAction to store.
 */
package app.action.visuals;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class BgDiagonalHandler implements EventHandler<ActionEvent> {
    private ButtonVisualsFrame frame;

    BgDiagonalHandler(ButtonVisualsFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(ActionEvent event) {

            // Each button first loses every copy of both its plain and its selected class, then
            // gets exactly one back. Repeated clicks therefore leave one class per button, and no
            // guard on bgDirection is needed.
            frame.bgDirVerticalButton.getStyleClass().removeAll("btnBgDirectionVertical", "btnBgDirectionVerticalSelected");
            frame.bgDirVerticalButton.getStyleClass().add("btnBgDirectionVertical");
            frame.bgDirHorizontalButton.getStyleClass().removeAll("btnBgDirectionHorizontal", "btnBgDirectionHorizontalSelected");
            frame.bgDirHorizontalButton.getStyleClass().add("btnBgDirectionHorizontal");
            frame.bgDirDiagonalButton.getStyleClass().removeAll("btnBgDirectionDiagonal", "btnBgDirectionDiagonalSelected");
            frame.bgDirDiagonalButton.getStyleClass().add("btnBgDirectionDiagonalSelected");
            frame.bgDirection = 3;



    }
}
