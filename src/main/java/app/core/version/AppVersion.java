/*
 * Five-part version number (major, minor, build, track, prerelease), parsed from a dotted string
 * and compared only within one track. parse fills the fields by position and keeps the defaults
 * 1.0.0.0.0 for missing or blank parts; toString prints all five back in the same order.
 * Comparisons go by major, minor, build and prerelease, and refuse versions on different tracks.
 * getDisplayName turns the fields into a readable label.
 */
package app.core.version;

import app.core.logging.Logger;

import java.util.ArrayList;

public final class AppVersion {

    private int major = 1;

    private int minor = 0;

    private int build = 0;

    // 0 = stable, 1 = beta, 2 = alpha
    int track = 0;

    private int prerelease = 0;

    ArrayList<String> tags = new ArrayList<>();

    public static AppVersion parse(String versionString) {
        AppVersion result = new AppVersion();

        // For example, "2.3" sets major 2 and minor 3 and leaves the rest at their defaults, so
        // toString gives 2.3.0.0.0. Parts after the fifth are ignored.
        String[] parts = versionString.split("\\.");

        // An empty string splits into a single empty part, which is logged, and the defaults are
        // returned. A string of spaces passes this check but still ends with all defaults, without
        // the warning.
        if (parts.length == 1 && parts[0].isEmpty()) {
            Logger.getInstance().warn("Cannot create app version object as version string is empty...");
            return result;
        }

        // A blank part keeps its default, so "2..5" leaves minor at 0. A non-numeric part makes
        // Integer.parseInt throw NumberFormatException.
        if (parts.length > 0 && !parts[0].isBlank()) {
            result.major = Integer.parseInt(parts[0].trim());
        }
        if (parts.length > 1 && !parts[1].isBlank()) {
            result.minor = Integer.parseInt(parts[1].trim());
        }
        if (parts.length > 2 && !parts[2].isBlank()) {
            result.build = Integer.parseInt(parts[2].trim());
        }
        if (parts.length > 3 && !parts[3].isBlank()) {
            result.track = Integer.parseInt(parts[3].trim());
        }
        if (parts.length > 4 && !parts[4].isBlank()) {
            result.prerelease = Integer.parseInt(parts[4].trim());
        }
        return result;
    }

    @Override
    public final String toString() {
        return this.major
                + "."
                + this.minor
                + "."
                + this.build
                + "."
                + this.track
                + "."
                + this.prerelease;
    }

    public final int getTrack() {
        return this.track;
    }

    public final boolean isNewerThan(AppVersion otherVersion) {
        // first compare version tracks
        if (this.track != otherVersion.track) {
            // Versions on different tracks are logged and answered false, so false here does not
            // mean older.
            Logger.getInstance()
                    .warn("Cannot compare version from different tracks...");
            return false;
        }

        // Track plays no part in the order, and equal versions return false.
        if (this.major > otherVersion.major) {
            return true;
        }
        if (this.major == otherVersion.major) {
            if (this.minor > otherVersion.minor) {
                return true;
            }
            if (this.minor == otherVersion.minor) {
                if (this.build > otherVersion.build) {
                    return true;
                }
                if (this.build == otherVersion.build) {
                    if (this.prerelease > otherVersion.prerelease) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copies the given tags into this object's own list, replacing any earlier ones.
     */
    public final void setTags(ArrayList<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }

    public final String getDisplayName() {
        String displayname = this.major + "." + this.minor;
        if (this.build > 0) {
            // The label shows build plus one, and no build text at all when build is 0. For
            // example, 2.1.3.1.4 displays as 2.1 build 4 (beta-4).
            displayname += " build " + (this.build + 1);
        }
        // Tracks other than 1 and 2 get no suffix.
        if (this.track == 2) {
            displayname += " (alpha-" + this.prerelease + ")";
        } else if (this.track == 1) {
            displayname += " (beta-" + this.prerelease + ")";
        }

        return displayname;
    }

    public final String getTagsText() {
        String text = "";
        for (String tag : this.tags) {
            // Each tag is followed by a newline; with no tags the result is an empty string.
            text += tag + "\n";
        }
        return text;
    }

    public final VersionComparison compareWith(AppVersion otherVersion) {

        // DIFFERENT_TRACK is returned before any number is compared.
        if (this.track != otherVersion.track) {
            return VersionComparison.DIFFERENT_TRACK;
        }

        if (this.major > otherVersion.major) {
            return VersionComparison.HIGHER;
        }
        if (this.major < otherVersion.major) {
            return VersionComparison.LOWER;
        }

        if (this.minor > otherVersion.minor) {
            return VersionComparison.HIGHER;
        }
        if (this.minor < otherVersion.minor) {
            return VersionComparison.LOWER;
        }

        if (this.build > otherVersion.build) {
            return VersionComparison.HIGHER;
        }
        if (this.build < otherVersion.build) {
            return VersionComparison.LOWER;
        }

        if (this.prerelease > otherVersion.prerelease) {
            return VersionComparison.HIGHER;
        }
        if (this.prerelease < otherVersion.prerelease) {
            return VersionComparison.LOWER;
        }
        // SAME is returned only when major, minor, build and prerelease all match.
        return VersionComparison.SAME;
    }

    public final boolean isStable() {
        if (this.track == 0) {
            return true;
        }
        return false;
    }

    public final boolean isBeta() {
        if (this.track == 1) {
            return true;
        }
        return false;
    }
}
