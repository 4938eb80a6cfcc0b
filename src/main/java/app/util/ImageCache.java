/*
 * Keeps one shared cache of class-path images; getImage loads each name and size once and returns
 * the stored Image afterwards.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.image.Image;

/**
 * Images from the class path, loaded once per name and size.
 */
public final class ImageCache {

    private static final ImageCache instance = new ImageCache();

    private final Map<String, Image> images = new HashMap<>();

    public static ImageCache getInstance() {
        return instance;
    }

    public final synchronized Image getImage(String name, int width, int height) {
        // Keys join name and size, as logo.png@16x16, so each size is its own entry.
        return images.computeIfAbsent(name + "@" + width + "x" + height,
                key -> new Image(ImageCache.class.getResource("/" + name).toExternalForm(), width, height, true, true));
    }
}
