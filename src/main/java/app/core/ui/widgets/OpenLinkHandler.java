/*
 * Click handler that opens the data item's link through Browser.openUrl.
 */
package app.core.ui.widgets;

import app.core.model.DataItem;
import app.util.Browser;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class OpenLinkHandler implements EventHandler<ActionEvent> {

    private final DataItem item;

    OpenLinkHandler(DataItem item) {
        this.item = item;
    }

    @Override
    public final void handle(ActionEvent event) {
        Browser.openUrl(this.item.getLink());
    }

}
