/*
 * Builds an undecorated settings window. The constructor creates its five tabs once, and reload
 * fills them again each time from disk, preferences and registries: data paths, backup folders
 * with their sizes, PluginRegistry plugins, Hue bridges, the stored Twitter screen name and the
 * Twitch chat fields. Most buttons use separate handler classes that are given this frame and call
 * back into its package-private methods. reload also registers the frame on the EventBus, and from
 * then on plugin and state events are moved onto the FX thread with Platform.runLater. The plugin
 * tab keeps one selected plugin, which is looked up again by name whenever the list is filtered.
 */
package app.settings.frame;

import app.core.api.ApiClient;
import app.core.base.AppPaths;
import app.core.logging.Logger;
import app.core.model.DataItem;
import app.core.states.StateChangedEvent;
import app.core.ui.widgets.LinkListCell;
import app.core.utilities.Pref;
import app.events.EventBus;
import app.frames.Messages;
import app.frames.PopupWindow;
import app.integrations.hue.HueBridge;
import app.integrations.hue.HueBridges;
import app.plugins.PluginListView;
import app.settings.tab.PluginList;
import app.twitter.action.TwitterManager;
import app.util.PluginRegistry;
import app.util.SizeUtils;

import com.google.common.eventbus.Subscribe;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.io.FileUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

/**
 * The settings window, undecorated and moved by its title bar: the data folder, backups, plugins,
 * Hue bridges, the Twitter account, the Twitch chat settings and Pro. While shown it is registered
 * on the event bus for plugin changes and state values.
 */
public class SettingsFrame extends Stage {

  /**
   * This window typed as a Stage, for code that is handed the frame.
   */
  final Stage stage = this;

  /**
   * Written when the title bar is pressed and read while it is dragged, by the handlers attached
   * in the constructor.
   */
  double dragOffsetX;

  double dragOffsetY;

  /**
   * Its items are rebuilt by every reload.
   */
  final ListView<DataItem> dataView = new ListView<>();

  /**
   * Empty means that no Twitter account is stored; updateTwitter reads it.
   */
  String twitterScreenName = "";

  /** The Pref keys of the Twitch chat settings, each with its field. */
  private final Map<String, TextField> twitchFields = new LinkedHashMap<>();

  /** The open-path buttons with their paths. */
  private final Map<Button, String> pathButtons = new LinkedHashMap<>();

  /**
   * Holds one row per backup folder, rebuilt by reload.
   */
  final VBox backupBox = new VBox(6);

  /**
   * The root is hidden, so only its children show, one per matching plugin name.
   */
  final TreeView<String> pluginTree = new TreeView<>(new TreeItem<>("Plugins"));

  private final TextField pluginSearch = new TextField();

  /**
   * Its content is replaced by clearSelection or selectPlugin.
   */
  final VBox pluginDetails = new VBox(8);

  /**
   * Reused for every selection and refreshed by updatePluginInfo.
   */
  private final ListView<String> pluginInfo = new ListView<>();

  /**
   * Null while no plugin is selected.
   */
  private PluginListView selectedPlugin;

  /**
   * Holds one row per Hue bridge, rebuilt by refreshHueBridges.
   */
  final VBox hueBox = new VBox(6);

  private final Label twitterLabel = new Label();

  /**
   * Created in a field initializer, before the constructor body runs, so accountPane and
   * updateTwitter can use it.
   */
  private final Button twitterRemove = button("Remove", new TwitterRemoveHandler(this));

  /**
   * Builds the controls only; their content comes from reload.
   */
  public SettingsFrame() {
    initStyle(StageStyle.UNDECORATED);
    StackPane root = new StackPane();
    SizeUtils.setupRoot(root, this);
    root.getStylesheets().add("frames.css");
    root.getStyleClass().add("baseStage");
    root.setStyle("-fx-base: #3c3f41; -fx-background: #2b2b2b; -fx-control-inner-background: #333333;");
    root.setPrefSize(820, 560);

    BorderPane topBar = SizeUtils.createTitleBar(this, "Settings");
    topBar.setRight(button("Close", new CloseHandler(this)));
    BorderPane.setMargin(topBar.getRight(), new Insets(6));
    // Makes clicks on empty parts of the bar hit it, so they can start a drag.
    topBar.setPickOnBounds(true);
    // An undecorated window has no system title bar, so the press records the offset and each drag
    // moves the window.
    topBar.setOnMousePressed(new DragStartHandler(this));
    topBar.setOnMouseDragged(new DragHandler(this));

    // The tab builders run in this order and set up the fields they use.
    TabPane tabs = new TabPane(new Tab("Data", dataPane()), new Tab("Backups", backupPane()),
        new Tab("Plugins", pluginPane()), new Tab("Accounts", accountPane()), new Tab("Pro", proPane()));
    tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
    BorderPane pane = new BorderPane(tabs);
    pane.setTop(topBar);
    root.getChildren().add(pane);
    setScene(new Scene(root));
  }

