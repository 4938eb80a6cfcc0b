/*
 * Builds an undecorated dialog for editing a ChangeButtonVisualsAction, where each row pairs a
 * check box saying whether the action changes a property with the controls holding the new value.
 * populate copies an action into the controls and sets loaded, and saveToAction copies them back,
 * so populate has to run first or nothing is written. The handler classes of this package share
 * the frame's package-private fields: they restyle its buttons and set textVAlign, textHAlign and
 * bgDirection, which only saveToAction turns into action values. A chosen image is copied into the
 * icon directory, and the stored copy's bare name is kept in imageFileName.
 */
package app.action.visuals;

import app.core.base.AppPaths;
import app.core.base.actions.AbstractAction;
import app.core.logging.Logger;
import app.core.theme.ThemeManager;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.icon.action.model.IconAction;
import app.tools.icon.model.IconEdit;
import app.util.ColorUtil;
import app.util.PlatformUtils;
import app.util.SizeUtils;

import com.google.common.io.Files;

import java.awt.MouseInfo;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.coobird.thumbnailator.Thumbnails;

/**
 * Stage subclass whose fields stay package-private so the handler classes in this package can
 * reach its controls and selection state directly.
 */
public class ButtonVisualsFrame extends Stage {

    /**
     * Self reference. Lambdas and anonymous handlers use it as the owner window for context menus,
     * and the handlers use it as frame.frame to move, hide or own windows.
     */
    ButtonVisualsFrame frame = this;
    /**
     * Scene coordinates of the last press on the title bar, set by DragStartHandler and subtracted
     * by DragHandler. For example, a press at scene (40, 10) followed by a drag to screen (500,
     * 300) puts the window at (460, 290), keeping the grab point under the pointer.
     */
    double pressX = 0;
    double pressY = 0;


    /**
     * The two background colors and the text color. saveToAction stores each one as an ARGB int,
     * and populate reads them back with the alpha kept.
     */
    ColorPicker bgStartPicker;
    ColorPicker bgEndPicker;
    ColorPicker textColorPicker;

    /**
     * The ...Check boxes only say which properties the action changes. The values themselves come
     * from the other controls, including the three ...Option boxes for transparency, rounded
     * corners and full-size icons.
     */
    CheckBox titleCheck;
    CheckBox bgColorCheck;
    CheckBox iconCheck;
    CheckBox transparentBgCheck;
    CheckBox roundedCornersCheck;
    CheckBox fullSizeIconsCheck;
    CheckBox textColorCheck;
    CheckBox textAlignVertCheck;
    CheckBox textAlignHorCheck;
    CheckBox transparentBgOption;
    CheckBox roundedCornerOption;
    CheckBox fullSizeIconOption;
    CheckBox textSizeCheck;
    CheckBox bgDirectionCheck;

    /**
     * Three-way selectors with no state of their own. The chosen button is shown only by its
     * ...Selected style class, and the chosen value lives in textVAlign, textHAlign or
     * bgDirection.
     */
    Button textAlignTopButton;
    Button textAlignMiddleButton;
    Button textAlignBottomButton;
    Button textAlignLeftButton;
    Button textAlignCenterButton;
    Button textAlignRightButton;
    Button bgDirVerticalButton;
    Button bgDirHorizontalButton;
    Button bgDirDiagonalButton;

    /**
     * Title text. InsertTextOptionListener appends to it, and saveToAction writes it as the action
     * title.
     */
    TextArea labelText;
    /**
     * Shown to the user only. The name the action stores is imageFileName, which after a choice is
     * the stored copy's name rather than this absolute source path.
     */
    TextField imagePathField;
    Button insertTextButton;

    // 1 = top, 2 = middle, 3 = bottom
    int textVAlign;
    // 4 = left, 5 = center, 6 = right
    int textHAlign;
    // 1 = vertical, 2 = horizontal, 3 = diagonal
    int bgDirection = 1;
    /**
     * Holds "Auto" or a number string from 6 to 100, which saveToAction maps to -1 or to the
     * parsed number.
     */
    ComboBox<String> sizeCombo;
    /**
     * Set only by populate. While it is false, saveToAction returns at once, so a frame that was
     * never populated writes nothing.
     */
    boolean loaded = false;
    /**
     * Must be a ChangeButtonVisualsAction, because populate and saveToAction cast it to that type
     * and would throw ClassCastException otherwise.
     */
    AbstractAction editedAction = null;
    /**
     * Bare name of the icon file inside the icon directory. It is the timestamped name from
     * storeIcon, "" when storing failed, or the name taken from the action, and it stays null
     * until one of these sets it.
     */
    String imageFileName;

    /**
     * Icon edits for the current image. EditIconHandler hands this same list object to the icon
     * editor, and saveToAction casts each entry to IconAction.
     */
    ArrayList<IconEdit> iconList = new ArrayList<IconEdit>();

