/*
 * Checks that a FileDropPane passes the first file of a dropped file list to its drop listener,
 * and only after enableDrops. A subclass with empty overrides makes the pane constructible. drop
 * builds an AWT drop event around a given file list, which the test hands straight to pane.drop
 * from the test thread.
 */
package app.core.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.Fx;
import app.core.model.Clip;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class FileDropPaneTest {

    /**
     * Layout, size and refresh are empty or zero because the test uses only drop handling.
     */
    static final class Pane extends FileDropPane {
        @Override public void layoutItem(Clip c, int rowOffset, int columnOffset, boolean animate, float zoom) { }
        @Override public boolean hasContent() { return false; }
        @Override public double getPreferredWidth() { return 0; }
        @Override public double getPreferredHeight() { return 0; }
        @Override public void refresh() { }
    }

    private static DropTargetDropEvent drop(List<File> files) {
        Transferable transferable = new Transferable() {
            @Override public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
            // Every flavor is reported as supported, and getTransferData returns the list
            // whichever flavor is asked for.
            @Override public boolean isDataFlavorSupported(DataFlavor flavor) { return true; }
            @Override public Object getTransferData(DataFlavor flavor) { return files; }
        };
        // A fresh DropTarget supplies the event's context. Accept, complete and reject are no-ops,
        // so the event does nothing beyond handing over the transferable.
        return new DropTargetDropEvent(new DropTarget().getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            @Override public Transferable getTransferable() { return transferable; }
            @Override public void acceptDrop(int action) { }
            @Override public void dropComplete(boolean success) { }
            @Override public void rejectDrop() { }
        };
    }

    @Test
    void aDroppedFileListReportsItsFirstPath() throws Exception {
        // A one-element array gives the listener lambda a place to store the path, since a lambda
        // cannot assign a local variable.
        String[] dropped = new String[1];
        Pane pane = Fx.call(Pane::new);
        pane.setDropListener(path -> dropped[0] = path);

        pane.drop(drop(List.of(new File("/tmp/a.png"), new File("/tmp/b.png"))));
        assertNull(dropped[0], "drops are ignored until enabled");

        pane.enableDrops();
        pane.drop(drop(List.of(new File("/tmp/a.png"), new File("/tmp/b.png"))));
        // The expected value goes through File.getPath so the separator matches the platform;
        // a.png is the first of the two files dropped.
        assertEquals(new File("/tmp/a.png").getPath(), dropped[0]);
    }
}
