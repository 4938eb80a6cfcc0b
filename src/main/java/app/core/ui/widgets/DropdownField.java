/*
 * Read-only text field with an arrow button for picking a value from a list. On each arrow click,
 * options without values open their own picker. Otherwise a new context menu is filled with one
 * item per value. Choosing an item calls setValue, which sets the text and refits the field's
 * width. applyColors styles field and button as one rounded shape, with a border between them.
 */
package app.core.ui.widgets;

import app.util.Browser;
import app.util.SizeUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

public final class DropdownField extends HBox {

    /** The input. */
    private TextField input;

    /** The arrow button. */
    private Button arrowButton;

    /** The normal color. */
    private String normalColor = "#aa4466";

    /** The border color. */
    private String borderColor = "#aa6688";

    /**
     * Instantiates a new dropdown field.
     *
     * @param items items
     */
    public DropdownField(DropdownOptions items) {
        this.input = new TextField();
        this.arrowButton = new Button("");

        setPrefHeight(26);
        setMaxHeight(26);
        setMinHeight(26);

        this.arrowButton.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent ev) {
                        // Without values the options open their own picker.
                        if (items.getValues().length == 0) {
                            items.onOpen(DropdownField.this);
                            return;
                        }
                        // A new menu is built on every click, so changes to the option values show
                        // up the next time the menu opens.
                        ContextMenu popupMenu = new ContextMenu();
                        // One shared handler serves every item and reads the chosen text from the
                        // item that fired the event.
                        EventHandler<ActionEvent> eventHandler =
                                new EventHandler<ActionEvent>() {
                                    @Override
                                    public void handle(final ActionEvent e) {
                                        setValue(
                                                ((MenuItem) e.getSource()).getText());
                                    }
                                };
                        for (int i = 0; i < items.getValues().length; i++) {
                            MenuItem item = new MenuItem(items.getValues()[i]);
                            item.setOnAction(eventHandler);
                            popupMenu.getItems().add(item);
                        }
                        // The menu is shown below the arrow button and shifted left by the input's
                        // preferred width, so it starts under the text field; the cast drops any
                        // fraction.
                        popupMenu.show(
                                DropdownField.this.arrowButton,
                                Side.BOTTOM,
                                (int) -input.prefWidthProperty().get(),
                                0);
                    }
                });

        // Suppresses the text field's built-in context menu.
        this.input.addEventFilter(
                ContextMenuEvent.CONTEXT_MENU_REQUESTED,
                new EventHandler<ContextMenuEvent>() {

                    @Override
                    public void handle(final ContextMenuEvent e) {
                        e.consume();
                    }
                });
        // With editing turned off, the text changes only through the menu or through setValue.
        this.input.setEditable(false);

        getChildren().addAll(this.input, this.arrowButton);
    }

    /**
     * Gets the input.
     *
     * @return the input
     */
    public final TextField getInput() {
        return this.input;
    }

    /** Fit input width. */
    public final void fitInputWidth() {
        // setValue calls this after each text change; text set directly through getInput is not
        // refit unless this is called.
        Browser.fitTextFieldWidth(this.input, 80);
    }

    /**
     * Sets the value.
     *
     * @param content content
     */
    public final void setValue(String content) {
        this.input.setText(content);
        fitInputWidth();
    }

    /**
     * Apply colors.
     *
     * @param normalColor normal color
     * @param borderColor border color
     */
    public final void applyColors(String normalColor, String borderColor) {
        this.normalColor = normalColor;
        this.borderColor = borderColor;

        // The field takes the left rounded corners and the button the right ones, so together they
        // read as one shape.
        this.input.setStyle(
                "-fx-background-color: "
                        + this.normalColor
                        + ";" + "-fx-background-radius: 10 0 0 10;"
                        + "-fx-border-width: 0px;"
                        + "-fx-text-fill: #ffffff;");
        // The arrow is a 16 px background image, centred on the button with its empty label and
        // loaded from a relative resources path.
        this.arrowButton.setStyle(
                "-fx-background-color: "
                        + this.normalColor
                        + ";"
                        + "\t-fx-pref-height: 26px;"
                        + "\t-fx-min-height: 26px;"
                        + "\t-fx-max-height: 26px;"
                        + "\t-fx-pref-width: 26px;"
                        + "-fx-font-size: 16;"
                        + "-fx-padding: 0 0 0 0;"
                        + "-fx-border-width: 0px 0px 0px 1px;"
                        + "-fx-border-color: white white white "
                        + this.borderColor
                        + ";-fx-border-style: hidden hidden hidden solid;"
                        + "-fx-background-radius: 0 10 10 0;"
                        + "-fx-text-fill: #ffffff;"
                        + "-fx-background-image: url('resources/dropdownarrow.png');"
                        + "-fx-background-size: 16px 16px;"
                        + "-fx-background-repeat: no-repeat;"
                        + "-fx-background-position: center;");
        // The field is fixed at 27 px and the button at 26 px.
        SizeUtils.setFixedHeight(this.input, 27);
        SizeUtils.setFixedHeight(this.arrowButton, 26);
    }
}
