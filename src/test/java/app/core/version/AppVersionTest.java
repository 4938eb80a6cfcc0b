/*
 * Checks how AppVersion parses a string into five parts, how it compares versions and how it
 * builds display names, all through the values these methods return.
 */
package app.core.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AppVersionTest {

    @Test
    void parseFillsMissingPartsAndIgnoresExtraOnes() {
        // Missing parts become 0 and parts past the fifth are dropped, so "2.3" prints as
        // "2.3.0.0.0" and "1.2.3.1.4.9" as "1.2.3.1.4".
        assertEquals("2.3.0.0.0", AppVersion.parse("2.3").toString());
        assertEquals("1.2.3.1.4", AppVersion.parse("1.2.3.1.4.9").toString());
        // An empty string gives 1 as the first part, not 0.
        assertEquals("1.0.0.0.0", AppVersion.parse("").toString());
        assertThrows(NumberFormatException.class, () -> AppVersion.parse("1.x"));
    }

    @Test
    void compareOrdersByPartsWithinATrack() {
        assertEquals(VersionComparison.HIGHER, AppVersion.parse("1.3").compareWith(AppVersion.parse("1.2.9")));
        assertEquals(VersionComparison.LOWER, AppVersion.parse("1.2.0.1.1").compareWith(AppVersion.parse("1.2.0.1.2")));
        // The two versions are equal once the missing parts are filled with zeros.
        assertEquals(VersionComparison.SAME, AppVersion.parse("1.2").compareWith(AppVersion.parse("1.2.0.0.0")));
        // The fourth parts differ, 1 against 0, so the result is DIFFERENT_TRACK even though the
        // first part is higher. isNewerThan below is false for such a pair as well.
        assertEquals(VersionComparison.DIFFERENT_TRACK, AppVersion.parse("2.0.0.1").compareWith(AppVersion.parse("1.0.0.0")));
        assertTrue(AppVersion.parse("1.2.1").isNewerThan(AppVersion.parse("1.2")));
        assertFalse(AppVersion.parse("1.2").isNewerThan(AppVersion.parse("1.2")));
        assertFalse(AppVersion.parse("9.0.0.1").isNewerThan(AppVersion.parse("1.0.0.0")));
    }

    @Test
    void displayNameShowsBuildAndTrack() {
        // As asserted, a fourth part of 1 shows as beta and 2 as alpha, each followed by the fifth
        // part. A fourth part of 7 adds nothing to "1.4".
        assertEquals("1.4 build 3 (beta-3)", AppVersion.parse("1.4.2.1.3").getDisplayName());
        assertEquals("1.4 (alpha-0)", AppVersion.parse("1.4.0.2").getDisplayName());
        assertEquals("1.4", AppVersion.parse("1.4.0.7").getDisplayName());
        assertTrue(AppVersion.parse("1.4.0.0").isStable());
        assertTrue(AppVersion.parse("1.4.0.1").isBeta());
    }
}
