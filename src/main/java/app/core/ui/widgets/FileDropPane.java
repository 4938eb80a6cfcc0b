/*
 * Abstract StackPane base for items that accept files dragged onto them and can slide to new
 * positions. Drops arrive two ways: through JavaFX drag handlers set up in the constructor, and
 * through the AWT DropTargetListener methods, where only drop acts, and only after enableDrops.
 * Both paths pass the path of the first dropped file to the DropListener, if one is set.
 * Subclasses supply layout, sizing and refresh; row and column stay -1 until setPosition is
 * called.
 */
package app.core.ui.widgets;

import app.core.model.Clip;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public abstract class FileDropPane extends StackPane implements DropTargetListener {

    /** The drop listener. */
    DropListener dropListener;

    /** The accepting drops. */
    private boolean acceptingDrops = false;

    /** The row. */
    protected int row = -1;

    /** The column. */
    protected int column = -1;

    /** The active. */
    public boolean active = true;

    public abstract void layoutItem(Clip c, int rowOffset, int columnOffset, boolean animate, float zoom);

    public abstract boolean hasContent();

    public abstract double getPreferredWidth();

    public abstract double getPreferredHeight();

    public abstract void refresh();

    /** Instantiates a new file drop pane. */
    public FileDropPane() {

        // Accepts a copy when the dragboard holds at least one file; any other drag is consumed
        // without accepting a transfer mode.
        setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                if (event.getGestureSource() != this
                        && !event.getDragboard().getFiles().isEmpty()) {
                    event.acceptTransferModes(TransferMode.COPY);
                } else {
                    event.consume();
                }
            }
        });

        setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                boolean success = false;
                // The drop counts as completed whenever files are present, even when no listener
                // is set, and only the first file is reported.
                if (db.hasFiles()) {
                    success = true;
                    if (dropListener != null) {
                        String path = event.getDragboard().getFiles().get(0).getPath();
                        dropListener.onFileDropped(path);
                    }
                }
                event.setDropCompleted(success);
                event.consume();
            }
        });
    }

    /** Clear listeners. */
    public void clearListeners() {
        // Removes the listener and both JavaFX drag handlers. The AWT drop method still runs if
        // drops were enabled, but then has no listener to notify.
        this.dropListener = null;

        setOnDragOver(null);
        setOnDragDropped(null);
    }

    /**
     * Gets the row.
     *
     * @return the row
     */
    public final int getRow() {
        return this.row;
    }

    /**
     * Gets the column.
     *
     * @return the column
     */
    public final int getColumn() {
        return this.column;
    }

    /**
     * Sets the position.
     *
     * @param row the row
     * @param column the column
     */
    public final void setPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * The AWT drag callbacks other than drop do nothing.
     */
    @Override
    public void dragEnter(DropTargetDragEvent event) {
    }

    @Override
    public void dragExit(DropTargetEvent event) {
    }

    @Override
    public void dragOver(DropTargetDragEvent event) {
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        // Until enableDrops is called, an AWT drop is neither accepted nor rejected.
        if (this.acceptingDrops) {
            try {
                Transferable tr = event.getTransferable();
                DataFlavor[] flavors = tr.getTransferDataFlavors();
                // Looks for the first flavour that is a Java file list; the drop is accepted
                // before its data is read.
                for (int i = 0; i < flavors.length; i++) {
                    if (flavors[i].isFlavorJavaFileListType()) {
                        event.acceptDrop(DnDConstants.ACTION_COPY);

                        // The file-list flavour yields a List of File, hence the unchecked cast;
                        // only the first entry is used.
                        List<File> results = (List<File>) tr.getTransferData(flavors[i]);
                        String path = results.get(0).getPath();

                        // The drop is marked complete before the listener is notified.
                        event.dropComplete(true);
                        if (this.dropListener != null) {
                            this.dropListener.onFileDropped(path);
                        }
                        return;
                    }
                }
                // When no file-list flavour is found, the event is printed and the drop rejected.
                System.out.println("Drop failed: " + event);
                event.rejectDrop();
            } catch (Exception e) {
                e.printStackTrace();
                event.rejectDrop();
            }
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent event) {
    }

    /** Enable drops. */
    public final void enableDrops() {
        this.acceptingDrops = true;
    }

    /**
     * Sets the drop listener.
     *
     * @param dropListener the new drop listener
     */
    public final void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * Animate to.
     *
     * @param x the x
     * @param y the y
     */
    public final void animateTo(int x, int y) {
        TranslateTransition translateTransition = new TranslateTransition();
        translateTransition.setNode(this);
        // Translation is measured from the layout position, so x and y are target layout
        // coordinates. For example, layoutX 100 and x 160 give translateX 60. Fractions are
        // truncated.
        translateTransition.setToX((int) (x - getLayoutX()));
        translateTransition.setToY((int) (y - getLayoutY()));
        // Each call starts a new 250 ms transition from the current translation, eased at both
        // ends.
        translateTransition.setDuration(new Duration(250.0));
        translateTransition.setInterpolator(Interpolator.EASE_BOTH);
        translateTransition.playFromStart();
    }

    /** Animate to origin. */
    public final void animateToOrigin() {
        TranslateTransition translateTransition = new TranslateTransition();
        translateTransition.setNode(this);
        // Setting the translation back to zero returns the pane to its layout position.
        translateTransition.setToX(0);
        translateTransition.setToY(0);
        translateTransition.setDuration(new Duration(250.0));
        translateTransition.setInterpolator(Interpolator.EASE_BOTH);
        translateTransition.playFromStart();
    }
}
