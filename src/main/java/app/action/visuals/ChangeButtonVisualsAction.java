/*
 * Holds one "change button visuals" action: flags pick which of a button's look settings to
 * change, and value fields hold the new settings. execute turns each set flag into one JSON
 * command for the button at buttonPosition on pageTitle, and sends them as a single batch through
 * a CommandSender. toJson and fromJson save and restore the flags, values and nested icon actions
 * under fixed keys. createPane builds a JavaFX summary panel from the same fields and keeps it in
 * cachedPane until markPaneDirty or releasePane forces a rebuild. recreateImage copies the chosen
 * icon to a new, time-stamped file.
 */
package app.action.visuals;

import app.core.base.AppPaths;
import app.core.base.actions.AbstractAction;
import app.core.logging.Logger;
import app.core.data.ActionData;
import app.core.model.ButtonPosition;
import app.core.net.CommandSender;
import app.core.theme.ActionColors;
import app.frames.Messages;
import app.icon.action.model.IconAction;
import app.util.ColorUtil;
import app.util.FileUtils;
import app.util.ImageCache;
import app.util.PlaceholderUtil;

import com.google.common.io.Files;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import net.coobird.thumbnailator.Thumbnails;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This action changes the visuals for a button.
 */
public class ChangeButtonVisualsAction extends AbstractAction {
    /**
     * Each flag chooses whether sendVisualsUpdate emits the matching update command and whether
     * createPane shows the matching row. The value fields below are kept even while their flag is
     * false, so they are serialized and shown again once the flag is set.
     */
    private boolean changeTitle = false;
    private boolean changeIcon = false;
    private boolean changeBgColor = false;
    private boolean changeTextColor = false;
    private boolean changeTransparent = false;
    private boolean changeRounded = false;
    private boolean changeFullIcon = false;
    private boolean changeAlignVert = false;
    private boolean changeAlignHor = false;
    private boolean changeTextSize = false;
    private boolean changeBgDirection = false;

    /**
     * The values sent to the button. Each one takes effect only when its change flag is set.
     */
    private String title = "";
    /**
     * Colors are stored as packed ARGB ints. The default -1 is 0xFFFFFFFF, which the preview's new
     * Color(-1, true) renders as opaque white.
     */
    private int bgStartColor = -1;
    private int bgEndColor = -1;
    private String iconFilename = "";
    private boolean transparent = false;
    private boolean rounded = false;
    private boolean fullIcon = false;
    private int textColor = -1;
    /**
     * Alignment codes as the preview reads them: alignVert 1, 2, 3 give top, middle, bottom, and
     * alignHor 4, 5, 6 give left, center, right. The default -1 matches none, so the preview adds
     * no wording for it.
     */
    private int alignHor = -1;
    private int alignVert = -1;
    /**
     * A negative size is shown in the preview as the localized "automatic" text. A value of zero
     * or more is shown as the number.
     */
    private int textSize = -1;
    /**
     * The preview maps 2 to the horizontal gradient image and 3 to the diagonal one. Every other
     * value, including this default of 1, shows the vertical image.
     */
    private int bgDirection = 1;
    /**
     * The nested icon actions. The list object itself is never replaced: setIconActions and
     * fromJson clear it and refill it, so a reference from getIconActions stays current.
     */
    private ArrayList<IconAction> iconActions = new ArrayList<>();

    /**
     * Target button and page. Every command built in sendVisualsUpdate carries these three values.
     * toJson does not write them, so they must be set through their setters after fromJson.
     */
    private ButtonPosition buttonPosition = ButtonPosition.DEFAULT;
    private String pageTitle = "";
    /**
     * Set by markPaneDirty. createPane checks it to decide whether to rebuild cachedPane, then
     * resets it.
     */
    private boolean paneDirty = false;
    /**
     * The panel from the last createPane call. It is returned unchanged on later calls until it is
     * dirty or released.
     */
    private HBox cachedPane;

    @Override
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final void releasePane() {
        // Remove all references in JavaFX components and reset
        if (cachedPane != null) {
            // Image references are dropped before the children are removed, so the released tree
            // keeps no hold on the loaded images. Setting the field to null then makes the next
            // createPane build a new panel.
            clearImages(cachedPane);
            cachedPane.getChildren().clear();
            cachedPane = null;
        }
    }

    /**
     * Walks the panel depth-first. It clears the image of every ImageView it finds and recurses
     * only into children that are Panes. Labels and other controls are not descended into.
     */
    private void clearImages(Pane pane) {
        for (Node c : pane.getChildren()) {
            if (c instanceof ImageView) {
                ((ImageView) c).setImage(null);
            } else if (c instanceof Pane) {
                clearImages((Pane) c);
            }
        }
    }

    @Override
    public final void execute(ActionData actionData) {
        // Sends the updates without creating or restoring a restore point.
        sendVisualsUpdate(false, false, actionData);
    }

