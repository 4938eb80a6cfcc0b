/*
 * Starts MainJavaFXApp on the FX thread with a new Stage, then checks the main window through
 * TabHost.stage. It must be showing, its tabs must be Rules and Settings, and the first toolbar
 * button must open another window. All windows are hidden at the end, so later tests start without
 * them.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Fx;
import app.tabs.TabHost;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToolBar;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class MainJavaFXAppTest {

    @Test
    void startOpensTheMainWindowWithItsTabsAndTheSettingsButton() throws Exception {
        Fx.run(() -> new MainJavaFXApp().start(new Stage()));
        Fx.run(() -> {
            Stage stage = TabHost.stage;
            assertTrue(stage.isShowing());
            TabHost host = (TabHost) stage.getScene().getRoot();
            List<String> tabs = ((TabPane) host.getCenter()).getTabs().stream().map(Tab::getText).collect(Collectors.toList());
            assertEquals(List.of("Rules", "Settings"), tabs);
            Button settings = (Button) ((ToolBar) host.getTop()).getItems().get(0);
            settings.fire();
            assertTrue(javafx.stage.Window.getWindows().size() > 1, "the settings window opens");
            // Iterates a copy, because hiding removes each window from the live list.
            new java.util.ArrayList<>(javafx.stage.Window.getWindows()).forEach(javafx.stage.Window::hide);
        });
    }
}
