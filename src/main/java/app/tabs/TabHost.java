package app.tabs;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * The main window's content: its tabs, with a tool bar above them.
 */
public class TabHost extends BorderPane {

    /** The main window. */
    public static Stage stage;

    private final TabPane tabPane = new TabPane();

    public TabHost() {
        tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        setCenter(tabPane);
    }

    /** Adds a tab; a BaseTab is told when it is shown and hidden. */
    public final Tab addTab(String title, Node content) {
        Tab tab = new Tab(title, content);
        if (content instanceof BaseTab) {
            BaseTab baseTab = (BaseTab) content;
            tab.setOnSelectionChanged(e -> {
                if (tab.isSelected()) {
                    baseTab.onShow();
                } else {
                    baseTab.onHide();
                }
            });
        }
        tabPane.getTabs().add(tab);
        return tab;
    }

    public final TabPane getTabPane() {
        return tabPane;
    }
}