    /**
     * Builds one command per set flag, in a fixed order, and then starts the sender once. With
     * restoreFromRestorePoint it sends only the restore command and ignores every flag. With
     * makeRestorePoint the store command is queued before all updates, so the state it captures is
     * the state before this action. Both flags false, as in execute, gives just the updates. If no
     * flag is set, start is still called with nothing queued.
     */
    public final void sendVisualsUpdate(boolean makeRestorePoint, boolean restoreFromRestorePoint, ActionData actionData) {
        // One sender collects every command of this call, so they go out as a single batch when
        // start is called.
        CommandSender sender = new CommandSender(null);

        // Takes precedence over makeRestorePoint: the method returns here, and no store or update
        // command is ever queued when both are true.
        if (restoreFromRestorePoint) {
            JSONObject js = new JSONObject();

            js.put("type", "restoreButtonVisuals");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
            sender.start();

            // No need to continue here - we are restoring an old state.
            return;
        }

        // Queued first on purpose. If it came after the updates, the stored state would already
        // include this action's changes.
        if (makeRestorePoint) {
            JSONObject js = new JSONObject();
            js.put("type", "tempStoreButtonVisuals");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
        }

        if (changeTitle) {
            JSONObject js = new JSONObject();
            js.put("type", "updateButtonTitle");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            // Only the title goes through placeholder replacement with the action data. All other
            // values are sent exactly as stored.
            js.put("btnTitle", PlaceholderUtil.replace(title, actionData));
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
        }

        if (changeBgColor) {
            JSONObject js = new JSONObject();
            js.put("type", "updateButtonBackground");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            js.put("btnBgStart", bgStartColor);
            js.put("btnBgEnd", bgEndColor);
            // The background command always sends btnTransparency as false together with the two
            // gradient colors. The transparency value is sent by its own command further down, and
            // only when changeTransparent is set.
            js.put("btnTransparency", false);
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
        }

        if (changeIcon) {
            JSONObject js = new JSONObject();
            js.put("type", "updateButtonIcon");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            js.put("btnIcon", iconFilename);
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
        }

        // The horizontal and vertical alignment settings go out as two separate commands with
        // different type names, each behind its own flag.
        if (changeAlignHor) {
            JSONObject js = new JSONObject();
            js.put("type", "updateButtonTextAlignement");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            js.put("btnTextAlignment", alignHor);
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
        }
        if (changeAlignVert) {
            JSONObject js = new JSONObject();
            js.put("type", "updateButtonTextPosition");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            js.put("btnTextPosition", alignVert);
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
        }
        if (changeTransparent) {
            JSONObject js = new JSONObject();
            js.put("type", "updateButtonTransparency");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            js.put("btnTransparency", transparent);
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
        }
        if (changeFullIcon) {
            JSONObject js = new JSONObject();
            js.put("type", "updateButtonBgStretched");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            js.put("btnBgStretched", fullIcon);
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
        }
        if (changeRounded) {
            JSONObject js = new JSONObject();
            js.put("type", "updateButtonCorners");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            js.put("btnHasRoundedCorners", rounded);
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
        }
        if (changeTextColor) {
            JSONObject js = new JSONObject();
            js.put("type", "updateTextColor");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            js.put("btnTextColor", textColor);
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
        }

        if (changeTextSize) {
            JSONObject js = new JSONObject();
            js.put("type", "updateTextSize");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            js.put("btnTextSize", textSize);
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
        }

        if (changeBgDirection) {
            JSONObject js = new JSONObject();
            js.put("type", "updateBgDirection");
            js.put("btnX", buttonPosition.x);
            js.put("btnY", buttonPosition.y);
            js.put("btnBgDirection", bgDirection);
            js.put("pageTitle", pageTitle);
            sender.addCommand(js);
        }

        // Hands the queued commands over in the order they were added.
        sender.start();
    }

    @Override
    public final String toJsonString() {
        return toJson().toString();
    }

    /**
     * Writes every flag and value, including those whose flag is false, so fromJson can restore
     * the full state. Most keys are long names, but a few are short (kiBD, kC, kTS, kBD, kIAs).
     * Both methods must use the same spelling for a key to round-trip.
     */
    @Override
    public final JSONObject toJson() {
        JSONObject js = new JSONObject();
        // The same string that getType returns.
        js.put("KEY_TYPE", "CHANGE_BUTTON_VISUALS_ACTION");
        js.put("KEY_IS_CHANGE_TITLE", changeTitle);
        js.put("KEY_IS_CHANGE_ICON", changeIcon);
        js.put("KEY_IS_CHANGE_BG_COLOR", changeBgColor);
        js.put("kiBD", changeBgDirection);
        js.put("KEY_IS_CHANGE_TEXT_COLOR", changeTextColor);
        js.put("KEY_IS_CHANGE_IS_TRANSPARENT", changeTransparent);
        js.put("KEY_IS_CHANGE_IS_ROUNDED", changeRounded);
        js.put("KEY_IS_CHANGE_IS_FULL_ICON", changeFullIcon);
        js.put("KEY_IS_CHANGE_ALIGN_VERT", changeAlignVert);
        js.put("KEY_IS_CHANGE_ALIGN_HOR", changeAlignHor);
        js.put("kC", changeTextSize);

        js.put("KEY_TITLE", title);
        js.put("KEY_START_COLOR", bgStartColor);
        js.put("KEY_END_COLOR", bgEndColor);
        js.put("KEY_FILENAME", iconFilename);
        js.put("KEY_TEXT_COLOR", textColor);
        js.put("KEY_IS_TRANSPARENT", transparent);
        js.put("KEY_IS_ROUNDED", rounded);
        js.put("KEY_IS_FULL_ICON", fullIcon);
        js.put("KEY_ALIGN_VERT", alignVert);
        js.put("KEY_ALIGN_HOR", alignHor);

        js.put("kTS", textSize);
        js.put("kBD", bgDirection);
        // Each icon action serializes itself. The array keeps the list order, and fromJson
        // rebuilds the list in that order.
        JSONArray jsActions = new JSONArray();
        for (IconAction action : iconActions) {
            jsActions.put(action.toJson());
        }
        js.put("kIAs", jsActions);

        return js;
    }

