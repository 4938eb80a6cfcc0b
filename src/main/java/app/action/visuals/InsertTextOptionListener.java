/*
 * Appends the chosen option's text to the end of the frame's title text, whatever the caret
 * position, reaching the frame through the handler that opened the popup.
 */
package app.action.visuals;

import app.core.options.Option;
import app.core.options.OptionListener;

final class InsertTextOptionListener implements OptionListener {
    private InsertTextButtonHandler handler;

    InsertTextOptionListener(InsertTextButtonHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClickedOption(Option option) {
        handler.frame.labelText.setText(handler.frame.labelText.getText() + option.getText());
    }
}
