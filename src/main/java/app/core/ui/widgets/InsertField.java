/*
 * Single-line text field with a + button that inserts entries from a popup menu. Clicking the
 * button takes focus from the field, so the caret is recorded on every focus change, and the
 * insertion uses that stored position instead of the live caret. Each insertion and each setValue
 * call refits the field width. applyColors styles field and button as one rounded shape.
 */
package app.core.ui.widgets;

import app.core.menu.PopupMenu;
import app.util.Browser;
import app.util.SizeUtils;

import java.awt.MouseInfo;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

public final class InsertField extends HBox {

    /** The input. */
    private TextField input;

    /** The add button. */
    private Button addButton;

    /** The normal color. */
    private String normalColor = "#aa4466";

    /** The border color. */
    private String borderColor = "#aa6688";

    /** The caret position. */
    private int caretPosition = 0;

    /** Instantiates a new insert field. */
    public InsertField() {
        this.input = new TextField();
        this.addButton = new Button("+");

        setPrefHeight(26);
        setMaxHeight(26);
        setMinHeight(26);

        // For example, with a stored position of 12 and the text since cut to 5 characters, the
        // entry is inserted at index 5.
        this.addButton.setOnAction(
                (ev) -> {
                    // A new menu is built on each click and shown at the mouse pointer's screen
                    // position.
                    PopupMenu menu =
                            PopupMenu.create(
                                    (menuItem) -> {
                                        // Inserts at the stored position, not the live caret, or at
                                        // the end of a text since made shorter, then refits the width.
                                        this.input.insertText(
                                                Math.min(this.caretPosition, this.input.getLength()),
                                                menuItem.getInsertText());
                                        fitInputWidth();
                                    },
                                    true);
                    menu.show(
                            this.addButton.getScene().getWindow(),
                            MouseInfo.getPointerInfo().getLocation().x,
                            MouseInfo.getPointerInfo().getLocation().y);
                });

        // Suppresses the field's built-in context menu.
        this.input.addEventFilter(
                ContextMenuEvent.CONTEXT_MENU_REQUESTED,
                new EventHandler<ContextMenuEvent>() {

                    @Override
                    public void handle(final ContextMenuEvent e) {
                        e.consume();
                    }
                });

        // Fires both when focus is gained and when it is lost, so the stored value is the caret at
        // the moment the field lost focus, as when + is clicked.
        this.input.focusedProperty()
                .addListener(
                        new ChangeListener<Boolean>() {

                            @Override
                            public void changed(
                                    ObservableValue<? extends Boolean> observable,
                                    Boolean oldValue,
                                    Boolean newValue) {
                                InsertField.this.caretPosition =
                                        InsertField.this.input.getCaretPosition();
                            }
                        });
        getChildren().addAll(this.input, this.addButton);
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
        // Called after insertions and after setValue; text set directly through getInput is not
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

        // The field takes the left rounded corners and the button the right ones, with a line in
        // borderColor between them.
        this.input.setStyle(
                "-fx-background-color: "
                        + this.normalColor
                        + ";" + "-fx-background-radius: 10 0 0 10;"
                        + "-fx-border-width: 0px;"
                        + "-fx-text-fill: #ffffff;");
        this.addButton.setStyle(
                "-fx-background-color: "
                        + this.normalColor
                        + ";" + "\t-fx-pref-height: 26px;"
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
                        + "-fx-text-fill: #ffffff;");
        // The field is fixed at 27 px and the button at 26 px.
        SizeUtils.setFixedHeight(this.input, 27);
        SizeUtils.setFixedHeight(this.addButton, 26);
    }
}