    /**
     * Parses the string with org.json, which throws JSONException on malformed text or a value of
     * the wrong type. Each field is read only when its key is present, so an absent key leaves the
     * current value in place, for example the default of a newly constructed instance.
     */
    @Override
    public final void fromJson(String json) {
        JSONObject js = new JSONObject(json);

        if (js.has("KEY_IS_CHANGE_TITLE")) changeTitle = js.getBoolean("KEY_IS_CHANGE_TITLE");
        if (js.has("KEY_IS_CHANGE_ICON")) changeIcon = js.getBoolean("KEY_IS_CHANGE_ICON");
        if (js.has("KEY_IS_CHANGE_BG_COLOR")) changeBgColor = js.getBoolean("KEY_IS_CHANGE_BG_COLOR");
        if (js.has("kiBD")) changeBgDirection = js.getBoolean("kiBD");
        if (js.has("KEY_IS_CHANGE_TEXT_COLOR")) changeTextColor = js.getBoolean("KEY_IS_CHANGE_TEXT_COLOR");
        if (js.has("KEY_IS_CHANGE_IS_TRANSPARENT")) changeTransparent = js.getBoolean("KEY_IS_CHANGE_IS_TRANSPARENT");
        if (js.has("KEY_IS_CHANGE_IS_ROUNDED")) changeRounded = js.getBoolean("KEY_IS_CHANGE_IS_ROUNDED");
        if (js.has("KEY_IS_CHANGE_IS_FULL_ICON")) changeFullIcon = js.getBoolean("KEY_IS_CHANGE_IS_FULL_ICON");
        if (js.has("KEY_IS_CHANGE_ALIGN_VERT")) changeAlignVert = js.getBoolean("KEY_IS_CHANGE_ALIGN_VERT");
        if (js.has("KEY_IS_CHANGE_ALIGN_HOR")) changeAlignHor = js.getBoolean("KEY_IS_CHANGE_ALIGN_HOR");
        // kC restores the text size flag, and the value itself comes from kTS below.
        if (js.has("kC")) changeTextSize = js.getBoolean("kC");

        if (js.has("KEY_TITLE")) title = js.getString("KEY_TITLE");
        if (js.has("KEY_START_COLOR")) bgStartColor = js.getInt("KEY_START_COLOR");
        if (js.has("KEY_END_COLOR")) bgEndColor = js.getInt("KEY_END_COLOR");
        if (js.has("KEY_FILENAME")) iconFilename = js.getString("KEY_FILENAME");
        if (js.has("KEY_TEXT_COLOR")) textColor = js.getInt("KEY_TEXT_COLOR");
        if (js.has("KEY_ALIGN_HOR")) alignHor = js.getInt("KEY_ALIGN_HOR");
        if (js.has("KEY_ALIGN_VERT")) alignVert = js.getInt("KEY_ALIGN_VERT");
        if (js.has("KEY_IS_TRANSPARENT")) transparent = js.getBoolean("KEY_IS_TRANSPARENT");
        if (js.has("KEY_IS_FULL_ICON")) fullIcon = js.getBoolean("KEY_IS_FULL_ICON");
        if (js.has("KEY_IS_ROUNDED")) rounded = js.getBoolean("KEY_IS_ROUNDED");

        if (js.has("kTS")) textSize = js.getInt("kTS");
        if (js.has("kBD")) bgDirection = js.getInt("kBD");
        // The list is rebuilt into a temporary list first and only then swapped in. If an entry
        // fails to parse, iconActions keeps its old contents. If the key is absent, the list is
        // not touched at all.
        if (js.has("kIAs")) {
            ArrayList<IconAction> childActions = new ArrayList<>();

            JSONArray jsActions = js.getJSONArray("kIAs");
            for (int i = 0; i < jsActions.length(); i++) {
                JSONObject jsAction = jsActions.getJSONObject(i);
                // Entries, or parse results, that come back null are skipped, so the restored list
                // can be shorter than the JSON array.
                if (jsAction != null) {
                    IconAction action = IconAction.fromJson(jsAction);
                    if (action != null)
                        childActions.add(action);
                }
            }
            this.iconActions.clear();
            this.iconActions.addAll(childActions);

        }
    }

    @Override
    public final String getSummary() {
        // For example, with only changeIcon set this gives "[Visuals] Change visuals for the
        // Icon".
        return "[" + getCategory() + "] " + getDescription();
    }

    @Override
    public final String getCategory() {
        return "Visuals";
    }

    /**
     * Only the title, icon and background color flags count here. If only other flags are set, for
     * example just changeTextColor, the description still reads "No change...".
     */
    @Override
    public final String getDescription() {
        String res = "Change visuals for the ";

        ArrayList<String> visuals = new ArrayList<>();
        if (changeTitle) visuals.add("Title");
        if (changeIcon) visuals.add("Icon");
        if (changeBgColor) visuals.add("Background colors");

        // Joins the list of up to three names. Title plus Background colors gives "Change visuals
        // for the Title and Background colors". All three give "Change visuals for the Title, Icon
        // and Background colors".
        if (visuals.size() == 0) {
            res = "No change...";
        } else if (visuals.size() == 1) {
            res += visuals.get(0);
        } else if (visuals.size() == 2) {
            res += visuals.get(0) + " and " + visuals.get(1);
        } else if (visuals.size() == 3) {
            res += visuals.get(0) + ", " + visuals.get(1) + " and " + visuals.get(2);
        }

        return res;
    }


