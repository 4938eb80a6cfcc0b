package app.core.widgets;

import javafx.scene.control.ContextMenu;

/**
 * The menu a dropdown field opens.
 */
public class DropdownMenu extends ContextMenu {
}
