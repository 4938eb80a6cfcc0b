/*
 * List cell that shows a data item's name beside its value as a hyperlink. Clicking opens the
 * item's link when it has one, and otherwise copies the value to the clipboard.
 */
package app.core.ui.widgets;

import app.core.model.DataItem;

import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;

public final class LinkListCell extends ListCell<DataItem> {

    /** The name label. */
    private Label nameLabel;

    /** The link button. */
    private Hyperlink linkButton;

    /** The content. */
    private HBox content;

    /** Instantiates a new link list cell. */
    public LinkListCell() {
        super();
        setPrefWidth(300.0);

        this.nameLabel = new Label();
        this.nameLabel.setPrefWidth(150.0);
        this.nameLabel.setMaxWidth(150.0);
        this.nameLabel.setMinWidth(150.0);
        this.nameLabel.setStyle("-fx-text-fill: #ffffff; height: 36px;");
        this.linkButton = new Hyperlink();
        this.linkButton.setStyle("-fx-text-fill: #ffffff; height: 36px;");
        this.linkButton.setWrapText(true);

        // One HBox is built per cell and reused for every item the cell shows; only its texts and
        // its action change.
        this.content = new HBox(this.nameLabel, this.linkButton);
        HBox.setMargin(this.nameLabel, new Insets(3, 0, 0, 0));
    }

    /* (non-Javadoc)
     * @see javafx.scene.control.Cell#updateItem(java.lang.Object, boolean)
     */
    @Override
    protected final void updateItem(DataItem item, boolean empty) {
        super.updateItem(item, empty);

        // Null or empty rows show no graphic; the labels keep their old texts but are not
        // displayed.
        if (item == null || empty) {
            setGraphic(null);
        } else {
            this.nameLabel.setText(item.getName());
            this.linkButton.setText(item.getValue());
            // The handler is replaced on every update, because cells are reused for different
            // items. A null or empty link falls back to copying the value.
            if (item.getLink() != null && !item.getLink().isEmpty()) {
                this.linkButton.setOnAction(new OpenLinkHandler(item));
            } else {
                this.linkButton.setOnAction(new CopyLinkHandler(item));
            }
            setGraphic(this.content);
        }
    }
}