    @Override
    public final Color getPrimaryColor() {
        // Both colors come from palette slot 7 of ActionColors. createPane uses them as the panel
        // and cell backgrounds.
        return ActionColors.instance.getPrimary(7);
    }

    @Override
    public final Color getSecondaryColor() {
        return ActionColors.instance.getSecondary(7);
    }

    /**
     * returns the changeTitle
     *
     * @return changeTitle
     */
    public final boolean getChangeTitle() {
        return changeTitle;
    }

    /**
     * sets the changeTitle
     *
     * @param newChangeTitle the changeTitle to set
     */
    public final void setChangeTitle(boolean newChangeTitle) {
        this.changeTitle = newChangeTitle;
    }

    /**
     * returns the changeIcon
     *
     * @return changeIcon
     */
    public final boolean getChangeIcon() {
        return changeIcon;
    }

    /**
     * sets the changeIcon
     *
     * @param newChangeIcon the changeIcon to set
     */
    public final void setChangeIcon(boolean newChangeIcon) {
        this.changeIcon = newChangeIcon;
    }

    /**
     * returns the changeBgColor
     *
     * @return changeBgColor
     */
    public final boolean getChangeBgColor() {
        return changeBgColor;
    }

    /**
     * sets the changeBgColor
     *
     * @param newChangeBgColor the changeBgColor to set
     */
    public final void setChangeBgColor(boolean newChangeBgColor) {
        this.changeBgColor = newChangeBgColor;
    }

    /**
     * returns the changeTextColor
     *
     * @return changeTextColor
     */
    public final boolean getChangeTextColor() {
        return changeTextColor;
    }

    /**
     * sets the changeTextColor
     *
     * @param newChangeTextColor the changeTextColor to set
     */
    public final void setChangeTextColor(boolean newChangeTextColor) {
        this.changeTextColor = newChangeTextColor;
    }

    /**
     * returns the changeTransparent
     *
     * @return changeTransparent
     */
    public final boolean getChangeTransparent() {
        return changeTransparent;
    }

    /**
     * sets the changeTransparent
     *
     * @param newChangeTransparent the changeTransparent to set
     */
    public final void setChangeTransparent(boolean newChangeTransparent) {
        this.changeTransparent = newChangeTransparent;
    }

    /**
     * returns the changeRounded
     *
     * @return changeRounded
     */
    public final boolean getChangeRounded() {
        return changeRounded;
    }

    /**
     * sets the changeRounded
     *
     * @param newChangeRounded the changeRounded to set
     */
    public final void setChangeRounded(boolean newChangeRounded) {
        this.changeRounded = newChangeRounded;
    }

    /**
     * returns the changeFullIcon
     *
     * @return changeFullIcon
     */
    public final boolean getChangeFullIcon() {
        return changeFullIcon;
    }

    /**
     * sets the changeFullIcon
     *
     * @param newChangeFullIcon the changeFullIcon to set
     */
    public final void setChangeFullIcon(boolean newChangeFullIcon) {
        this.changeFullIcon = newChangeFullIcon;
    }

    /**
     * returns the changeAlignVert
     *
     * @return changeAlignVert
     */
    public final boolean getChangeAlignVert() {
        return changeAlignVert;
    }

    /**
     * sets the changeAlignVert
     *
     * @param newChangeAlignVert the changeAlignVert to set
     */
    public final void setChangeAlignVert(boolean newChangeAlignVert) {
        this.changeAlignVert = newChangeAlignVert;
    }

    /**
     * returns the changeAlignHor
     *
     * @return changeAlignHor
     */
    public final boolean getChangeAlignHor() {
        return changeAlignHor;
    }

    /**
     * sets the changeAlignHor
     *
     * @param newChangeAlignHor the changeAlignHor to set
     */
    public final void setChangeAlignHor(boolean newChangeAlignHor) {
        this.changeAlignHor = newChangeAlignHor;
    }

    /**
     * returns the changeTextSize
     *
     * @return changeTextSize
     */
    public final boolean getChangeTextSize() {
        return changeTextSize;
    }

    /**
     * sets the changeTextSize
     *
     * @param newChangeTextSize the changeTextSize to set
     */
    public final void setChangeTextSize(boolean newChangeTextSize) {
        this.changeTextSize = newChangeTextSize;
    }

    /**
     * returns the textSize
     *
     * @return textSize
     */
    public final int getTextSize() {
        return textSize;
    }

    /**
     * sets the textSize
     *
     * @param newTextSize the textSize to set
     */
    public final void setTextSize(int newTextSize) {
        this.textSize = newTextSize;
    }

    /**
     * returns the title
     *
     * @return title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * sets the title
     *
     * @param newTitle the title to set
     */
    public final void setTitle(String newTitle) {
        this.title = newTitle;
    }

    /**
     * returns the bgStartColor
     *
     * @return bgStartColor
     */
    public final int getBgStartColor() {
        return bgStartColor;
    }

    /**
     * sets the bgStartColor
     *
     * @param newBgStartColor the bgStartColor to set
     */
    public final void setBgStartColor(int newBgStartColor) {
        this.bgStartColor = newBgStartColor;
    }

