/*
 * Opens a popup of text options at the pointer when the + button is clicked. The listener created
 * for each click appends the chosen option's text to the title field.
 */
package app.action.visuals;

import app.core.menu.PopupMenu;

import java.awt.MouseInfo;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class InsertTextButtonHandler implements EventHandler<ActionEvent> {

    ButtonVisualsFrame frame;
        InsertTextButtonHandler(ButtonVisualsFrame frame) {
            this.frame =frame;
        }

        @Override
        public final void handle(ActionEvent event) {

            // The listener receives this handler so it can reach frame.labelText through it.
            InsertTextOptionListener listener = new InsertTextOptionListener(this);
            // The popup belongs to the window holding insertTextButton.
            PopupMenu.create(listener, true).show(frame.insertTextButton.getScene().getWindow(),  MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);

        }
    }
