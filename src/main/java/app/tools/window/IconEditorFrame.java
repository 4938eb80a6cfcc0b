package app.tools.window;

import app.tools.icon.model.IconEdit;

import java.util.ArrayList;

import javafx.stage.Stage;

/**
 * The icon editor.
 */
public class IconEditorFrame extends Stage {

    private final String imagePath;

    private ArrayList<IconEdit> edits = new ArrayList<>();

    public IconEditorFrame(String imagePath, Stage owner, Object unused1, Object unused2) {
        this.imagePath = imagePath;
    }

    public final void setIconEdits(ArrayList<IconEdit> edits) {
        this.edits = edits;
    }
}