    /**
     * returns the bgEndColor
     *
     * @return bgEndColor
     */
    public final int getBgEndColor() {
        return bgEndColor;
    }

    /**
     * sets the bgEndColor
     *
     * @param newBgEndColor the bgEndColor to set
     */
    public final void setBgEndColor(int newBgEndColor) {
        this.bgEndColor = newBgEndColor;
    }

    /**
     * returns the iconFilename
     *
     * @return iconFilename
     */
    public final String getIconFilename() {
        return iconFilename;
    }

    /**
     * sets the iconFilename
     *
     * @param newIconFilename the iconFilename to set
     */
    public final void setIconFilename(String newIconFilename) {
        this.iconFilename = newIconFilename;
    }

    /**
     * returns the transparent
     *
     * @return transparent
     */
    public final boolean getTransparent() {
        return transparent;
    }

    /**
     * sets the transparent
     *
     * @param newTransparent the transparent to set
     */
    public final void setTransparent(boolean newTransparent) {
        this.transparent = newTransparent;
    }

    /**
     * returns the rounded
     *
     * @return rounded
     */
    public final boolean getRounded() {
        return rounded;
    }

    /**
     * sets the rounded
     *
     * @param newRounded the rounded to set
     */
    public final void setRounded(boolean newRounded) {
        this.rounded = newRounded;
    }

    /**
     * returns the fullIcon
     *
     * @return fullIcon
     */
    public final boolean getFullIcon() {
        return fullIcon;
    }

    /**
     * sets the fullIcon
     *
     * @param newFullIcon the fullIcon to set
     */
    public final void setFullIcon(boolean newFullIcon) {
        this.fullIcon = newFullIcon;
    }

    /**
     * returns the textColor
     *
     * @return textColor
     */
    public final int getTextColor() {
        return textColor;
    }

    /**
     * sets the textColor
     *
     * @param newTextColor the textColor to set
     */
    public final void setTextColor(int newTextColor) {
        this.textColor = newTextColor;
    }

    /**
     * returns the alignHor
     *
     * @return alignHor
     */
    public final int getAlignHor() {
        return alignHor;
    }

    /**
     * sets the alignHor
     *
     * @param newAlignHor the alignHor to set
     */
    public final void setAlignHor(int newAlignHor) {
        this.alignHor = newAlignHor;
    }

    /**
     * returns the alignVert
     *
     * @return alignVert
     */
    public final int getAlignVert() {
        return alignVert;
    }

    /**
     * sets the alignVert
     *
     * @param newAlignVert the alignVert to set
     */
    public final void setAlignVert(int newAlignVert) {
        this.alignVert = newAlignVert;
    }

    /**
     * sets the buttonPosition
     *
     * @param newButtonPosition the buttonPosition to set
     */
    public final void setButtonPosition(ButtonPosition newButtonPosition) {
        this.buttonPosition = newButtonPosition;
    }

    /**
     * sets the pageTitle
     *
     * @param newPageTitle the pageTitle to set
     */
    public final void setPageTitle(String newPageTitle) {
        // The title that is stored depends on the settings version and legacy mode. With a "/"
        // separator and input "pages/Main.tml", lastIndexOf gives 5 and the substring is
        // "/Main.tml", keeping its leading separator. A separator at index 0 is left as it is.
        int version = AppPaths.settings.getVersion();

        String modifiedTitle = newPageTitle;
        int index = modifiedTitle.lastIndexOf(File.separator);
        if (index > 0) {
            modifiedTitle = modifiedTitle.substring(index);
        }

        // For version 150 or later outside legacy mode, "/Main.tml" is stored unchanged. Otherwise
        // the result is rebuilt from the full input, not from the trimmed one: ".tml" and every
        // separator are removed, so "pages/Main.tml" becomes "pagesMain".
        if (version >= 150 && !AppPaths.settings.isLegacyMode()) {
            // Default Behaviour
        } else {
            // Remove file templates identifier
            modifiedTitle = newPageTitle.replace(".tml", "").replace(File.separator, "");
        }

        this.pageTitle = modifiedTitle;
    }

    /**
     * returns the iconActions.
     *
     * @return The iconActions.
     */
    public final ArrayList<IconAction> getIconActions() {
        // Returns the internal list itself, not a copy. Changes made through it change this
        // action's state and its next toJson output.
        return iconActions;
    }


