package app.integration.obs.model;

/**
 * A source of an OBS scene.
 */
public class SourceInfo {

    private final String name;

    public SourceInfo(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public void show() {
    }

    public void hide() {
    }

    public void toggle() {
    }

    public void setVisible(String sceneName, boolean visible) {
    }

    public void toggleVisible(String sceneName) {
    }
}
