/*
 * Runnable that removes the entry at one index from the editor's side pane and from its item
 * manager, then refreshes the layout.
 */
package app.core.ui.actions;

final class RemoveSidePaneChildTask implements Runnable {

    private EditorPane editorPane;
    private final int index;

    RemoveSidePaneChildTask(EditorPane editorPane, int index) {
        this.editorPane = editorPane;
        this.index = index;
    }

    @Override
    public final void run() {
        // The node list and the item list are indexed alike, so the index must be valid in both.
        editorPane.sidePane.getChildren().remove(this.index);
        editorPane.itemManager.removeSideItem(this.index);
        editorPane.refreshLayout();
    }
}