    /**
     * Copies the icon to a new, uniquely named file (resized unless it is a GIF) and switches the
     * icon filename to the copy.
     */
    public final void recreateImage() {
        // Does nothing unless changeIcon is set. The source path is the icon directory plus
        // iconFilename. On success iconFilename is set to the new bare file name, without the
        // directory.
        if (changeIcon) {
            int shrink = 1; // resize to a thumbnail
            String filename = AppPaths.getIconDirectory() + File.separator + iconFilename;
            String extension = ".png";
            // The extension is found with contains on the lowercased full path, not by checking
            // the ending. "Logo.JPG" gives ".jpg", any name containing ".gif" gives ".gif" without
            // resizing, and everything else gives ".png".
            if (filename.toLowerCase().contains(".jpg")) {
                extension = ".jpg";
            }
            if (filename.toLowerCase().contains(".gif")) {
                extension = ".gif";
                shrink = 0; // gif files are copied as they are
            }
            // The new name is the current time in milliseconds plus the extension.
            String newName = String.valueOf(new Date().getTime()) + extension;
            String newFileName = AppPaths.getIconDirectory() + File.separator + newName;
            // check for unique name here
            while (new File(newFileName).exists()) {
                // The clock is read again on each pass, so the loop repeats until the millisecond
                // value moves to a name that does not exist yet in the icon directory.
                newName = String.valueOf(new Date().getTime()) + extension;
                newFileName = AppPaths.getIconDirectory() + File.separator + newName;
            }

            try {
                // Thumbnailator scales the image to fit within 128 by 128 while keeping its aspect
                // ratio, and writes it with an alpha channel. A GIF is copied byte for byte with
                // Guava instead, so it is not resized.
                if (shrink != 0) {
                    Thumbnails.of(filename).size(128, 128).imageType(BufferedImage.TYPE_INT_ARGB)
                            .toFile(newFileName);
                } else {
                    Files.copy(new File(filename), new File(newFileName));
                }
            } catch (IOException e) {
                // On a failed read or write, iconFilename keeps its old value and the warning is
                // logged.
                Logger.getInstance().warn("Actions", "Panel Studio could not recreate images. Button may not function proper anymore.");
                return;
            }

            // Only reached after a successful write, so the field always names a file that was
            // created.
            this.iconFilename = newName;
        }
    }

    /**
     * returns the changeBgDirection
     *
     * @return changeBgDirection
     */
    public final boolean getChangeBgDirection() {
        return changeBgDirection;
    }

    /**
     * sets the changeBgDirection
     *
     * @param newChangeBgDirection the changeBgDirection to set
     */
    public final void setChangeBgDirection(boolean newChangeBgDirection) {
        this.changeBgDirection = newChangeBgDirection;
    }

    /**
     * Takes the codes the preview reads: 2 horizontal, 3 diagonal, any other value shown as
     * vertical.
     */
    public final void setBgDirection(int bgDirection) {
        this.bgDirection = bgDirection;
    }

    public final int getBgDirection() {
        return bgDirection;
    }

    /**
     * Matches the KEY_TYPE value that toJson writes.
     */
    @Override
    public final String getType() {
        return "CHANGE_BUTTON_VISUALS_ACTION";
    }

    /**
     * The next createPane call releases the cached panel and builds a new one from the current
     * fields. Call it after changing any field the panel shows.
     */
    public final void markPaneDirty() {
        paneDirty = true;
    }

    /**
     * Copies the elements into the existing list, so later changes to the caller's list do not
     * reach this action.
     */
    public final void setIconActions(ArrayList<IconAction> iconActions) {
        this.iconActions.clear();
        this.iconActions.addAll(iconActions);
    }

