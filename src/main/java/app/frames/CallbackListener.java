package app.frames;

/**
 * Told each address a PopupWindow goes to.
 */
public interface CallbackListener {

    void onCallback(String url, PopupWindow popupWindow);
}
