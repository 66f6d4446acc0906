/*
 * Pins down, by example, how PublicGalleryTools shortens counts into suffixed strings and which
 * user names it accepts.
 */
package com.tellato.gallery_library.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the gallery's like counts and user names rest on.
 */
public class PublicGalleryToolsTest {

    @Test
    public void formatNumbersKeepsOneDecimalBelowTenUnits() {
        assertEquals("999", PublicGalleryTools.formatNumbers(999));
        // 999 stays as digits, and 1000 is the first value that gets the k suffix.
        assertEquals("1k", PublicGalleryTools.formatNumbers(1000));
        assertEquals("1.2k", PublicGalleryTools.formatNumbers(1234));
        // 10500 gives 10k and 999999 gives 999k, so from ten units up no decimal is kept and the
        // rest is cut, not rounded up to 1000k or 1M.
        assertEquals("10k", PublicGalleryTools.formatNumbers(10500));
        assertEquals("999k", PublicGalleryTools.formatNumbers(999999));
        assertEquals("1.5M", PublicGalleryTools.formatNumbers(1500000));
        assertEquals("-1.5k", PublicGalleryTools.formatNumbers(-1500));
        // Long.MIN_VALUE is about -9.22 times 10^18, so E is the unit for 10^18 and the sign is
        // kept.
        assertEquals("-9.2E", PublicGalleryTools.formatNumbers(Long.MIN_VALUE));
    }

    @Test
    public void validateUserNameRejectsDatabaseKeyCharactersAndSpace() {
        assertTrue(PublicGalleryTools.validateUserName("Kitty_1-x"));
        assertTrue(PublicGalleryTools.validateUserName(""));
        for (String name : new String[]{"a.b", "a#b", "a$b", "a[b", "a]b", "a b"}) {
            // The name doubles as the assertion message, so a failure shows which character got
            // through.
            assertFalse(name, PublicGalleryTools.validateUserName(name));
        }
    }
}
