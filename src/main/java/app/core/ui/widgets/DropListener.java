package app.core.ui.widgets;

/**
 * Told the path of the first file dropped on a FileDropPane.
 */
public interface DropListener {

    void onFileDropped(String path);
}
