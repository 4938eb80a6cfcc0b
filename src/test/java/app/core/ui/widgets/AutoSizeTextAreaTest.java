/*
 * Checks AutoSizeTextArea and InsertField on the JavaFX thread through Fx.run and Fx.call. One
 * check is that the area's width and fixed height grow with its text. The other is that the "+"
 * button opens a menu whose "user" item inserts "$user" at the caret. The menu tests set up a
 * shown stage and fire the button inside one Fx.call. pickUser then finds the open ContextMenu in
 * a later Fx.run, and a last Fx.run hides the window before checking the text.
 */
package app.core.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Fx;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class AutoSizeTextAreaTest {

    @Test
    void resizesToItsText() throws Exception {
        Fx.run(() -> {
            AutoSizeTextArea area = new AutoSizeTextArea();
            double emptyWidth = area.getInput().getPrefWidth();
            // An empty area is 27 high. Four lines of text must raise the fixed height, and
            // getPrefHeight must equal it once truncated to an int.
            assertEquals(27, area.getFixedHeight());
            area.setValue("a much longer line of text than before\nsecond\nthird\nfourth");
            // The long first line must widen the input by more than 100 over the empty width.
            assertTrue(area.getInput().getPrefWidth() > emptyWidth + 100);
            assertTrue(area.getFixedHeight() > 27);
            assertEquals(area.getFixedHeight(), (int) area.getPrefHeight());
        });
    }

    @Test
    void plusMenuInsertsAtTheCaret() throws Exception {
        AutoSizeTextArea area = Fx.call(() -> {
            AutoSizeTextArea a = new AutoSizeTextArea();
            Stage stage = new Stage();
            stage.setScene(new Scene(a));
            stage.show();
            a.setValue("Hi !");
            // Caret 3 sits between "Hi " and "!", so picking user turns "Hi !" into "Hi $user!".
            a.getInput().positionCaret(3);
            a.addButton.fire();
            return a;
        });
        pickUser();
        Fx.run(() -> {
            area.getScene().getWindow().hide();
            assertEquals("Hi $user!", area.getInput().getText());
        });
    }

    @Test
    void insertFieldPlusAfterAShorterValueInsertsAtItsEnd() throws Exception {
        InsertField field = Fx.call(() -> {
            InsertField f = new InsertField();
            Button other = new Button();
            Stage stage = new Stage();
            stage.setScene(new Scene(new HBox(f, other)));
            stage.show();
            // The caret is left at the end of "Hello world", position 11, and focus then moves to
            // the other button. The value is replaced by "Hi ", which is only 3 long, and the
            // expected "Hi $user" shows that the insertion lands at the end of the shorter text.
            f.setValue("Hello world");
            f.getInput().requestFocus();
            f.getInput().end();
            other.requestFocus();
            f.setValue("Hi ");
            ((Button) f.getChildren().get(1)).fire();
            return f;
        });
        pickUser();
        Fx.run(() -> {
            field.getScene().getWindow().hide();
            assertEquals("Hi $user", field.getInput().getText());
        });
    }

    /** Picks the variable user in the open "+" menu. */
    private static void pickUser() throws Exception {
        Fx.run(() -> {
            // orElseThrow fails the test when no context menu is showing.
            ContextMenu menu = (ContextMenu) Window.getWindows().stream()
                    .filter(w -> w instanceof ContextMenu).findFirst().orElseThrow();
            MenuItem user = menu.getItems().stream().filter(i -> i.getText().equals("user")).findFirst().orElseThrow();
            menu.hide();
            user.fire();
        });
    }
}