  /** The handler that shows this window. */
  public final EventHandler<ActionEvent> createShowHandler() {
    return new ShowWindowHandler(this);
  }

  /** Copies the data folder into a new folder of the backups folder named by the time; null if none. */
  public static File writeBackup() {
    File data = new File(AppPaths.getDataPath());
    // Names such as yyyy-MM-dd_HH-mm-ss sort in time order as plain text, which reload relies on.
    // Two backups made in the same second would share one folder.
    File backup = new File(AppPaths.getBackupDirectory(), new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()));
    // Without a data folder nothing is copied and null is returned.
    if (!data.isDirectory()) {
      return null;
    }
    try {
      FileUtils.copyDirectory(data, backup);
      return backup;
    } catch (IOException e) {
      Logger.getInstance().error("Auto-Backup", "Backup failed: " + e.getMessage());
      return null;
    }
  }

  private static Button button(String text, EventHandler<ActionEvent> handler) {
    Button button = new Button(text);
    button.setOnAction(handler);
    return button;
  }

  private static VBox page(Node... nodes) {
    VBox box = new VBox(10, nodes);
    box.setPadding(new Insets(12));
    return box;
  }

  private Node dataPane() {
    dataView.setCellFactory(view -> new LinkListCell());
    VBox.setVgrow(dataView, Priority.ALWAYS);
    FlowPane buttons = new FlowPane(8, 8, button("Copy all", new CopyDataHandler(this)),
        button("Open data folder", new OpenDataFolderHandler(this)));
    // Each pair is a button label and a path; updateButtons disables a button whose path is
    // missing.
    String[][] paths = {{"settings file", settingsFile()}, {"plugin folder", AppPaths.getPluginDirectory()},
        {"icon folder", AppPaths.getIconDirectory()}};
    for (String[] path : paths) {
      Button open = button("Open " + path[0], new OpenPathHandler(this, path[1]));
      // Remembered so that updateButtons can test each path again.
      pathButtons.put(open, path[1]);
      buttons.getChildren().add(open);
    }
    return page(dataView, buttons);
  }

  private Node backupPane() {
    Label note = new Label("A backup of the data folder is made at each start.");
    ScrollPane scroll = new ScrollPane(backupBox);
    VBox.setVgrow(scroll, Priority.ALWAYS);
    return page(note, scroll, button("Open backup folder", new OpenFolderHandler(new File(AppPaths.getBackupDirectory()))));
  }

  private Node pluginPane() {
    pluginSearch.setPromptText("Search plugins");
    // The list is filtered again on every change of the search text.
    pluginSearch.textProperty().addListener((value, old, text) -> filter(text));
    pluginTree.setShowRoot(false);
    pluginTree.setOnMouseClicked(new PluginTreeClickHandler(this, pluginTree));
    pluginInfo.setCellFactory(view -> new PluginCell());
    VBox.setVgrow(pluginTree, Priority.ALWAYS);
    VBox.setVgrow(pluginInfo, Priority.ALWAYS);
    VBox left = new VBox(8, pluginSearch, pluginTree, new HBox(8, button("Clear selection", new ClearSelectionHandler(this)),
        button("Active plugins", new OpenActivePluginsHandler())));
    left.setPrefWidth(300);
    HBox.setHgrow(pluginDetails, Priority.ALWAYS);
    HBox box = new HBox(12, left, pluginDetails);
    box.setPadding(new Insets(12));
    // Starts the details pane with its placeholder text.
    clearSelection();
    return box;
  }

  private Node accountPane() {
    twitterRemove.setMaxWidth(Double.MAX_VALUE);
    VBox twitch = new VBox(6, new Label("Twitch chat"));
    // key.substring(7) drops the seven-character "twitch." prefix, so "twitch.host" is labelled
    // "host".
    for (String key : new String[] {"twitch.host", "twitch.port", "twitch.user", "twitch.token", "twitch.channel"}) {
      // Masks the token as it is typed.
      TextField field = key.equals("twitch.token") ? new PasswordField() : new TextField();
      field.setPromptText(key);
      twitchFields.put(key, field);
      Label label = new Label(key.substring(7));
      label.setMinWidth(70);
      twitch.getChildren().add(new HBox(8, label, field));
    }
    Button save = new Button("Save Twitch settings");
    // Each key is written from its field: a blank field passes null, any other text is trimmed
    // first, so "  chan " is saved as "chan".
    save.setOnAction(event -> twitchFields.forEach((key, field) ->
        Pref.getInstance().set(key, field.getText().isBlank() ? null : field.getText().trim())));
    twitch.getChildren().add(new HBox(8, save, button("Get a chat token", new OpenTwitchHandler())));
    Button signIn = new Button("Sign in");
    signIn.setOnAction(event -> signInToTwitter());
    return new ScrollPane(page(new Label("Philips Hue bridges"), hueBox, new Label("Twitter"),
        new HBox(8, twitterLabel, signIn, twitterRemove), twitch));
  }

  private Node proPane() {
    return page(new Label("Pro features need a Pro licence; none is active."),
        new HBox(8, button("About Pro", new ProDialogHandler(this)), button("Upgrade", new ProUpgradeHandler(this))));
  }

  private static String settingsFile() {
    return new File(AppPaths.getDataPath(), "settings.properties").getPath();
  }

  /** Forgets the selected plugin. */
  void clearSelection() {
    // The tree selection is cleared along with the field, so the tree and the details pane stay in
    // step.
    pluginTree.getSelectionModel().clearSelection();
    selectedPlugin = null;
    pluginDetails.getChildren().setAll(new Label("Select a plugin."));
  }

  /** Reads everything again: data, backups, plugins, Hue bridges, Twitter and Twitch settings. */
  void reload() {
    // After this, pluginChanged and stateChanged receive events.
    EventBus.getInstance().register(this);
    dataView.getItems().setAll(
        new DataItem("Data folder", AppPaths.getDataPath(), null),
        new DataItem("Settings file", settingsFile(), null),
        new DataItem("Settings version", String.valueOf(AppPaths.settings.getVersion()), null),
        new DataItem("Backup folder", AppPaths.getBackupDirectory(), null),
        new DataItem("Plugin folder", AppPaths.getPluginDirectory(), null),
        new DataItem("Java", System.getProperty("java.version"), null),
        new DataItem("JavaFX", System.getProperty("javafx.version"), null),
        new DataItem("System", System.getProperty("os.name") + " " + System.getProperty("os.version"), null));
    // Paths may have appeared or vanished since the last reload, so the buttons are checked again.
    updateButtons();

    backupBox.getChildren().clear();
    // Only subfolders count as backups.
    File[] backups = new File(AppPaths.getBackupDirectory()).listFiles(File::isDirectory);
    // Reverse order of the timestamp names puts the newest backup first.
    Arrays.sort(backups, Collections.reverseOrder());
    for (File backup : backups) {
      Label name = new Label(backup.getName());
      name.setMinWidth(200);
      Label size = new Label("...");
      size.setMinWidth(80);
      // Each size is worked out on its own daemon thread, so a large backup does not block the
      // window; "..." shows until the task fills the label.
      Thread sizeTask = new Thread(new FolderSizeTask(backup, size));
      sizeTask.setDaemon(true);
      sizeTask.start();
      backupBox.getChildren().add(new HBox(8, name, size, button("Restore", new RestoreBackupHandler(this, backup)),
          button("Delete", new DeleteBackupHandler(this, backup))));
    }
    if (backups.length == 0) {
      backupBox.getChildren().add(new Label("No backups."));
    }

    // The registry is reloaded before filtering, so the tree shows the plugins on disk now.
    PluginRegistry.getInstance().load();
    // Applies the current search text again and keeps the selection if its plugin still exists.
    filter(pluginSearch.getText());
    refreshHueBridges();
    twitterScreenName = Pref.getInstance().get("twitter.screen.name", "");
    updateTwitter();
    // Keys with no stored value show an empty field.
    twitchFields.forEach((key, field) -> field.setText(Pref.getInstance().get(key, "")));
  }

  void refreshHueBridges() {
    hueBox.getChildren().clear();
    // Works on a copy of the shared list, so the rows come from one snapshot even if the list
    // changes meanwhile.
    for (HueBridge bridge : new ArrayList<>(HueBridges.bridges)) {
      Label label = new Label(bridge.getAddress() + "  (" + bridge.getId() + ")");
      label.setMinWidth(250);
      hueBox.getChildren().add(new HBox(8, label, button("Remove", new HueBridgeRemoveHandler(this, bridge))));
    }
    if (HueBridges.bridges.isEmpty()) {
      hueBox.getChildren().add(new Label("No bridges."));
    }
  }

  /** Opens the data folder. */
  void openFolder() {
    openPath(AppPaths.getDataPath());
  }

  /** Opens the file or folder with the desktop's program for it. */
  static void openPath(String path) {
    // Opens the path on its own daemon thread so the FX thread never waits for it. Exceptions and
    // Errors are both logged instead of ending the thread.
    Thread open = new Thread(() -> {
      try {
        Desktop.getDesktop().open(new File(path));
      } catch (Exception | Error e) {
        Logger.getInstance().error("Settings", "Cannot open " + path + ": " + e.getMessage());
      }
    });
    open.setDaemon(true);
    open.start();
  }

  /** Disables the open buttons whose path does not exist. */
  void updateButtons() {
    // An open button stays enabled only while its path exists.
    pathButtons.forEach((button, path) -> button.setDisable(!new File(path).exists()));
  }

  /** Shows the plugins whose name contains the text; a selected plugin that is gone is forgotten. */
  void filter(String text) {
    List<TreeItem<String>> items = new ArrayList<>();
    for (PluginListView plugin : PluginRegistry.getInstance().search(text)) {
      items.add(new TreeItem<>(plugin.getName()));
    }
    pluginTree.getRoot().getChildren().setAll(items);
    // A plugin that was removed is no longer in the registry, so the selection falls back to
    // clearSelection.
    if (selectedPlugin != null && PluginRegistry.getInstance().getPlugins().contains(selectedPlugin)) {
      // Selecting again rebuilds the details pane, so the toggle label matches the current allowed
      // flag.
      selectPlugin(selectedPlugin.getName());
    } else {
      clearSelection();
    }
  }

  /** Shows the plugin's details and its allow/stop and remove buttons. */
  void selectPlugin(String name) {
    // A name the registry no longer finds clears the selection instead.
    selectedPlugin = PluginRegistry.getInstance().find(name);
    if (selectedPlugin == null) {
      clearSelection();
      return;
    }
    // The label comes from the allowed flag at the moment the pane is built; the handler is given
    // the button for later changes.
    Button toggle = new Button(Messages.getString(selectedPlugin.isAllowed() ? "SettingsFrame.plugin_revoke_btn" : "SettingsFrame.plugin_allow_btn"));
    toggle.setOnAction(new PluginToggleHandler(selectedPlugin, toggle));
    Label title = new Label(selectedPlugin.getName());
    title.setStyle("-fx-font-weight: bold;");
    // Fills the info list before it is placed in the pane.
    updatePluginInfo();
    pluginDetails.getChildren().setAll(title, pluginInfo, new HBox(8, toggle, button("Remove", new PluginRemoveHandler(this, selectedPlugin))));
  }

  private void updatePluginInfo() {
    // A local copy, so the null check and the reads below use the same plugin.
    PluginListView plugin = selectedPlugin;
    if (plugin == null) {
      return;
    }
    // The first line is the folder, then one line for each line of PluginList.describe.
    List<String> lines = new ArrayList<>(List.of("Folder: " + plugin.getFolder()));
    lines.addAll(List.of(PluginList.describe(plugin).split("\n")));
    pluginInfo.getItems().setAll(lines);
  }

  /** Shows the known plugins and details again; reads no folder, as a restore may be deleting the data folder. */
  @Subscribe
  public final void pluginChanged(PluginListView plugin) {
    // Events can arrive on other threads, so the work runs on the FX thread. It reuses the
    // registry's current list without calling load.
    Platform.runLater(() -> filter(pluginSearch.getText()));
  }

  @Subscribe
  public final void stateChanged(StateChangedEvent event) {
    // Only the selected plugin's info list is refreshed; with no selection nothing happens.
    Platform.runLater(this::updatePluginInfo);
  }

  /** Shows the Twitter account of twitterScreenName. */
  void updateTwitter() {
    // A stored name "example" shows as "@example", and an empty one as "No account" with Remove
    // disabled.
    twitterLabel.setText(twitterScreenName.isEmpty() ? "No account" : "@" + twitterScreenName);
    twitterRemove.setDisable(twitterScreenName.isEmpty());
  }

  /** Starts the Twitter sign-in. */
  void signInToTwitter() {
    Twitter twitter = TwitterManager.createSignInClient();
    try {
      // Asks Twitter for a request token tied to the callback URL.
      RequestToken requestToken = twitter.getOAuthRequestToken(TwitterCallbackListener.CALLBACK_URL);
      // RequestToken.getAuthorizationURL() would ignore the client's configured OAuth URL.
      String url = twitter.getConfiguration().getOAuthAuthorizationURL() + "?oauth_token=" + requestToken.getToken();
      // The listener is given the client and the request token, because OAuth needs both to
      // exchange the callback for an access token.
      new PopupWindow("Twitter", url,
          new TwitterCallbackListener(this, twitter, requestToken)).show();
    } catch (TwitterException e) {
      // A failure only shows an error message, and the sign-in does not open.
      ApiClient.showError("Could not connect with Twitter. Please try again later.");
    }
  }
}
