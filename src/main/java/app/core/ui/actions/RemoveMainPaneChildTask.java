/*
 * Runnable that removes the entry at one index from the editor's main pane and from its item
 * manager, then refreshes the layout.
 */
package app.core.ui.actions;

final class RemoveMainPaneChildTask implements Runnable {

    private EditorPane editorPane;
    private final int index;

    RemoveMainPaneChildTask(EditorPane editorPane, int index) {
        this.editorPane = editorPane;
        this.index = index;
    }

    @Override
    public final void run() {
        // The node list and the item list are indexed alike, so the index must be valid in both.
        editorPane.mainPane.getChildren().remove(this.index);
        editorPane.itemManager.removeMainItem(this.index);
        editorPane.refreshLayout();
    }
}
