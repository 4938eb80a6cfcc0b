/*
 * Tab event handler that acts only when its tab becomes selected. It saves the current content,
 * then loads the current code under the selected tab's title.
 */
package app.core.ui.actions;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Tab;

final class TabSelectionHandler implements EventHandler<Event> {

    private EditorPane editorPane;

    private final Tab tab;

    TabSelectionHandler(EditorPane editorPane, Tab tab) {
        this.editorPane = editorPane;
        this.tab = tab;
    }

    @Override
    public final void handle(Event event) {
        if (this.tab.isSelected()) {
            this.editorPane.saveCurrent();
            // selectedTab is used without a null check, so it must be set whenever this tab is
            // selected.
            this.editorPane.setContent(
                    this.editorPane.selectedTab.getText(), this.editorPane.getCurrentCode());
        }
    }

}
