package app.core.ui.actions;

import app.action.visuals.ButtonVisualsFrame;
import app.action.visuals.ChangeButtonVisualsAction;
import app.automation.rules.FlowRule;
import app.automation.rules.RuleEngine;
import app.core.blocks.actions.AbstractAction;
import app.core.blocks.actions.ActionFactory;
import app.core.logging.Logger;
import app.core.net.CommandSender;
import app.tabs.TabHost;
import app.util.Browser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.LongConsumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rules editor: one tab per rule (tab text = the rule's name). The shown rule's trigger pane
 * sits in the side pane and its actions' panes in the main pane, each built by the action itself;
 * below them, the rule's JSON ("code") can be edited and applied.
 */
public final class EditorPane extends BorderPane {

    /** The main window, owner of the editor's dialogs. */
    Window ownerWindow;

    /** The actions' rows, aligned by index with the shown rule's flow. */
    final VBox mainPane = new VBox(0);

    /** The trigger's row. */
    final VBox sidePane = new VBox(0);

    final ItemManager itemManager = new ItemManager();

    Tab selectedTab;

    private final TabPane tabPane = new TabPane();

    private final BorderPane ruleArea = new BorderPane();

    private final TextField nameField = new TextField();

    private final CheckBox enabledBox = new CheckBox("Enabled");

    private final TextField limitField = new TextField();

    private final TextField cooldownField = new TextField();

    private final TextField buttonField = new TextField();

    private final TextArea codeArea = new TextArea();

    /** The rule whose panes are shown. */
    private FlowRule shownRule;

    /** The shown rule's code as last shown and saved. */
    private String shownCode;

    /** Keeps the rule items aligned with the panes' children: the shown rule's flow and trigger. */
    final class ItemManager {

        void removeMainItem(int index) {
            AbstractAction action = shownRule.getFlow().remove(index);
            if (action instanceof ChangeButtonVisualsAction) {
                // Nothing is queued: once sent, the callback deletes the icon, disposes the action
                // and reloads the editor.
                new CommandSender(new ActionCompletionCallback(EditorPane.this, (ChangeButtonVisualsAction) action)).start();
            } else {
                action.release();
            }
        }

        void removeSideItem(int index) {
            shownRule.getEvent().release();
            shownRule.setEvent(null);
        }
    }

    public EditorPane() {
        ownerWindow = TabHost.stage;
        tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);

        Button newRule = new Button("New rule");
        newRule.setOnAction(e -> addRule());
        Button snapshot = new Button("Snapshot");
        snapshot.setOnAction(new SnapshotSaveHandler(this));
        ToolBar toolBar = new ToolBar(newRule, menu("Add trigger", ActionFactory.TRIGGERS, true),
                menu("Add action", ActionFactory.ACTIONS, false), snapshot);

        limitField.setPrefColumnCount(4);
        cooldownField.setPrefColumnCount(6);
        buttonField.setPromptText("press:x,y:page or hold:x,y:page");
        HBox settings = new HBox(8, new Label("Name"), nameField, enabledBox, new Label("Limit"), limitField,
                new Label("Cooldown ms"), cooldownField, new Label("Device button"), buttonField);
        settings.setPadding(new Insets(8));
        nameField.textProperty().addListener((o, old, text) -> {
            if (shownRule != null) {
                shownRule.setName(text);
                selectedTab.setText(text);
                ruleChanged();
            }
        });
        enabledBox.selectedProperty().addListener((o, old, on) -> {
            if (shownRule != null) {
                shownRule.setEnabled(on);
                ruleChanged();
            }
        });
        limitField.textProperty().addListener(numberListener(value -> shownRule.setLimit((int) value)));
        cooldownField.textProperty().addListener(numberListener(value -> shownRule.setCooldown(value)));
        buttonField.textProperty().addListener((o, old, text) -> {
            if (shownRule != null) {
                shownRule.setDeviceButton(text);
                ruleChanged();
            }
        });

        Button apply = new Button("Apply code");
        apply.setOnAction(e -> applyCode());
        codeArea.setPrefRowCount(6);
        VBox panes = new VBox(12, new Label("Trigger"), sidePane, new Label("Actions"), mainPane);
        panes.setPadding(new Insets(8));
        ruleArea.setTop(settings);
        ruleArea.setCenter(new ScrollPane(panes));
        ruleArea.setBottom(new VBox(4, codeArea, apply));
        // A pane keeps its edits in its action: after an input in the panes, or when a popup or
        // dialog of theirs closes, the rule is shown and saved if its code changed.
        EventHandler<Event> edited = e -> Platform.runLater(this::codeChanged);
        panes.addEventFilter(ActionEvent.ACTION, edited);
        panes.addEventFilter(KeyEvent.KEY_RELEASED, edited);
        panes.addEventFilter(MouseEvent.MOUSE_RELEASED, edited);

        setTop(toolBar);
        setCenter(tabPane);
        // The visuals window writes into its action: show the action again when one closes.
        Window.getWindows().addListener((ListChangeListener<Window>) change -> {
            while (change.next()) {
                for (Window window : change.getRemoved()) {
                    if (shownRule != null && window instanceof ButtonVisualsFrame) {
                        refreshLayout();
                        return;
                    }
                }
                if (change.wasRemoved()) {
                    Platform.runLater(this::codeChanged);
                }
            }
        });
        reload();
    }

    /** Stores the field's number in the shown rule; text that is no number leaves it alone. */
    private ChangeListener<String> numberListener(LongConsumer setter) {
        return (o, old, text) -> {
            if (shownRule != null) {
                try {
                    setter.accept(Long.parseLong(text.trim()));
                    ruleChanged();
                } catch (NumberFormatException e) {
                    // kept until the text is a number
                }
            }
        };
    }

    /** A menu that adds a trigger or an action of each type to the shown rule. */
    private MenuButton menu(String title, Map<String, String> types, boolean triggers) {
        MenuButton menu = new MenuButton(title);
        for (Map.Entry<String, String> type : types.entrySet()) {
            MenuItem item = new MenuItem(type.getValue());
            item.setOnAction(e -> {
                if (shownRule == null) {
                    return;
                }
                AbstractAction action = ActionFactory.create(type.getKey());
                if (triggers) {
                    if (shownRule.getEvent() != null) {
                        shownRule.getEvent().release();
                    }
                    shownRule.setEvent(action);
                } else {
                    shownRule.getFlow().add(action);
                }
                refreshLayout();
            });
            menu.getItems().add(item);
        }
        return menu;
    }

    private void addRule() {
        List<FlowRule> rules = RuleEngine.getInstance().getRules();
        int id = 1;
        for (FlowRule rule : rules) {
            id = Math.max(id, rule.getId() + 1);
        }
        FlowRule rule = new FlowRule(id, "Rule " + id, null, new ArrayList<>());
        rules.add(rule);
        RuleEngine.getInstance().save();
        Tab tab = createTab(rule);
        tab.setOnSelectionChanged(new TabSelectionFallbackHandler(this, tab));
        tabPane.getSelectionModel().select(tab);
        if (shownRule != rule) {
            saveCurrent();
            setContent(tab.getText(), getCurrentCode());
        }
    }

    private Tab createTab(FlowRule rule) {
        Tab tab = new Tab(rule.getName());
        tab.setUserData(rule);
        tabPane.getTabs().add(tab);
        return tab;
    }

    /** Rebuilds the tabs from the saved rules and shows the selected one again. */
    void reload() {
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(this::reload);
            return;
        }
        int index = Math.max(0, tabPane.getSelectionModel().getSelectedIndex());
        tabPane.getTabs().clear();
        for (FlowRule rule : RuleEngine.getInstance().getRules()) {
            Tab tab = createTab(rule);
            tab.setOnSelectionChanged(new TabSelectionHandler(this, tab));
        }
        shownRule = null;
        if (!tabPane.getTabs().isEmpty()) {
            selectedTab = tabPane.getTabs().get(Math.min(index, tabPane.getTabs().size() - 1));
            tabPane.getSelectionModel().select(selectedTab);
            setContent(selectedTab.getText(), getCurrentCode());
        }
    }

    /** Saves the rules and takes the newly selected tab as the selected one. */
    void saveCurrent() {
        selectedTab = tabPane.getSelectionModel().getSelectedItem();
        RuleEngine.getInstance().save();
    }

    /** The JSON of the selected tab's rule. */
    String getCurrentCode() {
        return ((FlowRule) selectedTab.getUserData()).toJson().toString(2);
    }

    /**
     * Shows the selected tab's rule as the code describes it: its actions are made again from
     * their JSON, so no pane of an earlier showing stays in use.
     */
    void setContent(String title, String code) {
        FlowRule rule = (FlowRule) selectedTab.getUserData();
        FlowRule read = FlowRule.fromJson(new JSONObject(code));
        read.getFlow().removeIf(Objects::isNull);
        releaseActions(rule);
        rule.setName(title.isEmpty() ? read.getName() : title);
        rule.setEvent(read.getEvent());
        rule.setFlow(read.getFlow());
        rule.setEnabled(read.isEnabled());
        rule.setLimit(read.getLimit());
        rule.setCooldown(read.getCooldown());
        rule.setDeviceButton(read.getDeviceButton());
        selectedTab.setText(rule.getName());
        shownRule = null;
        nameField.setText(rule.getName());
        enabledBox.setSelected(rule.isEnabled());
        limitField.setText(String.valueOf(rule.getLimit()));
        cooldownField.setText(String.valueOf(rule.getCooldown()));
        buttonField.setText(rule.getDeviceButton());
        shownRule = rule;
        for (Tab tab : tabPane.getTabs()) {
            tab.setContent(null);
        }
        selectedTab.setContent(ruleArea);
        refreshLayout();
    }

    private static void releaseActions(FlowRule rule) {
        if (rule.getEvent() != null) {
            rule.getEvent().release();
        }
        for (AbstractAction action : rule.getFlow()) {
            action.release();
        }
    }

    private void applyCode() {
        try {
            setContent("", codeArea.getText());
            RuleEngine.getInstance().save();
        } catch (JSONException e) {
            Logger.getInstance().error("Rules", "The code is no rule: " + e.getMessage());
        }
    }

    /** Builds the shown rule's rows again, in the order of its trigger and flow, and saves. */
    void refreshLayout() {
        sidePane.getChildren().clear();
        mainPane.getChildren().clear();
        if (shownRule.getEvent() != null) {
            sidePane.getChildren().add(row(shownRule.getEvent(), new RemoveSidePaneChildTask(this, 0)));
        }
        List<AbstractAction> flow = shownRule.getFlow();
        for (int i = 0; i < flow.size(); i++) {
            mainPane.getChildren().add(row(flow.get(i), new RemoveMainPaneChildTask(this, i)));
        }
        ruleChanged();
    }

    /** Shows the shown rule's new code and saves the rules. */
    private void ruleChanged() {
        shownCode = shownRule.toJson().toString(2);
        codeArea.setText(shownCode);
        RuleEngine.getInstance().save();
    }

    /** Shows and saves the shown rule if its code is not the one shown last. */
    private void codeChanged() {
        if (shownRule != null && !shownRule.toJson().toString(2).equals(shownCode)) {
            ruleChanged();
        }
    }

    /** A row: the action's own pane and its remove button; rows are dragged onto each other to reorder. */
    private VBox row(AbstractAction action, Runnable remove) {
        if (action instanceof app.core.actions.base.AbstractAction) {
            ((app.core.actions.base.AbstractAction) action).listener = changed -> ruleChanged();
        }
        Pane pane = shownRule.getDeviceButton().startsWith("hold:") ? action.createHoldPane() : action.createEditorPane(0, 2, 2, 0, 0);
        Button removeButton = new Button("x");
        removeButton.setOnAction(e -> remove.run());
        VBox box = new VBox(new HBox(4, pane, removeButton));
        if (action instanceof app.core.base.actions.AbstractAction) {
            box.setOnMouseClicked(new DoubleClickOpenHandler(this, (app.core.base.actions.AbstractAction) action));
        }
        box.setOnDragDetected(new FullDragStartHandler(box));
        box.setOnMouseDragReleased(e -> {
            List<AbstractAction> flow = shownRule.getFlow();
            int from = mainPane.getChildren().indexOf(e.getGestureSource());
            int to = mainPane.getChildren().indexOf(box);
            if (from >= 0 && to >= 0 && from != to) {
                flow.add(to, flow.remove(from));
                refreshLayout();
            }
        });
        return box;
    }

    /** A picture of the shown rule's panes; safe off the FX thread. */
    Image takeSnapshot() {
        return Browser.callOnFxThread(() -> ruleArea.snapshot(null, null));
    }
}
