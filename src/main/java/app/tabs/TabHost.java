package app.tabs;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * The main window's content: its tabs, with a tool bar above them.
 */
public class TabHost extends BorderPane {

    /** The main window. */
    public static Stage stage;

    private final TabPane tabPane = new TabPane();

    /** The tabs are started and stopped with the main window, paused while it is iconified. */
    public TabHost() {
        tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        setCenter(tabPane);
        if (stage != null) {
            stage.addEventHandler(WindowEvent.WINDOW_SHOWN, event -> baseTabs().forEach(BaseTab::onStart));
            stage.addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> baseTabs().forEach(tab -> {
                tab.onStop();
                tab.dispose();
            }));
            stage.iconifiedProperty().addListener((value, was, iconified) ->
                    baseTabs().forEach(iconified ? BaseTab::onPause : BaseTab::onResume));
        }
    }

    private List<BaseTab> baseTabs() {
        List<BaseTab> tabs = new ArrayList<>();
        for (Tab tab : tabPane.getTabs()) {
            if (tab.getContent() instanceof BaseTab) {
                tabs.add((BaseTab) tab.getContent());
            }
        }
        return tabs;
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
}
