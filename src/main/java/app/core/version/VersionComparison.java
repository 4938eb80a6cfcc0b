package app.core.version;

/**
 * How a version compares with another.
 */
public enum VersionComparison {
    HIGHER,
    LOWER,
    SAME,
    DIFFERENT_TRACK
}
