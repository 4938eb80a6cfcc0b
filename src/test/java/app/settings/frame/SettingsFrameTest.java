/*
 * Drives SettingsFrame against the real plugin, data and backup folders. frame() builds and
 * reloads each frame on the JavaFX thread and records it, and the @AfterEach method stops plugins,
 * deletes the copied sample plugin, reloads the registry and closes the recorded frames. Buttons
 * that ask a question go through press, which fires them with Platform.runLater so the test thread
 * stays free. answer then waits for the DialogPane and clicks the chosen button.
 */
package app.settings.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Fx;
import app.core.api.ApiClient;
import app.core.base.AppPaths;
import app.core.model.DataItem;
import app.core.states.StateManager;
import app.core.utilities.Pref;
import app.events.EventBus;
import app.plugins.PluginListView;
import app.plugins.PluginRunner;
import app.plugins.upgrade.ProUpgradeFrame;
import app.pro.ProDialogs;
import app.services.hue.ProDialog;
import app.util.PluginRegistry;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings window's controls against the sample plugin and backup folders. */
class SettingsFrameTest {

    /**
     * This is resolved when the test instance is built, so the restore test, which moves app.data
     * afterwards, keeps its own file for the plugin folder.
     */
    private final File sample = new File(AppPaths.getPluginDirectory(), "sample");

    private final List<SettingsFrame> frames = new ArrayList<>();

    @AfterEach
    void removeSampleAndFrames() throws Exception {
        // Plugins are stopped first, then the sample folder is deleted, then the registry is
        // reloaded so it no longer lists the removed plugin.
        PluginRunner.getInstance().forceStopAll();
        FileUtils.deleteDirectory(sample);
        PluginRegistry.getInstance().load();
        Fx.run(() -> frames.forEach(frame -> {
            // Unregistering stops frames from earlier tests from receiving events posted by later
            // ones.
            EventBus.getInstance().unregister(frame);
            frame.hide();
        }));
    }

    private SettingsFrame frame() throws Exception {
        SettingsFrame frame = Fx.call(() -> {
            SettingsFrame created = new SettingsFrame();
            created.reload();
            // applyCss creates the control skins, so buttons inside controls exist when button()
            // searches with lookupAll.
            created.getScene().getRoot().applyCss();
            return created;
        });
        frames.add(frame);
        return frame;
    }

    @Test
    void allowStopAndRemoveActOnThePluginWhoseStatesReachTheStateManager() throws Exception {
        FileUtils.copyDirectory(new File("stubs/sample-plugin"), sample);
        SettingsFrame frame = frame();
        Fx.run(() -> frame.selectPlugin("Sample plugin"));
        PluginListView plugin = PluginRegistry.getInstance().find("Sample plugin");
        // The counter starts as the empty string so the wait below can tell a value written by the
        // running plugin from the initial one.
        StateManager.getInstance().setStateValue("sample.counter", "", true);

        // Allow, answered Yes, must start the plugin and create the "allowed" marker file. Revoke
        // must undo both, and Remove must delete the folder, drop the plugin from the registry and
        // empty the tree.
        press(frame.pluginDetails, "Allow", "Yes");
        Fx.waitFor(() -> plugin.isRunning() && new File(sample, "allowed").exists());
        Fx.waitFor(() -> StateManager.getInstance().getState("sample.counter") != null
                && !"".equals(StateManager.getInstance().getState("sample.counter").getValue()));
        // The wait ends once the plugin has set sample.parity to "odd" or "even".
        Fx.waitFor(() -> List.of("odd", "even").contains(StateManager.getInstance().getState("sample.parity").getValue()));

        press(frame.pluginDetails, "Revoke", "Yes");
        Fx.waitFor(() -> !plugin.isRunning() && !new File(sample, "allowed").exists());

        press(frame.pluginDetails, "Remove", "Yes");
        Fx.waitFor(() -> !sample.exists() && PluginRegistry.getInstance().find("Sample plugin") == null);
        Fx.run(() -> assertTrue(frame.pluginTree.getRoot().getChildren().isEmpty()));
    }

    /** Runs in a data folder of its own, as the restore deletes and rewrites the data folder. */
    @Test
    void restoreReplacesTheDataFolderWithTheBackupAfterStoppingPlugins(@TempDir Path temp) throws Exception {
        Pref.getInstance(); // keeps reading and writing the shared settings file
        String shared = System.getProperty("app.data");
        // Later AppPaths calls resolve under the temporary folder. The property is put back in
        // finally.
        System.setProperty("app.data", temp.resolve("data").toString());
        try {
            File restored = new File(AppPaths.getPluginDirectory(), "sample");
            FileUtils.copyDirectory(new File("stubs/sample-plugin"), restored);
            // The "allowed" marker lets startAll run the copied plugin, which is expected to run
            // before the backup is taken.
            new File(restored, "allowed").createNewFile();
            PluginRunner.getInstance().startAll();
            PluginListView plugin = PluginRegistry.getInstance().find("Sample plugin");
            Fx.waitFor(plugin::isRunning);
            File backup = SettingsFrame.writeBackup();
            File added = new File(AppPaths.getDataPath(), "added-after-backup.txt");
            // A file written after the backup must be gone once the restore replaces the data
            // folder.
            Files.writeString(added.toPath(), "new");
            SettingsFrame frame = frame();
            // Restore asks for confirmation and then shows a result that "OK" dismisses. After
            // that the plugin must be stopped and the backed-up plugin.json must be back.
            press(row(frame, backup.getName()), "Restore", "Yes");
            answer("OK");
            assertFalse(plugin.isRunning());
            assertFalse(added.exists());
            assertTrue(new File(restored, "plugin.json").exists());
            // a backup that cannot be copied is told as a failure, not as restored
            new RestoreBackupTask(temp.resolve("gone").toFile()).run();
            // The dialog lookup runs on the JavaFX thread, and waitFor polls it from the test
            // thread.
            Fx.waitFor(() -> Fx.call(() -> dialog() != null));
            assertEquals("Something went wrong...", Fx.call(() -> dialog().getHeaderText()));
            answer("OK");
        } finally {
            PluginRunner.getInstance().forceStopAll();
            System.setProperty("app.data", shared);
        }
    }

