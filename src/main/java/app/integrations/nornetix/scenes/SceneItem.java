/*
 * Holds a scene name that is set after construction; toString returns it and is null until setName
 * is called.
 */
package app.integrations.nornetix.scenes;

/**
 * A NORNETIX scene.
 */
public class SceneItem {

    private String name;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
