/*
 * Tab event handler that acts only when its tab becomes selected. It saves the current content,
 * then loads the current code under the selected tab's title.
 */
package app.core.ui.actions;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Tab;

final class TabSelectionFallbackHandler implements EventHandler<Event> {

    private EditorPane editorPane;

    private final Tab tab;

    TabSelectionFallbackHandler(EditorPane editorPane, Tab tab) {
        this.editorPane = editorPane;
        this.tab = tab;
    }

    @Override
    public final void handle(Event event) {
        if (this.tab.isSelected()) {
            this.editorPane.saveCurrent();
            // When no selected tab is recorded, an empty title is used instead.
            if (this.editorPane.selectedTab != null) {
                this.editorPane.setContent(
                        this.editorPane.selectedTab.getText(), this.editorPane.getCurrentCode());
            } else {
                this.editorPane.setContent("", this.editorPane.getCurrentCode());
            }
        }
    }
}
