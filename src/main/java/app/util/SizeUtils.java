package app.util;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

/**
 * Sizes of controls, and the parts shared by the undecorated frames.
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    /** Gives the root of an undecorated frame its edge; the frame makes its own scene with it. */
    public static void setupRoot(StackPane root, Stage stage) {
        root.setStyle("-fx-border-color: #3c3f41; -fx-border-width: 1;");
    }

    /** Bottom bar with the button that closes the frame. */
    public static BorderPane createBottomBar(Stage stage, EventHandler<ActionEvent> onClose) {
        Button close = new Button("OK");
        close.getStyleClass().add("StandardButtonDarker");
        close.setOnAction(onClose);
        BorderPane bar = new BorderPane();
        bar.setRight(close);
        BorderPane.setMargin(close, new Insets(10));
        return bar;
    }

    /** Title bar showing the title; the frame attaches its drag handlers to it. */
    public static BorderPane createTitleBar(Stage stage, String title) {
        stage.setTitle(title);
        Label label = new Label(title);
        label.getStyleClass().add("StandardLabel");
        BorderPane bar = new BorderPane();
        bar.setLeft(label);
        BorderPane.setMargin(label, new Insets(10));
        return bar;
    }

    public static void setSize(Region node, double width, double height) {
        setWidth(node, width);
        setHeight(node, height);
    }

    public static void setWidth(Region node, double width) {
        node.setPrefWidth(width);
    }

    public static void setHeight(Region node, double height) {
        node.setPrefHeight(height);
    }

    public static void setFixedWidth(Region node, double width) {
        node.setMinWidth(width);
        node.setPrefWidth(width);
        node.setMaxWidth(width);
    }

    public static void setFixedHeight(Region node, double height) {
        node.setMinHeight(height);
        node.setPrefHeight(height);
        node.setMaxHeight(height);
    }
}
