package app.core.ui.actions;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Tab;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * The rules editor.
 */
public final class EditorPane extends BorderPane {

    Window rootPane;

    final VBox mainPane = new VBox();

    final VBox sidePane = new VBox();

    final ItemManager itemManager = new ItemManager();

    Tab selectedTab;

    /** The rule items shown in the side (trigger) and main (actions) panes, by index. */
    static final class ItemManager {

        final List<Object> mainItems = new ArrayList<>();

        final List<Object> sideItems = new ArrayList<>();

        void removeMainItem(int index) {
            mainItems.remove(index);
        }

        void removeSideItem(int index) {
            sideItems.remove(index);
        }
    }

    void reload() {
    }

    void refreshLayout() {
    }

    Image takeSnapshot() {
        return mainPane.snapshot(null, null);
    }

    void saveCurrent() {
    }

    void setContent(String title, String code) {
    }

    String getCurrentCode() {
        return "";
    }
}
