package app.core;

import app.automation.rules.RuleEngine;
import app.core.net.DeviceLink;
import app.core.states.BuiltInStates;
import app.core.ui.actions.EditorPane;
import app.core.utilities.Pref;
import app.integration.obs.client.ObsConnection;
import app.integration.social.TwitchChatClient;
import app.integrations.hue.HueBridges;
import app.integrations.nornetix.scenes.NornetixClient;
import app.melnolor.pipe.MelnoLorPipe;
import app.photoshop.PhotoshopManager;
import app.plugins.PluginRunner;
import app.settings.frame.SettingsFrame;
import app.settings.tab.SettingsTab;
import app.tabs.TabHost;

import java.io.File;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;
import javafx.stage.Stage;

/**
 * Starts the program: opens the main window with the rules editor and the Settings tab.
 */
public final class MainJavaFXApp extends Application {

    /** True while the program runs from its sources. */
    public static boolean developmentMode = false;

    public static void main(String[] args) {
        launch(args);
    }

    /** Starts what runs by itself, before the main window opens (off the FX thread). */
    @Override
    public void init() {
        SettingsFrame.writeBackup();
        PluginRunner.getInstance().startAll();
        RuleEngine.getInstance().load();
        HueBridges.load();
        BuiltInStates.register();
        TwitchChatClient.getInstance().start();
        NornetixClient.getInstance().start();
        // MelnoLor's pipe is a Windows named pipe; elsewhere its name would make a plain file in the
        // working directory, so there the thread starts only where that name exists (as a FIFO).
        if (System.getProperty("os.name", "").startsWith("Windows")
                || new File("\\\\\\\\.\\\\pipe\\\\StreamElementsObsLiveControllerServer").exists()) {
            new MelnoLorPipe().start();
        }
        if (!Pref.getInstance().getPhotoshopPassword().isEmpty()) {
            PhotoshopManager.getInstance();
            PhotoshopManager.registerStates();
        }
        DeviceLink.getInstance().start();
        ObsConnection.getInstance().start();
    }

    @Override
    public void start(Stage stage) {
        TabHost.stage = stage;
        TabHost host = new TabHost();
        host.addTab("Rules", new EditorPane());
        host.addTab("Settings", new SettingsTab(host));
        SettingsFrame settingsFrame = new SettingsFrame();
        Button settingsButton = new Button("Settings window");
        settingsButton.setOnAction(settingsFrame.createShowHandler());
        host.setTop(new ToolBar(settingsButton));
        stage.setTitle("Desk Console");
        Scene scene = new Scene(host, 1100, 700);
        scene.getStylesheets().add("frames.css");
        stage.setScene(scene);
        stage.show();
    }

    /** Closing the main window ends the program, with the threads that would keep it running. */
    @Override
    public void stop() {
        System.exit(0);
    }
}