    @Test
    void deleteRemovesTheBackupAndReloadsTheList() throws Exception {
        // Both folders have timestamp-style names and an icons subfolder, and are created in the
        // real backup directory. The finally block removes the kept one, and the test itself
        // deletes the other.
        File kept = new File(AppPaths.getBackupDirectory(), "2000-01-01_00-00-00");
        File deleted = new File(AppPaths.getBackupDirectory(), "2000-01-02_00-00-00");
        Files.createDirectories(kept.toPath().resolve("icons"));
        Files.createDirectories(deleted.toPath().resolve("icons"));
        try {
            SettingsFrame frame = frame();
            // Answering No must leave the folder. Yes must delete it and reload the list so its
            // row disappears while the kept row stays.
            press(row(frame, deleted.getName()), "Delete", "No");
            assertTrue(deleted.exists());
            press(row(frame, deleted.getName()), "Delete", "Yes");
            Fx.waitFor(() -> !deleted.exists());
            Fx.run(() -> {
                assertEquals(null, row(frame, deleted.getName()));
                assertTrue(row(frame, kept.getName()) != null);
            });
        } finally {
            FileUtils.deleteDirectory(kept);
        }
    }

    @Test
    void copyPutsEveryDataRowOnTheClipboard() throws Exception {
        SettingsFrame frame = frame();
        Fx.run(() -> button(frame.dataView.getParent(), "Copy all").fire());
        // The clipboard is read through AWT after the JavaFX button wrote it. Each row must appear
        // as "key: value" followed by a newline.
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        // More than five rows keeps the loop from passing over an empty list.
        assertTrue(frame.dataView.getItems().size() > 5);
        for (DataItem item : frame.dataView.getItems()) {
            assertTrue(copied.contains(item.getKey() + ": " + item.getValue() + "\n"), item.getKey());
        }
    }

    @Test
    void theProCheckNeverAnswersOkAndUpgradeOpensTheUpgradeFrame() throws Exception {
        Fx.start();
        CompletableFuture<Integer> result = new CompletableFuture<>();
        // ProDialogs.show runs on the JavaFX thread and its result comes back through the future,
        // so the test thread can answer Cancel meanwhile. get waits at most 10 seconds.
        Platform.runLater(() -> result.complete(ProDialogs.show(2, ApiClient.current(), true, true)));
        answer("Cancel");
        assertNotEquals(ProDialogs.OK, result.get(10, TimeUnit.SECONDS));
        // The other answer, through the frame: the upgrade frame opens only on PRO_RESULT, so not on OK.
        SettingsFrame frame = frame();
        // Upgrade asks a question, and answering "Upgrade to Pro" must open the upgrade frame.
        // "About Pro" must then open a ProDialog.
        press(frame.getScene().getRoot(), "Upgrade", "Upgrade to Pro");
        Fx.waitFor(() -> showing(ProUpgradeFrame.class));
        Fx.run(() -> button(frame.getScene().getRoot(), "About Pro").fire());
        Fx.waitFor(() -> showing(ProDialog.class));
        // The window list is copied first because hiding a window removes it from
        // Window.getWindows while the stream is running.
        Fx.run(() -> new ArrayList<>(Window.getWindows()).stream().filter(w -> w instanceof ProDialog || w instanceof ProUpgradeFrame)
                .forEach(Window::hide));
    }

    private static boolean showing(Class<?> type) {
        // Matches the exact class, so subclasses of the type do not count.
        return Window.getWindows().stream().anyMatch(w -> w.getClass() == type);
    }

    /** The row of the backup folder of that name, or null. */
    private static Parent row(SettingsFrame frame, String name) {
        // A backup row is an HBox whose first child is a Label holding the folder name. Non-HBox
        // children are skipped, and null means no row matched.
        return (Parent) frame.backupBox.getChildren().stream()
                .filter(row -> row instanceof HBox && ((Label) ((HBox) row).getChildrenUnmodifiable().get(0)).getText().equals(name))
                .findFirst().orElse(null);
    }

    private static Button button(Parent root, String text) {
        // Returns the first button with exactly that text and fails the test when there is none.
        for (Node node : root.lookupAll(".button")) {
            if (node instanceof Button && text.equals(((Button) node).getText())) {
                return (Button) node;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Clicks the button, which asks a question, and answers it. */
    private static void press(Parent root, String text, String answer) throws Exception {
        Button button = Fx.call(() -> button(root, text));
        // Firing with runLater instead of Fx.run leaves the test thread free to answer the
        // question the button opens.
        Platform.runLater(button::fire);
        answer(answer);
    }

    /** Presses the button of that text in the open dialog, once it shows. */
    static void answer(String text) throws Exception {
        Fx.waitFor(() -> Fx.call(() -> dialog() != null));
        Fx.run(() -> button(dialog(), text).fire());
        // The empty run returns only after the JavaFX thread has handled the work queued by the
        // answer, so callers see its effects.
        Fx.run(() -> { });
    }

    /** The open dialog, or null. */
    private static DialogPane dialog() {
        // Takes the first window whose scene root is a DialogPane.
        return (DialogPane) Window.getWindows().stream().map(w -> w.getScene().getRoot())
                .filter(DialogPane.class::isInstance).findFirst().orElse(null);
    }
}
