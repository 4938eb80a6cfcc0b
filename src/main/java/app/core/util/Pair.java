package app.core.util;

/**
 * A key and a value that can be replaced.
 */
public final class Pair<K, V> {

    private final K key;

    private V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public final K getKey() {
        return key;
    }

    public final V getValue() {
        return value;
    }

    public final void setValue(V value) {
        this.value = value;
    }
}
