/*
 * Opens the ChangeButtonVisualsAction editor window through ApiClient, checks that it shows the
 * action's values, and drives each control. After DismissHandler closes the window, the test
 * checks that every value was written back into the action. A second test checks that
 * recreateImage writes a scaled copy of the icon. The icon helper makes icon files in the app's
 * icon directory, and each test deletes them at its end. Window work runs on the FX thread through
 * Fx.call and Fx.run, while checks on the action after closing run on the test thread.
 */
package app.action.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Fx;
import app.core.api.ApiClient;
import app.core.base.AppPaths;
import app.core.menu.PopupMenu;
import app.tools.window.IconEditorFrame;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The visuals action's window and its icon files. */
class ButtonVisualsFrameTest {

    /**
     * Writes a w by h ARGB PNG into the icon directory and returns the file, which the caller
     * deletes. Only the top row is painted with the given colour; the rest stays fully
     * transparent.
     */
    private static File icon(int w, int h, int argb) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < w; x++) {
            image.setRGB(x, 0, argb);
        }
        // The nanoTime suffix gives each call its own file name, so icons from different calls do
        // not overwrite each other.
        File file = new File(AppPaths.getIconDirectory(), "test-" + System.nanoTime() + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    void populateThenClosingWithTheBottomBarWritesTheFormIntoTheAction() throws Exception {
        File png = icon(8, 8, 0xFFFFFFFF);
        ChangeButtonVisualsAction action = new ChangeButtonVisualsAction();
        action.setChangeTitle(true);
        action.setTitle("Old");
        action.setBgDirection(3);
        action.setTextSize(12);
        // Only the bare file name is stored; it is resolved against the icon directory, as the
        // second test does with getIconFilename.
        action.setIconFilename(png.getName());

        // Opens the editor and picks the first open ButtonVisualsFrame; get() fails the test if
        // none opened.
        ButtonVisualsFrame frame = Fx.call(() -> {
            ApiClient.openEditor(action, null);
            return (ButtonVisualsFrame) Window.getWindows().stream().filter(w -> w instanceof ButtonVisualsFrame).findFirst().get();
        });
        // Kept to compare identity with the pane built after the edits.
        Pane before = Fx.call(() -> action.createPane(0, 0, 0, 10, 10));
        Fx.run(() -> {
            assertTrue(frame.isShowing());
            assertEquals("Old", frame.labelText.getText());
            assertEquals("12", frame.sizeCombo.getValue());
            // Direction 3 is shown as the diagonal button.
            assertTrue(frame.bgDirDiagonalButton.getStyleClass().contains("btnBgDirectionDiagonalSelected"), "populate reads the direction");
            // a direction picked again, then another: only the last one looks selected
            frame.bgDirDiagonalButton.fire();
            frame.bgDirVerticalButton.fire();
            assertFalse(frame.bgDirDiagonalButton.getStyleClass().contains("btnBgDirectionDiagonalSelected"));
            frame.bgDirVerticalButton.fire();
            frame.bgDirHorizontalButton.fire();
            assertFalse(frame.bgDirVerticalButton.getStyleClass().contains("btnBgDirectionVerticalSelected"));
            frame.bgDirHorizontalButton.fire();
            // The sequence ends on diagonal, which is why the direction read back after closing is
            // still 3.
            frame.bgDirDiagonalButton.fire();
            assertFalse(frame.bgDirHorizontalButton.getStyleClass().contains("btnBgDirectionHorizontalSelected"));

            frame.labelText.setText("New ");
            // "+" and the event variable user in its menu insert the variable
            frame.insertTextButton.fire();
            // Iterates a copy, because hiding the popup removes it from the live window list.
            for (Window window : new java.util.ArrayList<>(Window.getWindows())) {
                if (window instanceof PopupMenu) {
                    ((PopupMenu) window).getItems().stream().filter(item -> item.getText().equals("user")).findFirst().get().fire();
                    window.hide();
                }
            }
            frame.textColorCheck.setSelected(true);
            frame.textColorPicker.setValue(Color.web("#112233"));
            frame.bgColorCheck.setSelected(true);
            frame.bgStartPicker.setValue(Color.web("#ff0000"));
            // Copies the start colour to the end colour, so both read back as 0xFFFF0000.
            new SyncColorsHandler(frame).handle(null);
            frame.textAlignVertCheck.setSelected(true);
            frame.textAlignBottomButton.fire();
            // Bottom and right are stored as 3 and 6, as the alignment checks below read.
            frame.textAlignRightButton.fire();
            // "Auto" is stored as text size -1.
            frame.sizeCombo.setValue("Auto");
            frame.transparentBgCheck.setSelected(true);
            frame.transparentBgOption.setSelected(true);

            // The icon editor works on the same PNG file and adds its tint to frame.iconList,
            // which is how the tint reaches the action's kIAs array. The file's top-left pixel
            // turns from 0xFFFFFFFF to 0xFF00FF00.
            IconEditorFrame editor = new IconEditorFrame(png.getPath(), frame, null, null);
            editor.setIconEdits(frame.iconList);
            editor.tint(Color.web("#00ff00"));
            // Dismissing writes the whole form into the action and closes the window, so every
            // check after this block reads the written values.
            new DismissHandler(frame, null).handle(null);
            assertFalse(frame.isShowing());
        });

        assertEquals("New $user", action.getTitle());
        assertTrue(action.getChangeTextColor());
        assertEquals(0xFF112233, action.getTextColor());
        assertEquals(0xFFFF0000, action.getBgStartColor());
        assertEquals(0xFFFF0000, action.getBgEndColor());
        assertTrue(action.getChangeAlignVert());
        assertEquals(3, action.getAlignVert());
        assertEquals(6, action.getAlignHor());
        assertEquals(3, action.getBgDirection());
        assertEquals(-1, action.getTextSize());
        assertTrue(action.getChangeTransparent() && action.getTransparent());
        // The tint changes the file in place, so the file name stays the same.
        assertEquals(png.getName(), action.getIconFilename());
        assertEquals(0xFF00FF00, ImageIO.read(png).getRGB(0, 0), "the icon editor tints the icon");
        assertEquals(1, new JSONObject(action.toJsonString()).getJSONArray("kIAs").length(), "the tint is kept with the action");
        // After the edits, createPane returns a new pane rather than the earlier one.
        assertNotSame(before, Fx.call(() -> action.createPane(0, 0, 0, 10, 10)), "the pane is rebuilt with the new values");
        png.delete();
    }

    @Test
    void recreateImageMakesANewIconOf128Pixels() throws Exception {
        // A 300 by 150 source; scaled to 128 wide, its height becomes 150 * 128 / 300 = 64.
        File png = icon(300, 150, 0xFF0000FF);
        ChangeButtonVisualsAction action = new ChangeButtonVisualsAction();
        action.setChangeIcon(true);
        action.setIconFilename(png.getName());

        // Runs without the FX thread; it writes a new file and stores that file's name in the
        // action.
        action.recreateImage();

        File copy = new File(AppPaths.getIconDirectory(), action.getIconFilename());
        // The copy has a name of its own, so both files are deleted afterwards.
        assertNotEquals(png.getName(), copy.getName());
        BufferedImage image = ImageIO.read(copy);
        assertEquals(128, image.getWidth());
        assertEquals(64, image.getHeight());
        png.delete();
        copy.delete();
    }
}