    /**
     * Returns cachedPane while it is present and clean. Otherwise it builds a VBox with a bold
     * header, one row for each active change, and a closing strip. Each row is a 200 px caption, a
     * 280 px value cell and a 20 px filler, which adds up to the 500 px header width.
     * titleArcRadius and bottomArcRadius round the header's top corners and the strip's bottom
     * corners, and gap becomes the top margin.
     */
    @Override
    public final Pane createPane(int indent, int gap, int width, int titleArcRadius, int bottomArcRadius) {
        // The colors are computed on every call, but they are used only when the panel is rebuilt.
        String backColor = ColorUtil.toCss(getPrimaryColor());
        String cellColor = ColorUtil.toCss(getSecondaryColor());

        // The pane is cached until it is marked dirty
        if (cachedPane == null || paneDirty) {
            // Clears the old panel's images and children before the field is replaced.
            releasePane();
            cachedPane = new HBox(0);
            paneDirty = false;

            VBox items = new VBox();
            cachedPane.getChildren().add(items);

            // The header's background radius sets only the two top corners from the arc arguments,
            // so together with the closing strip the rows read as one rounded card.
            Label fixedLabel = new Label(Messages.getString("ChangeButtonVisualsAction.changes_prefix"));
            fixedLabel.setStyle("-fx-background-color: " + backColor + ";" +
                    "-fx-background-radius: " + titleArcRadius + " " + (bottomArcRadius) + " 0 0;" +
                    "\t-fx-pref-height: " + 36 + "px;" +
                    "-fx-padding: 0 0 0 20;" +
                    "-fx-pref-width: " + 500 + "px;" +
                    "-fx-text-fill: #ffffff;" +
                    "-fx-font-weight: bold;");
            items.getChildren().add(fixedLabel);

            // Change title
            if (changeTitle) {
                // The row height doubles when the title has more than one line. "A\nB" splits into
                // 2 parts, giving 72 px. Java's split drops trailing empty parts, so "A\n" counts
                // as 1 line and stays at 36 px.
                int numRows = title.split("\r\n|\r|\n").length;
                int componentHeight = 36;
                if (numRows > 1) componentHeight = 72;
                HBox hbox = new HBox();
                Label label = new Label(Messages.getString("ChangeButtonVisualsAction.change_title_to"));
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + componentHeight + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 200 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(label);

                label = new Label(title);
                label.setStyle("-fx-background-color: " + cellColor + ";" +
                        "\t-fx-pref-height: " + componentHeight + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 280 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(label);
                label = new Label("");
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + componentHeight + "px;" +
                        "-fx-pref-width: " + 20 + "px;");
                hbox.getChildren().add(label);
                items.getChildren().add(hbox);
            }

            // Change text size
            if (changeTextSize) {
                // textSize 0 shows "0". Only negative values show the automatic text.
                String sText = Messages.getString("ChangeButtonVisualsAction.text_size_automatic");
                if (textSize >= 0) sText = textSize + "";
                HBox hbox = new HBox();
                Label label = new Label(Messages.getString("ChangeButtonVisualsAction.change_text_size_to"));
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + 36 + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 200 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(label);
                label = new Label(sText);
                label.setStyle("-fx-background-color: " + cellColor + ";" +
                        "\t-fx-pref-height: " + 36 + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 280 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(label);
                label = new Label("");
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + 36 + "px;" +
                        "-fx-pref-width: " + 20 + "px;");
                hbox.getChildren().add(label);
                items.getChildren().add(hbox);
            }

            // Change text color
            if (changeTextColor) {
                HBox hbox = new HBox();
                Label label = new Label(Messages.getString("ChangeButtonVisualsAction.change_text_color_to"));
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + 36 + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 200 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(label);

                HBox subHBox = new HBox();
                subHBox.setStyle("-fx-background-color: " + cellColor + ";" +
                        " -fx-pref-height: " + 36 + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 280 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(subHBox);

                // The int is read as ARGB including its alpha byte, so a transparent stored color
                // shows as a transparent swatch.
                String colStr = ColorUtil.toCss(new Color(this.textColor, true));
                label = new Label("");
                label.setStyle("-fx-background-color: " + colStr + ";" +
                        "-fx-padding: 0 20 0 20; " +
                        "-fx-pref-height: " + 32 + "px; " +
                        "-fx-pref-width: " + 32 + "px;" +
                        "-fx-background-radius: 10 10 10 10;" +
                        "-fx-text-fill: #ffffff;");

                subHBox.getChildren().add(label);
                HBox.setMargin(label, new Insets(2, 0, 0, 0));

                label = new Label("");
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + 36 + "px;" +
                        "-fx-pref-width: " + 20 + "px;");
                hbox.getChildren().add(label);
                items.getChildren().add(hbox);
            }

            // Change alignment
            if (changeAlignHor || changeAlignVert) {
                HBox hbox = new HBox();
                Label label = new Label(Messages.getString("ChangeButtonVisualsAction.change_text_alignment_to"));
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + 36 + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 200 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(label);

                // Shows the vertical word first, then a space, then the horizontal word. alignVert
                // 1 with alignHor 6 gives "top right". A code outside the known ranges adds no
                // word, though the space after the vertical part is still added.
                String modeText = "";
                if (changeAlignVert) {
                    if (alignVert == 1) modeText += Messages.getString("TextAlignment.top");
                    else if (alignVert == 2) modeText += Messages.getString("TextAlignment.middle");
                    else if (alignVert == 3) modeText += Messages.getString("TextAlignment.bottom");
                    modeText += " ";
                }
                if (changeAlignHor) {
                    if (alignHor == 4) modeText += Messages.getString("TextAlignment.left");
                    else if (alignHor == 5) modeText += Messages.getString("TextAlignment.center");
                    else if (alignHor == 6) modeText += Messages.getString("TextAlignment.right");
                }

                label = new Label(modeText);
                label.setStyle("-fx-background-color: " + cellColor + ";" +
                        " -fx-pref-height: " + 36 + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 280 + "px;" +
                        "-fx-text-fill: #ffffff;");

                hbox.getChildren().add(label);

                label = new Label("");
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + 36 + "px;" +
                        "-fx-pref-width: " + 20 + "px;");
                hbox.getChildren().add(label);
                items.getChildren().add(hbox);
            }

            // Change Icon
            if (changeIcon) {
                HBox hbox = new HBox();
                Label label = new Label(Messages.getString("ChangeButtonVisualsAction.change_icon_to"));
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + 72 + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 200 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(label);

                HBox subHBox = new HBox();
                subHBox.setStyle("-fx-background-color: " + cellColor + ";" +
                        " -fx-pref-height: " + 72 + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 280 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(subHBox);

                ImageView imageView = new ImageView();
                File imageFile = new File(FileUtils.getIconPath(iconFilename));
                // Loads the icon scaled to fit within 64 by 64 with smooth filtering. This
                // ImageView is the one that clearImages later empties.
                Image image = new Image(imageFile.toURI().toString(), 64, 64, true, true);
                imageView.setImage(image);
                imageView.setPreserveRatio(true);
                subHBox.getChildren().add(imageView);

                label = new Label("");
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + 72 + "px;" +
                        "-fx-pref-width: " + 20 + "px;");
                hbox.getChildren().add(label);
                items.getChildren().add(hbox);
            }

            // Change style full, transparent or rounded
            if (changeFullIcon || changeTransparent || changeRounded) {
                // Each set flag adds one line, in the order full size, transparent, rounded. A
                // newline is added only when earlier text exists, so no line starts with an empty
                // row.
                String changeText = "";
                if (changeFullIcon) {
                    if (fullIcon) {
                        changeText += Messages.getString("ChangeButtonVisualsAction.set_icon_full_size");
                    } else {
                        changeText += Messages.getString("ChangeButtonVisualsAction.unset_icon_full_size");
                    }
                }
                if (changeTransparent) {
                    if (changeText.length() > 0) changeText += "\n";
                    if (transparent) {
                        changeText += Messages.getString("ChangeButtonVisualsAction.set_background_transparent");
                    } else {
                        changeText += Messages.getString("ChangeButtonVisualsAction.unset_background_transparent");
                    }
                }
                if (changeRounded) {
                    if (changeText.length() > 0) changeText += "\n";
                    if (rounded) {
                        changeText += Messages.getString("ChangeButtonVisualsAction.set_button_uses_rounded_corners");
                    } else {
                        changeText += Messages.getString("ChangeButtonVisualsAction.unset_button_uses_rounded_corners");
                    }
                }
                int componentHeight = 36;
                // Any result with two or more lines raises the height to 72 px. With all three
                // flags set there are 3 lines, and the row is still 72 px.
                int numRows = changeText.split("\r\n|\r|\n").length;
                if (numRows > 1) componentHeight += 36; // 36 is the default for 1 line

                HBox hbox = new HBox();
                Label label = new Label(Messages.getString("ChangeButtonVisualsAction.change_attributes"));
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + componentHeight + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 200 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(label);

                label = new Label(changeText);
                label.setStyle("-fx-background-color: " + cellColor + ";" +
                        " -fx-pref-height: " + componentHeight + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 280 + "px;" +
                        "-fx-text-fill: #ffffff;");

                hbox.getChildren().add(label);

                label = new Label("");
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + componentHeight + "px;" +
                        "-fx-pref-width: " + 20 + "px;");
                hbox.getChildren().add(label);

                items.getChildren().add(hbox);
            }

