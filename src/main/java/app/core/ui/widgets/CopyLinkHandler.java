/*
 * Click handler that copies a data item's value, not its link, to the system clipboard as plain
 * text through AWT.
 */
package app.core.ui.widgets;

import app.core.model.DataItem;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CopyLinkHandler implements EventHandler<ActionEvent> {

    private final DataItem item;

    CopyLinkHandler(DataItem item) {
        this.item = item;
    }

    @Override
    public final void handle(ActionEvent event) {
        String text = this.item.getValue();

        StringSelection selection = new StringSelection(text);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The same StringSelection is passed as both the contents and the clipboard owner.
        clipboard.setContents(selection, selection);
    }

}
