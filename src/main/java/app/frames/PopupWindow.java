package app.frames;

import javafx.scene.Scene;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

/**
 * A window showing a web page, such as a sign-in page; its listener is told each address the page
 * goes to.
 */
public final class PopupWindow extends Stage {

    private final WebView webView = new WebView();

    public PopupWindow(String title, String url, CallbackListener listener) {
        setTitle(title);
        setScene(new Scene(webView, 600, 700));
        webView.getEngine().locationProperty().addListener((observable, oldUrl, newUrl) -> {
            if (newUrl != null) {
                listener.onCallback(newUrl, this);
            }
        });
        webView.getEngine().load(url);
    }
}