            // Change background color
            if (changeBgColor) {
                HBox hbox = new HBox();
                Label label = new Label(Messages.getString("ChangeButtonVisualsAction.change_background_color_to"));
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + 36 + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 200 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(label);

                HBox subHBox = new HBox();
                subHBox.setStyle("-fx-background-color: " + cellColor + ";" +
                        " -fx-pref-height: " + 36 + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 280 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(subHBox);

                // The two ARGB ints are shown as a top-to-bottom gradient swatch, from 0% to 100%
                // on the vertical axis. This is the same for every bgDirection, because direction
                // has its own row.
                String gradientStart = ColorUtil.toCss(new Color(bgStartColor, true));
                String gradientEnd = ColorUtil.toCss(new Color(bgEndColor, true));
                Label gradientLabel = new Label("");
                gradientLabel.setStyle("-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, " + gradientStart + ", " + gradientEnd + ");" +
                        "-fx-padding: 0 20 0 20; " +
                        "-fx-pref-height: " + 32 + "px; " +
                        "-fx-pref-width: " + 32 + "px;" +
                        "-fx-background-radius: 10 10 10 10;" +
                        "-fx-text-fill: #ffffff;");

                subHBox.getChildren().add(gradientLabel);

                label = new Label("");
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + 36 + "px;" +
                        "-fx-pref-width: " + 20 + "px;");
                hbox.getChildren().add(label);
                HBox.setMargin(gradientLabel, new Insets(2, 0, 0, 0));
                items.getChildren().add(hbox);
            }

            // Change background direction
            if (changeBgDirection) {
                HBox hbox = new HBox();
                Label label = new Label(Messages.getString("ChangeButtonVisualsAction.change_background_direction_to"));
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + 36 + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 200 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(label);

                HBox subHBox = new HBox();
                subHBox.setStyle("-fx-background-color: " + cellColor + ";" +
                        " -fx-pref-height: " + 36 + "px;" +
                        "-fx-padding: 0 20 0 20;" +
                        "-fx-pref-width: " + 280 + "px;" +
                        "-fx-text-fill: #ffffff;");
                hbox.getChildren().add(subHBox);

                // Only the three image names are chosen here. Which picture each file holds
                // depends on the images loaded through ImageCache.
                String imageName = "bg_gradient_vertical.png";
                if (bgDirection == 2) {
                    imageName = "bg_gradient_horizontal.png";
                } else if (bgDirection == 3) {
                    imageName = "bg_gradient_diagonal.png";
                }
                ImageView imageView = new ImageView(ImageCache.getInstance().getImage(imageName, 32, 32));

                subHBox.getChildren().add(imageView);

                label = new Label("");
                label.setStyle("-fx-background-color: " + backColor + ";" +
                        "\t-fx-pref-height: " + 36 + "px;" +
                        "-fx-pref-width: " + 20 + "px;");
                hbox.getChildren().add(label);
                HBox.setMargin(imageView, new Insets(2, 0, 0, 0));
                items.getChildren().add(hbox);
            }

            // Close border
            Label label = new Label("");
            // The closing strip rounds only the bottom corners and is 16 px tall, closing the card
            // below the last row or directly below the header when no row was added.
            label.setStyle("-fx-background-color: " + backColor + ";" +
                    "-fx-background-radius: 0 0 " + titleArcRadius + " " + bottomArcRadius + ";" +
                    "  -fx-pref-height: " + 16 + "px;" +
                    "-fx-padding: 0 0 0 20;" +
                    "-fx-pref-width: " + 500 + "px;" +
                    "-fx-text-fill: #ffffff;" +
                    "-fx-font-weight: bold;");
            items.getChildren().add(label);

            // The gap argument is applied as top margin on the whole card inside the outer HBox.
            HBox.setMargin(items, new Insets(gap, 0, 0, 0));
        }

        // When nothing was rebuilt, this is the same panel object returned by the previous call.
        return cachedPane;
    }

}
