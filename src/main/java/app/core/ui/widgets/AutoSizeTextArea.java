/*
 * Inline text area with a + button, sized to fit its text. The button opens a popup menu, and the
 * chosen entry is inserted at the caret. Every insertion, and every setValue call, refits width
 * and height through fitToContent. applyColors picks the font, so setMonospace must be called
 * before it to get the monospaced font, and before a click on + for the menu to be filtered. The
 * area's built-in context menu is suppressed.
 */
package app.core.ui.widgets;

import app.core.menu.PopupMenu;
import app.util.SizeUtils;

import java.awt.MouseInfo;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public final class AutoSizeTextArea extends HBox {

    /** The input. */
    TextArea input;

    /** The add button. */
    Button addButton;

    /** The normal color. */
    private String normalColor = "#aa4466";

    /** The border color. */
    private String borderColor = "#aa6688";

    /** The height. */
    private double height = 36.0;

    /** The monospace. */
    private boolean monospace = false;

    /** The auto resize. */
    boolean autoResize = true;

    /** Instantiates a new auto size text area. */
    public AutoSizeTextArea() {
        this.input = new TextArea();
        this.addButton = new Button("+");

        // Each + click builds a new menu. Its callback inserts the chosen entry's text at the
        // current caret, then refits the size.
        this.addButton.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent ev) {
                        PopupMenu menu =
                                PopupMenu.create(
                                        (menuItem) -> {
                                            AutoSizeTextArea.this.input.insertText(
                                                    AutoSizeTextArea.this
                                                            .input
                                                            .getCaretPosition(),
                                                    menuItem.getInsertText());
                                            fitToContent();
                                        },
                                        true);
                        // When setMonospace has been called, the menu is given the CODE category
                        // filter.
                        if (AutoSizeTextArea.this.monospace) {
                            menu.setCategoriesFilter(new String[] {"CODE"}, true);
                        }
                        // The menu opens at the mouse pointer's screen position, read through AWT
                        // MouseInfo.
                        menu.show(
                                AutoSizeTextArea.this.addButton.getScene().getWindow(),
                                MouseInfo.getPointerInfo().getLocation().x,
                                MouseInfo.getPointerInfo().getLocation().y);
                    }
                });

        // Consuming context-menu requests in an event filter keeps the text area's built-in
        // context menu from showing.
        this.input.addEventFilter(
                ContextMenuEvent.CONTEXT_MENU_REQUESTED,
                new EventHandler<ContextMenuEvent>() {

                    @Override
                    public void handle(final ContextMenuEvent e) {
                        e.consume();
                    }
                });

        getChildren().addAll(this.input, this.addButton);

        // Sizes the area once, before any text or colors are set.
        fitToContent();
    }

    /**
     * Instantiates a new auto size text area.
     *
     * @param notAutoResize not auto resize
     */
    public AutoSizeTextArea(byte notAutoResize) {
        this.input = new TextArea();
        this.addButton = new Button("+");
        // Apart from clearing autoResize, this constructor sets up the same as the no-argument
        // one. Only the choice of overload matters; the byte's value is never read.
        this.autoResize = false;

        this.addButton.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent ev) {
                        PopupMenu menu =
                                PopupMenu.create(
                                        (menuItem) -> {
                                            AutoSizeTextArea.this.input.insertText(
                                                    AutoSizeTextArea.this
                                                            .input
                                                            .getCaretPosition(),
                                                    menuItem.getInsertText());
                                            fitToContent();
                                        },
                                        true);
                        if (AutoSizeTextArea.this.monospace) {
                            menu.setCategoriesFilter(new String[] {"CODE"}, true);
                        }
                        menu.show(
                                AutoSizeTextArea.this.addButton.getScene().getWindow(),
                                MouseInfo.getPointerInfo().getLocation().x,
                                MouseInfo.getPointerInfo().getLocation().y);
                    }
                });

        this.input.addEventFilter(
                ContextMenuEvent.CONTEXT_MENU_REQUESTED,
                new EventHandler<ContextMenuEvent>() {

                    @Override
                    public void handle(final ContextMenuEvent e) {
                        e.consume();
                    }
                });

        getChildren().addAll(this.input, this.addButton);

        fitToContent();
    }

    /**
     * Gets the input.
     *
     * @return the input
     */
    public final TextArea getInput() {
        return this.input;
    }

    /** Fit to content. */
    public final void fitToContent() {
        // determine text size
        // count lines
        // set text width/height
        Text text = new Text(this.input.getText());
        // The measuring Text gets the area's font, so its bounds match the text the area renders.
        text.setFont(this.input.getFont());

        // Width is the text's own width, plus left and right padding, plus a fixed 50. For
        // example, text 120 wide with 5 px of padding on each side gives 180.
        double width =
                text.getLayoutBounds().getWidth()
                        + this.input.getPadding().getLeft()
                        + this.input.getPadding().getRight()
                        + 50.0;

        // The cast truncates the fraction, so 180.7 becomes 180.
        SizeUtils.setFixedWidth(this.input, (int) width);

        // Lines are split on CRLF, CR or LF. String.split drops trailing empty parts, so "a\n"
        // counts as one line, and an empty text also counts as one.
        int lines = this.input.getText().split("\r\n|\r|\n").length;
        this.height =
                text.getLayoutBounds().getHeight()
                        + this.input.getPadding().getTop()
                        + this.input.getPadding().getBottom()
                        + (1.0 * lines)
                        + 10.0;
        // Floors the height at 27, so a short text never shrinks the area below that.
        if (this.height < 27.0) {
            this.height = 27.0;
        }

        SizeUtils.setFixedHeight(this.input, (int) this.height);
        // The whole row gets the same fixed height as the text area.
        SizeUtils.setFixedHeight(this, (int) this.height);
        this.input.positionCaret(this.input.getCaretPosition());
    }

    /**
     * Sets the value.
     *
     * @param content content
     */
    public final void setValue(String content) {
        this.input.setText(content);
        // Refits after the text is replaced, because setText alone does not change the fixed size.
        fitToContent();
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

        this.input.getStyleClass().add("InlineTextarea");
        // The font chosen here depends on setMonospace having been called before this method.
        if (this.monospace) {
            this.input.setFont(Font.font("Monospaced", 12));
        } else {
            this.input.setFont(new Font("Roboto", 12));
        }
        this.input.setStyle("text-area-background: " + this.normalColor + ";");
        // The button's left border is drawn in borderColor and its other sides are hidden; only
        // the button's right corners are rounded.
        this.addButton.setStyle(
                "-fx-background-color: "
                        + this.normalColor
                        + ";"
                        + "\t-fx-pref-height: 26px;"
                        + "\t-fx-min-height: 26px;"
                        + "\t-fx-max-height: 26px;"
                        + "\t-fx-pref-width: 26px;"
                        + "-fx-padding: 0 0 0 0;"
                        + "-fx-border-width: 0px 0px 0px 1px;"
                        + "-fx-border-color: white white white "
                        + this.borderColor
                        + ";-fx-border-style: hidden hidden hidden solid;"
                        + "-fx-background-radius: 0 10 10 0;"
                        + "-fx-text-fill: #ffffff;");
        // fitToContent below replaces the input's 27 with the computed height, which is never
        // below 27.
        SizeUtils.setFixedHeight(this.input, 27);
        SizeUtils.setFixedHeight(this.addButton, 26);
        fitToContent();
    }

    /**
     * Gets the fixed height.
     *
     * @return the fixed height
     */
    public final int getFixedHeight() {
        // Returns the height from the last fitToContent call, truncated to whole pixels.
        return (int) this.height;
    }

    /** Sets the monospace. */
    public final void setMonospace() {
        // No method here clears the flag once it is set.
        this.monospace = true;
    }
}