    /**
     * Builds the whole scene in one pass. parent is passed only to the DismissHandler.
     */
    public ButtonVisualsFrame(Stage parent, Object[] parentObj) {

        // There is no native title bar, so the title bar built below, with its drag handlers, is
        // what lets the user move the window.
        initStyle(StageStyle.UNDECORATED);

        StackPane root = new StackPane();
        SizeUtils.setupRoot(root, this);
        root.getStylesheets().add("frames.css");
        root.getStyleClass().add("baseStage");

        BorderPane pane = new BorderPane();
        // The handler given to the bottom bar writes the form into the edited action and then
        // hides this frame.
        BorderPane bottomBar = SizeUtils.createBottomBar(this, new DismissHandler(this, parent));
        pane.setBottom(bottomBar);
        BorderPane topBar = SizeUtils.createTitleBar(this, Messages.getString("AddChangeButtonVisualsAction.Title"));
        // The press and drag handlers work as a pair: the press records the grab offset that every
        // following drag event subtracts.
        topBar.setOnMousePressed(new DragStartHandler(this));
        topBar.setOnMouseDragged(new DragHandler(this));
        pane.setTop(topBar);



        // The main content sits on the left of the window's pane with a 20-pixel margin on all
        // sides.
        BorderPane mainContentPanel = new BorderPane();
        BorderPane.setMargin(mainContentPanel, new Insets(20,20,20,20));

        textColorPicker = new ColorPicker();
        textColorPicker.setLayoutX(130);
        if (PlatformUtils.isWideLayout()) {
            textColorPicker.setLayoutX(144);
        }

        // Press and release events on the picker are consumed here, so they stop at this node and
        // do not bubble up to parent nodes.
        textColorPicker.setOnMousePressed(mouseEvent -> {
            mouseEvent.consume();
        });
        textColorPicker.setOnMouseReleased(mouseEvent -> {
            mouseEvent.consume();
        });
        // A right-click builds a fresh menu every time, so the menu always lists the colors copied
        // so far. Clicks with other buttons are left unconsumed.
        textColorPicker.setOnMouseClicked(mouseEvent -> {

            if (mouseEvent.getButton() == MouseButton.SECONDARY) {
                final ContextMenu contextMenu = new ContextMenu();
                contextMenu.getStyleClass().add("GenericContextMenu");
                contextMenu.setStyle(ThemeManager.getInstance().getMenuStyle());

                // Copy passes the picker's current color to ColorUtil.copyColor. The paste entries
                // below are built from ColorUtil.getCopiedColors.
                MenuItem copyItem = new MenuItem();
                copyItem.setText("Copy");
                copyItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent actionEvent) {

                        ColorUtil.copyColor(textColorPicker.getValue());
                    }
                });
                contextMenu.getItems().add(copyItem);

                // The separator and the paste entries appear only when at least one color has been
                // copied.
                if (ColorUtil.getCopiedColors().size() > 0) {
                    contextMenu.getItems().add(new SeparatorMenuItem());

                    // Each entry captures its own final color, so choosing it sets exactly that
                    // color. The entry shows a 16 by 16 swatch styled with the color's web string.
                    for (final Color color : ColorUtil.getCopiedColors()) {
                        String cs = ColorUtil.toWebString(color);
                        MenuItem menuItem = new MenuItem();
                        menuItem.setText(Messages.getString("General.paste") + " " + cs);

                        final HBox colorBar = new HBox();
                        SizeUtils.setSize(colorBar, 16, 16);
                        colorBar.setStyle("-fx-background-color: " + cs);
                        menuItem.setGraphic(colorBar);

                        menuItem.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent actionEvent) {
                                textColorPicker.setValue(color);
                            }
                        });
                        // Index 1 puts each entry straight after Copy and ahead of the earlier
                        // ones. For example, with copied colors A then B, the menu reads Copy, B,
                        // A, separator.
                        contextMenu.getItems().add(1, menuItem);
                    }
                }

                // The menu opens at the pointer's screen position, read from AWT, and is owned by
                // this window. Only the secondary-button click is consumed.
                contextMenu.show(frame,  MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);

                mouseEvent.consume();
            }
        });

        // The three value check boxes are created before the rows that place them next to their
        // matching ...Check boxes.
        transparentBgOption = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_transparent_background"));
        SizeUtils.setHeight(transparentBgOption, 24);
        roundedCornerOption = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_rounded_corner"));
        SizeUtils.setHeight(roundedCornerOption, 24);
        fullSizeIconOption = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_icon_full_button_size"));
        SizeUtils.setHeight(fullSizeIconOption, 24);



        // The explanation wraps within 760 pixels, inside the 800-pixel-wide scene, and has a
        // 40-pixel gap below it.
        Label inheritanceExplained = new Label(Messages.getString("AddChangeButtonVisualsAction.Label_Full_explanation"));
        inheritanceExplained.getStyleClass().add("StandardLabel");
        inheritanceExplained.setWrapText(true);
        inheritanceExplained.setMaxWidth(760);
        mainContentPanel.setTop(inheritanceExplained);
        BorderPane.setMargin(inheritanceExplained, new Insets(0, 0, 40, 0));


        // Every row below has the same shape: a ...Check box fixed at 290 by 24, so the value
        // controls line up in one column, followed by those controls.
        HBox titleRow = new HBox();
        titleRow.setAlignment(Pos.TOP_LEFT);
        titleCheck = new CheckBox(Messages.getString("AddChangeButtonVisualsAction.Label_title_change"));
        titleCheck.getStyleClass().add("StandardLabel");
        SizeUtils.setWidth(titleCheck, 290);
        SizeUtils.setHeight(titleCheck, 24);
        HBox titleInputBox = new HBox();
        labelText = new TextArea();
        labelText.getStyleClass().add("StandardTextfield");
        labelText.setMaxWidth(300);
        labelText.setPrefRowCount(3);
        VBox.setMargin(labelText, new Insets(0,0,0,0));
        titleInputBox.getChildren().add(labelText);

        // The + button opens a popup of text options, and InsertTextOptionListener appends the
        // chosen option's text to labelText.
        insertTextButton = new Button("+");
        insertTextButton.getStyleClass().add("StandardButtonDarker");
        insertTextButton.setOnAction(new InsertTextButtonHandler(this));
        titleInputBox.getChildren().add(insertTextButton);
        titleRow.getChildren().addAll(titleCheck, titleInputBox);







        HBox bgColorRow = new HBox();
        bgColorRow.setAlignment(Pos.TOP_LEFT);
        bgColorCheck = new CheckBox(Messages.getString("AddChangeButtonVisualsAction.Label_bgcolor_change"));
        bgColorCheck.getStyleClass().add("StandardLabel");
        SizeUtils.setWidth(bgColorCheck, 290);
        SizeUtils.setHeight(bgColorCheck, 24);

        // The start picker, the end picker and the sync button share one row, spaced 10 pixels
        // apart.
        HBox bgColorBox = new HBox(10);
        bgStartPicker = new ColorPicker();
        bgColorBox.getChildren().add(bgStartPicker);

        // Behaves like the text color picker: presses and releases stop here, and a right-click
        // opens a Copy and paste menu that acts on the start color.
        bgStartPicker.setOnMousePressed(mouseEvent -> {
            mouseEvent.consume();
        });
        bgStartPicker.setOnMouseReleased(mouseEvent -> {
            mouseEvent.consume();
        });
        bgStartPicker.setOnMouseClicked(mouseEvent -> {

            if (mouseEvent.getButton() == MouseButton.SECONDARY) {
                final ContextMenu contextMenu = new ContextMenu();
                contextMenu.getStyleClass().add("GenericContextMenu");
                contextMenu.setStyle(ThemeManager.getInstance().getMenuStyle());

                MenuItem copyItem = new MenuItem();
                copyItem.setText("Copy");
                copyItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent actionEvent) {

                        ColorUtil.copyColor(bgStartPicker.getValue());
                    }
                });
                contextMenu.getItems().add(copyItem);


                if (ColorUtil.getCopiedColors().size() > 0) {
                    contextMenu.getItems().add(new SeparatorMenuItem());

                    for (final Color color : ColorUtil.getCopiedColors()) {
                        String cs = ColorUtil.toWebString(color);
                        MenuItem menuItem = new MenuItem();
                        menuItem.setText(Messages.getString("General.paste") + " " + cs);

                        final HBox colorBar = new HBox();
                        SizeUtils.setSize(colorBar, 16, 16);
                        colorBar.setStyle("-fx-background-color: " + cs);
                        menuItem.setGraphic(colorBar);

                        menuItem.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent actionEvent) {
                                bgStartPicker.setValue(color);
                            }
                        });
                        contextMenu.getItems().add(1, menuItem);
                    }
                }

                contextMenu.show(frame,  MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);

                mouseEvent.consume();
            }
        });

        // The end color picker, with the same context menu acting on the end color.
        bgEndPicker = new ColorPicker();
        bgEndPicker.setLayoutX(130);
        if (PlatformUtils.isWideLayout()) {
            bgEndPicker.setLayoutX(144);
        }
        bgColorBox.getChildren().add(bgEndPicker);

        bgEndPicker.setOnMousePressed(mouseEvent -> {
            mouseEvent.consume();
        });
        bgEndPicker.setOnMouseReleased(mouseEvent -> {
            mouseEvent.consume();
        });
        bgEndPicker.setOnMouseClicked(mouseEvent -> {

            if (mouseEvent.getButton() == MouseButton.SECONDARY) {
                final ContextMenu contextMenu = new ContextMenu();
                contextMenu.getStyleClass().add("GenericContextMenu");
                contextMenu.setStyle(ThemeManager.getInstance().getMenuStyle());

                MenuItem copyItem = new MenuItem();
                copyItem.setText("Copy");
                copyItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent actionEvent) {

                        ColorUtil.copyColor(bgEndPicker.getValue());
                    }
                });
                contextMenu.getItems().add(copyItem);

                if (ColorUtil.getCopiedColors().size() > 0) {
                    contextMenu.getItems().add(new SeparatorMenuItem());

                    for (final Color color : ColorUtil.getCopiedColors()) {
                        String cs = ColorUtil.toWebString(color);
                        MenuItem menuItem = new MenuItem();
                        menuItem.setText(Messages.getString("General.paste") + " " + cs);

                        final HBox colorBar = new HBox();
                        SizeUtils.setSize(colorBar, 16, 16);
                        colorBar.setStyle("-fx-background-color: " + cs);
                        menuItem.setGraphic(colorBar);

                        menuItem.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent actionEvent) {
                                bgEndPicker.setValue(color);
                            }
                        });
                        contextMenu.getItems().add(1, menuItem);
                    }
                }

                contextMenu.show(frame,  MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);

                mouseEvent.consume();
            }
        });

        // Copies the start color into the end picker, so both background colors become equal.
        Button syncColors = new Button(Messages.getString("Button.Sync_colors"));
        syncColors.getStyleClass().add("StandardButtonDarker");
        syncColors.setMaxWidth(80);
        syncColors.setOnAction(new SyncColorsHandler(this));
        bgColorBox.getChildren().add(syncColors);

        bgColorRow.getChildren().addAll(bgColorCheck, bgColorBox);

        // All three direction buttons start in their plain style. Either populate or a click marks
        // the chosen one.
        HBox bgDirectionRow = new HBox();
        bgDirectionRow.setAlignment(Pos.TOP_LEFT);
        bgDirectionCheck = new CheckBox(Messages.getString("AddChangeButtonVisualsAction.Label_bgdirection_change"));
        bgDirectionCheck.getStyleClass().add("StandardLabel");
        SizeUtils.setWidth(bgDirectionCheck, 290);
        SizeUtils.setHeight(bgDirectionCheck, 24);

        HBox bgDirectionBox = new HBox(10);
        bgDirVerticalButton = new Button("");
        bgDirVerticalButton.getStyleClass().add("btnBgDirectionVertical");
        bgDirVerticalButton.setOnAction(new BgVerticalHandler(this));
        bgDirectionBox.getChildren().add(bgDirVerticalButton);

        bgDirHorizontalButton = new Button("");
        bgDirHorizontalButton.getStyleClass().add("btnBgDirectionHorizontal");
        bgDirHorizontalButton.setOnAction(new BgHorizontalHandler(this));
        bgDirectionBox.getChildren().add(bgDirHorizontalButton);

        bgDirDiagonalButton = new Button("");
        bgDirDiagonalButton.getStyleClass().add("btnBgDirectionDiagonal");
        bgDirDiagonalButton.setOnAction(new BgDiagonalHandler(this));
        bgDirectionBox.getChildren().add(bgDirDiagonalButton);

        bgDirectionRow.getChildren().addAll(bgDirectionCheck, bgDirectionBox);



        HBox iconRow = new HBox();
        iconRow.setAlignment(Pos.TOP_LEFT);
        iconCheck = new CheckBox(Messages.getString("AddChangeButtonVisualsAction.Label_icon_change"));
        iconCheck.getStyleClass().add("StandardLabel");
        SizeUtils.setWidth(iconCheck, 290);
        SizeUtils.setHeight(iconCheck, 24);
        HBox iconBox = new HBox(10);
        imagePathField = new TextField();
        imagePathField.getStyleClass().add("StandardTextfield");
        imagePathField.setPrefWidth(200);
        imagePathField.setMaxWidth(200);
        // Opens a menu offering an image from a file or from an icon pack. The handler receives
        // this button so it can position that menu.
        final Button button = new Button(Messages.getString("Button.Change_Image"));
        button.getStyleClass().add("StandardButtonDarker");
        button.setOnAction(new ImageSourceMenuHandler(this, button));
        iconBox.getChildren().add(imagePathField);
        iconBox.getChildren().add(button);


        // Opens the icon editor on the stored image, passing along iconList.
        Button editIcon = new Button(Messages.getString("TouchObjectFrame.MenuItem_edit_icon") + "...");
        editIcon.getStyleClass().add("StandardButtonDarker");
        editIcon.setOnAction(new EditIconHandler(this));
        iconBox.getChildren().add(editIcon);

        iconRow.getChildren().addAll(iconCheck, iconBox);


        // Pairs the flag for whether the action changes transparency with the value it sets, the
        // same pattern the rounded-corner and full-size-icon rows use.
        HBox transparentRow = new HBox();
        transparentRow.setAlignment(Pos.TOP_LEFT);
        transparentBgCheck = new CheckBox(Messages.getString("AddChangeButtonVisualsAction.Label_transparent_background"));
        transparentBgCheck.getStyleClass().add("StandardLabel");
        SizeUtils.setWidth(transparentBgCheck, 290);
        SizeUtils.setHeight(transparentBgCheck, 24);
        transparentRow.getChildren().addAll(transparentBgCheck,transparentBgOption);

        HBox roundCornersRow = new HBox();
        roundCornersRow.setAlignment(Pos.TOP_LEFT);
        roundedCornersCheck = new CheckBox(Messages.getString("AddChangeButtonVisualsAction.Label_rounded_corners"));
        roundedCornersCheck.getStyleClass().add("StandardLabel");
        SizeUtils.setWidth(roundedCornersCheck, 290);
        SizeUtils.setHeight(roundedCornersCheck, 24);
        roundCornersRow.getChildren().addAll(roundedCornersCheck, roundedCornerOption);

        HBox fullSizeIconsRow = new HBox();
        fullSizeIconsRow.setAlignment(Pos.TOP_LEFT);
        fullSizeIconsCheck = new CheckBox(Messages.getString("AddChangeButtonVisualsAction.Label_full_size_icons"));
        fullSizeIconsCheck.getStyleClass().add("StandardLabel");
        SizeUtils.setWidth(fullSizeIconsCheck, 290);
        SizeUtils.setHeight(fullSizeIconsCheck, 24);
        fullSizeIconsRow.getChildren().addAll(fullSizeIconsCheck, fullSizeIconOption);

        HBox textColorRow = new HBox();
        textColorRow.setAlignment(Pos.TOP_LEFT);
        textColorCheck = new CheckBox(Messages.getString("AddChangeButtonVisualsAction.Label_text_color"));
        textColorCheck.getStyleClass().add("StandardLabel");
        SizeUtils.setWidth(textColorCheck, 290);
        SizeUtils.setHeight(textColorCheck, 24);
        textColorRow.getChildren().addAll(textColorCheck, textColorPicker);

        // The vertical alignment buttons write 1, 2 or 3 to textVAlign through their handlers.
        HBox textVerticalAligmentRow = new HBox();
        textVerticalAligmentRow.setAlignment(Pos.TOP_LEFT);
        textAlignVertCheck = new CheckBox(Messages.getString("AddChangeButtonVisualsAction.Label_text_alignment_vert"));
        textAlignVertCheck.getStyleClass().add("StandardLabel");
        SizeUtils.setWidth(textAlignVertCheck, 290);
        SizeUtils.setHeight(textAlignVertCheck, 24);

        HBox textVerticalBox = new HBox(10);
        textAlignTopButton = new Button("");
        textAlignTopButton.getStyleClass().add("btnTextAlignTop");
        textAlignTopButton.setOnAction(new TextTopHandler(this));
        textVerticalBox.getChildren().add(textAlignTopButton);

        textAlignMiddleButton = new Button("");
        textAlignMiddleButton.getStyleClass().add("btnTextAlignMiddle");
        textAlignMiddleButton.setOnAction(new TextMiddleHandler(this));
        textVerticalBox.getChildren().add(textAlignMiddleButton);

        textAlignBottomButton = new Button("");
        textAlignBottomButton.getStyleClass().add("btnTextAlignBottom");
        textAlignBottomButton.setOnAction(new TextBottomHandler(this));
        textVerticalBox.getChildren().add(textAlignBottomButton);

        textVerticalAligmentRow.getChildren().addAll(textAlignVertCheck, textVerticalBox);


        HBox textHorizontalAligmentRow = new HBox();
        textHorizontalAligmentRow.setAlignment(Pos.TOP_LEFT);
        textAlignHorCheck = new CheckBox(Messages.getString("AddChangeButtonVisualsAction.Label_text_alignment_hor"));
        textAlignHorCheck.getStyleClass().add("StandardLabel");
        SizeUtils.setWidth(textAlignHorCheck, 290);
        SizeUtils.setHeight(textAlignHorCheck, 24);

        // The horizontal alignment buttons write 4, 5 or 6 to textHAlign through their handlers,
        // continuing on from the vertical values 1 to 3.
        HBox textHorizontalBox = new HBox(10);
        textAlignLeftButton = new Button("");
        textAlignLeftButton.getStyleClass().add("btnTextAlignLeft");
        textAlignLeftButton.setOnAction(new AlignLeftHandler(this));
        textHorizontalBox.getChildren().add(textAlignLeftButton);

        textAlignCenterButton = new Button("");
        textAlignCenterButton.getStyleClass().add("btnTextAlignCenter");
        textAlignCenterButton.setOnAction(new AlignCenterHandler(this));
        textHorizontalBox.getChildren().add(textAlignCenterButton);

        textAlignRightButton = new Button("");
        textAlignRightButton.getStyleClass().add("btnTextAlignRight");
        textAlignRightButton.setOnAction(new AlignRightHandler(this));
        textHorizontalBox.getChildren().add(textAlignRightButton);

        textHorizontalAligmentRow.getChildren().addAll(textAlignHorCheck, textHorizontalBox);


        HBox textSizeRow = new HBox();
        textSizeRow.setAlignment(Pos.TOP_LEFT);
        textSizeCheck = new CheckBox(Messages.getString("AddChangeButtonVisualsAction.Label_text_size"));
        textSizeCheck.getStyleClass().add("StandardLabel");
        SizeUtils.setWidth(textSizeCheck, 290);
        SizeUtils.setHeight(textSizeCheck, 24);


        // buildSizeBox also assigns sizeCombo, which populate and saveToAction use, so it has to
        // run here in the constructor.
        textSizeRow.getChildren().addAll(textSizeCheck,buildSizeBox());

        // The rows appear top to bottom in this order, 20 pixels apart.
        VBox col1 = new VBox(20);
        col1.getChildren().addAll(
                titleRow,
                textColorRow,
                textVerticalAligmentRow,
                textHorizontalAligmentRow,
                bgColorRow,
                bgDirectionRow,
                transparentRow,
                roundCornersRow,

                iconRow,
                fullSizeIconsRow,
                textSizeRow);

        mainContentPanel.setLeft(col1);

        pane.setLeft(mainContentPanel);

        // The right and center boxes are added empty.
        VBox rightbox = new VBox(10);
        pane.setRight(rightbox);

        VBox leftbox = new VBox(10);
        pane.setCenter(leftbox);

        root.getChildren().add(pane);
        // The scene is 800 by 740, with a dark fill behind the root.
        Scene scene = new Scene(root, 800, 740);
        scene.setFill(Color.valueOf("#1e1e1e"));
        this.setScene(scene);


        // Every key press that reaches the scene goes to EscapeKeyHandler, which hides the window
        // on Escape without calling saveToAction.
        scene.setOnKeyPressed(new EscapeKeyHandler(this));

    }

    /**
     * Builds the text size combo box (Auto, and 6-100).
     *
     * @return the box holding the combo box
     */
    private HBox buildSizeBox() {
        // The items are "Auto" followed by the strings "6" through "100", 96 entries in all. No
        // value is selected until populate sets one.
        HBox sizeBox = new HBox();
        sizeCombo = new ComboBox();
        sizeCombo.getStyleClass().add("StandardComboBox");
        sizeCombo.setPrefWidth(95);
        sizeCombo.setMaxWidth(95);
        sizeCombo.setMinWidth(95);
        sizeCombo.getItems().add("Auto");
        for (int i = 6; i < 101; i++) {
            sizeCombo.getItems().add(String.valueOf(i));
        }
        sizeBox.getChildren().add(sizeCombo);

        return sizeBox;
    }

    /**
     * Picks an image with a file chooser filtered to jpg, png and gif files. The chooser starts in
     * the last image folder when that folder still exists.
     */
    protected final void chooseImage() {
        final String lastDirPath = Pref.getInstance().getLastImageDir();

        final FileChooser fc = new FileChooser();
        fc.setTitle(Messages.getString("TouchObjectFrame.open_file_image_title"));
        fc.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(Messages.getString(
                        "TouchObjectFrame.open_file_image_title"), "*.jpg", "*.png", "*.gif"));

        final File lastDir = new File(lastDirPath);
        if (lastDir.exists()) {
            fc.setInitialDirectory(lastDir);
        }

        // Blocks until the dialog closes. A null result means the user cancelled, and nothing
        // changes.
        File f = fc.showOpenDialog(this);

        if (f != null) {
            // Remembers the folder for the next chooser, shows the source path, and keeps the name
            // of the stored copy, which is "" if storing failed.
            Pref.getInstance().setLastImageDir(f.getParent());

            imagePathField.setText(f.getAbsolutePath());
            imageFileName = storeIcon(f.getAbsolutePath());

        }
    }

    /**
     * Shrinks the selected file to a thumbnail fitting 128x128 and stores it in the local storage.
     * GIF files are copied unchanged.
     *
     * @param imageFileName path of the source image
     * @return the name of the stored file, or "" when it could not be stored
     */
    private static String storeIcon(String imageFileName) {
        // Chooses the stored format from the lowercased path: ".jpg" gives a jpg thumbnail, ".gif"
        // gives an unresized copy, and anything else a png thumbnail. The checks test for
        // substrings and the gif check runs last, so "Photo.JPG" becomes jpg, and a path
        // containing both ".jpg" and ".gif" becomes gif.
        boolean createThumbnail = true;

        String ext = ".png";
        if (imageFileName.toLowerCase().contains(".jpg")) {
            ext = ".jpg";
        }
        if (imageFileName.toLowerCase().contains(".gif")) {
            ext = ".gif";
            createThumbnail = false;
        }

        // The stored name is built from the current time in milliseconds plus the extension, not
        // from the source file's name.
        final long timestamp = new Date().getTime();
        final String filename = timestamp + ext;
        // Full path used for writing. Only the bare filename is returned, so callers join it with
        // the icon directory again, as EditIconHandler does.
        final String storeFilename = AppPaths.getIconDirectory() + File.separator + timestamp + ext;

        try {
            if (createThumbnail) {
                // Thumbnailator fits the image inside 128 by 128 while keeping its aspect ratio,
                // so a 512 by 256 source becomes 128 by 64. It writes ARGB pixels in the format
                // the extension names.
                Thumbnails.of(imageFileName)
                        .size(128,128)
                        .imageType(BufferedImage.TYPE_INT_ARGB)
                        .toFile(storeFilename);
            } else {
                // GIF files skip resizing and are copied unchanged with Guava's Files.copy.
                Files.copy(new File(imageFileName),new File(storeFilename));
            }
        } catch (IOException e) {
            // Nothing was stored, so no icon name is kept.
            Logger.getInstance().error("Icon", "Could not store the icon: " + e.getMessage());
            return "";
        }
        // Only the name is returned, and the caller keeps it in imageFileName.
        return filename;
    }

    /**
     * Sets the icon image from the given file.
     *
     * @param f the image file
     */
    public final void setImageFile(final File f) {
        // Stores the image the same way chooseImage does after its dialog, but does not update the
        // last-image-folder preference.
        imagePathField.setText(f.getAbsolutePath());
        imageFileName = storeIcon(f.getAbsolutePath());
    }






    /**
     * Fills the form in the frame from an existing action.
     *
     * @param action the action to show
     */
    public final void populate(AbstractAction action) {
        // Remembers the action for saveToAction and sets loaded, so that a later save writes into
        // it.
        editedAction = action;
        loaded = true;

        // Each ...Check box takes the matching change flag from the action.
        titleCheck.setSelected(((ChangeButtonVisualsAction)action).getChangeTitle());
        iconCheck.setSelected(((ChangeButtonVisualsAction)action).getChangeIcon());
        bgColorCheck.setSelected(((ChangeButtonVisualsAction)action).getChangeBgColor());
        textColorCheck.setSelected(((ChangeButtonVisualsAction)action).getChangeTextColor());
        fullSizeIconsCheck.setSelected(((ChangeButtonVisualsAction)action).getChangeFullIcon());
        roundedCornersCheck.setSelected(((ChangeButtonVisualsAction)action).getChangeRounded());
        textAlignHorCheck.setSelected(((ChangeButtonVisualsAction)action).getChangeAlignHor());
        textAlignVertCheck.setSelected(((ChangeButtonVisualsAction)action).getChangeAlignVert());
        transparentBgCheck.setSelected(((ChangeButtonVisualsAction)action).getChangeTransparent());
        textSizeCheck.setSelected(((ChangeButtonVisualsAction)action).getChangeTextSize());
        bgDirectionCheck.setSelected(((ChangeButtonVisualsAction)action).getChangeBgDirection());

        labelText.setText(((ChangeButtonVisualsAction)action).getTitle());
        imagePathField.setText(((ChangeButtonVisualsAction)action).getIconFilename());
        imageFileName = ((ChangeButtonVisualsAction)action).getIconFilename();
        // The entries are copied into the frame's own list object. Adding to or removing from
        // iconList afterwards leaves the action's list unchanged until saveToAction hands over a
        // new list.
        iconList.clear();
        iconList.addAll(((ChangeButtonVisualsAction)action).getIconActions());

        transparentBgOption.setSelected(((ChangeButtonVisualsAction)action).getTransparent());
        fullSizeIconOption.setSelected(((ChangeButtonVisualsAction)action).getFullIcon());
        roundedCornerOption.setSelected(((ChangeButtonVisualsAction)action).getRounded());

        // Colors are stored as ARGB ints, and new java.awt.Color(int, true) keeps the alpha byte
        // before the conversion to a JavaFX color.
        bgStartPicker.setValue(ColorUtil.toFxColor(new java.awt.Color(((ChangeButtonVisualsAction)action).getBgStartColor(), true)));
        bgEndPicker.setValue(ColorUtil.toFxColor(new java.awt.Color(((ChangeButtonVisualsAction)action).getBgEndColor(), true)));
        textColorPicker.setValue(ColorUtil.toFxColor(new java.awt.Color(((ChangeButtonVisualsAction)action).getTextColor(), true)));


        textVAlign = ((ChangeButtonVisualsAction)action).getAlignVert();
        textHAlign = ((ChangeButtonVisualsAction)action).getAlignHor();
        bgDirection = ((ChangeButtonVisualsAction)action).getBgDirection();
        // A size of -1 stands for automatic and shows as "Auto". Any other number shows as its
        // string, for example 24 as "24".
        int sizeNum = ((ChangeButtonVisualsAction)action).getTextSize();
        if (sizeNum == -1) {
            sizeCombo.setValue("Auto");
        } else {
            sizeCombo.setValue(sizeNum +"");
        }

        // Restyles the buttons to match the loaded values. A value that matches no case in this
        // switch, or in the two below, leaves those buttons' styles as they were.
        switch (textVAlign) {
            case 1:
                textAlignTopButton.getStyleClass().remove("btnTextAlignTop");
                textAlignTopButton.getStyleClass().add("btnTextAlignTopSelected");
                textAlignMiddleButton.getStyleClass().remove("btnTextAlignMiddleSelected");
                textAlignMiddleButton.getStyleClass().add("btnTextAlignMiddle");
                textAlignBottomButton.getStyleClass().remove("btnTextAlignBottomSelected");
                textAlignBottomButton.getStyleClass().add("btnTextAlignBottom");
                break;
            case 2:
                textAlignTopButton.getStyleClass().remove("btnTextAlignTopSelected");
                textAlignTopButton.getStyleClass().add("btnTextAlignTop");
                textAlignMiddleButton.getStyleClass().remove("btnTextAlignMiddle");
                textAlignMiddleButton.getStyleClass().add("btnTextAlignMiddleSelected");
                textAlignBottomButton.getStyleClass().remove("btnTextAlignBottomSelected");
                textAlignBottomButton.getStyleClass().add("btnTextAlignBottom");
                break;
            case 3:
                textAlignTopButton.getStyleClass().remove("btnTextAlignTopSelected");
                textAlignTopButton.getStyleClass().add("btnTextAlignTop");
                textAlignMiddleButton.getStyleClass().remove("btnTextAlignMiddleSelected");
                textAlignMiddleButton.getStyleClass().add("btnTextAlignMiddle");
                textAlignBottomButton.getStyleClass().remove("btnTextAlignBottom");
                textAlignBottomButton.getStyleClass().add("btnTextAlignBottomSelected");
                break;

        }
        switch (textHAlign) {
            case 4:
                textAlignLeftButton.getStyleClass().remove("btnTextAlignLeft");
                textAlignLeftButton.getStyleClass().add("btnTextAlignLeftSelected");
                textAlignCenterButton.getStyleClass().remove("btnTextAlignCenterSelected");
                textAlignCenterButton.getStyleClass().add("btnTextAlignCenter");
                textAlignRightButton.getStyleClass().remove("btnTextAlignRightSelected");
                textAlignRightButton.getStyleClass().add("btnTextAlignRight");
                break;
            case 5:
                textAlignLeftButton.getStyleClass().remove("btnTextAlignLeftSelected");
                textAlignLeftButton.getStyleClass().add("btnTextAlignLeft");
                textAlignCenterButton.getStyleClass().remove("btnTextAlignCenter");
                textAlignCenterButton.getStyleClass().add("btnTextAlignCenterSelected");
                textAlignRightButton.getStyleClass().remove("btnTextAlignRightSelected");
                textAlignRightButton.getStyleClass().add("btnTextAlignRight");
                break;
            case 6:
                textAlignLeftButton.getStyleClass().remove("btnTextAlignLeftSelected");
                textAlignLeftButton.getStyleClass().add("btnTextAlignLeft");
                textAlignCenterButton.getStyleClass().remove("btnTextAlignCenterSelected");
                textAlignCenterButton.getStyleClass().add("btnTextAlignCenter");
                textAlignRightButton.getStyleClass().remove("btnTextAlignRight");
                textAlignRightButton.getStyleClass().add("btnTextAlignRightSelected");
                break;

        }
        switch (bgDirection) {
            case 1:
                bgDirVerticalButton.getStyleClass().remove("btnBgDirectionVertical");
                bgDirVerticalButton.getStyleClass().add("btnBgDirectionVerticalSelected");
                bgDirHorizontalButton.getStyleClass().remove("btnBgDirectionHorizontalSelected");
                bgDirHorizontalButton.getStyleClass().add("btnBgDirectionHorizontal");
                bgDirDiagonalButton.getStyleClass().remove("btnBgDirectionDiagonalSelected");
                bgDirDiagonalButton.getStyleClass().add("btnBgDirectionDiagonal");
                break;
            case 2:
                bgDirVerticalButton.getStyleClass().remove("btnBgDirectionVerticalSelected");
                bgDirVerticalButton.getStyleClass().add("btnBgDirectionVertical");
                bgDirHorizontalButton.getStyleClass().remove("btnBgDirectionHorizontal");
                bgDirHorizontalButton.getStyleClass().add("btnBgDirectionHorizontalSelected");
                bgDirDiagonalButton.getStyleClass().remove("btnBgDirectionDiagonalSelected");
                bgDirDiagonalButton.getStyleClass().add("btnBgDirectionDiagonal");
                break;
            case 3:
                bgDirVerticalButton.getStyleClass().remove("btnBgDirectionVerticalSelected");
                bgDirVerticalButton.getStyleClass().add("btnBgDirectionVertical");
                bgDirHorizontalButton.getStyleClass().remove("btnBgDirectionHorizontalSelected");
                bgDirHorizontalButton.getStyleClass().add("btnBgDirectionHorizontal");
                bgDirDiagonalButton.getStyleClass().remove("btnBgDirectionDiagonal");
                bgDirDiagonalButton.getStyleClass().add("btnBgDirectionDiagonalSelected");
                break;

        }
    }

    /**
     * Writes the form into the action shown by populate, and marks the action's pane for
     * rebuilding so it shows the new values. A fresh form (no populate) has no action to write.
     */
    final void saveToAction() {
        if (!loaded) {
            return;
        }
        // Each ...Check box becomes the matching change flag. The values below are written whether
        // or not their flag is set.
        ChangeButtonVisualsAction action = (ChangeButtonVisualsAction) editedAction;
        action.setChangeTitle(titleCheck.isSelected());
        action.setChangeIcon(iconCheck.isSelected());
        action.setChangeBgColor(bgColorCheck.isSelected());
        action.setChangeTextColor(textColorCheck.isSelected());
        action.setChangeFullIcon(fullSizeIconsCheck.isSelected());
        action.setChangeRounded(roundedCornersCheck.isSelected());
        action.setChangeAlignHor(textAlignHorCheck.isSelected());
        action.setChangeAlignVert(textAlignVertCheck.isSelected());
        action.setChangeTransparent(transparentBgCheck.isSelected());
        action.setChangeTextSize(textSizeCheck.isSelected());
        action.setChangeBgDirection(bgDirectionCheck.isSelected());

        // imageFileName is written as the icon name, not the path shown in imagePathField.
        action.setTitle(labelText.getText());
        action.setIconFilename(imageFileName);
        // Each save builds a new list, casting every IconEdit to IconAction, so an entry of any
        // other type throws ClassCastException.
        ArrayList<IconAction> edits = new ArrayList<>();
        for (IconEdit edit : iconList) {
            edits.add((IconAction) edit);
        }
        // The action receives this new list, not iconList itself.
        action.setIconActions(edits);

        action.setTransparent(transparentBgOption.isSelected());
        action.setFullIcon(fullSizeIconOption.isSelected());
        action.setRounded(roundedCornerOption.isSelected());

        // Picker colors go back as ARGB ints, the form that populate reads.
        action.setBgStartColor(ColorUtil.toArgb(bgStartPicker.getValue()));
        action.setBgEndColor(ColorUtil.toArgb(bgEndPicker.getValue()));
        action.setTextColor(ColorUtil.toArgb(textColorPicker.getValue()));

        // The numbers set by the alignment and direction handlers are stored unchanged.
        action.setAlignVert(textVAlign);
        action.setAlignHor(textHAlign);
        action.setBgDirection(bgDirection);
        // populate always gives the combo a value, so this line sees either "Auto", stored as -1,
        // or a number string such as "12", stored as 12.
        action.setTextSize("Auto".equals(sizeCombo.getValue()) ? -1 : Integer.parseInt(sizeCombo.getValue()));
        action.markPaneDirty();
    }

    /**
     * Remembers the given color and replaces the icon edits with the given ones.
     */
    public final void addColorSwatch(Color color, ArrayList<IconEdit> iconActions) {
        // iconList is refilled in place, so anything holding this list object sees the new
        // contents. Passing iconList itself would leave it empty, because clear runs before
        // addAll.
        ColorUtil.rememberColor(color);
        iconList.clear();
        iconList.addAll(iconActions);
    }


}
