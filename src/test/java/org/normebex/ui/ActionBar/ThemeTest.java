/*
 * Checks that Theme.getColor resolves colour keys differently by day and by night, and that
 * setColor can override a key and later stop doing so. The day test reads keys whose names carry
 * hex colours, checks that three text colours differ from the white background, and sets then
 * clears an override. The night test runs under Robolectric's night qualifier, where the same keys
 * give their second colour.
 */
package org.normebex.ui.ActionBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Test
    public void dayColoursComeFromTheKeyAndTextStaysReadable() {
        // As asserted, a key with six hex digits gives that colour with full alpha (ffa94b reads
        // as 0xffffa94b), and an eight-digit part is taken whole, alpha included (ccf3f3f3 reads
        // as 0xccf3f3f3).
        assertEquals(0xff1b1b1b, Theme.getColor("key_day1b1b1b_night999999"));
        assertEquals(0xffe3e4e5, Theme.getColor("key_E3E4E5_393A3D"));
        assertEquals(0xccf3f3f3, Theme.getColor("key_ccf3f3f3_ff1B1D1C"));
        assertEquals(0xffffa94b, Theme.getColor("key_ffa94b"));
        int background = Theme.getColor("windowBackgroundWhite");
        assertNotEquals(background, Theme.getColor("windowBackgroundWhiteBlackText"));
        assertNotEquals(background, Theme.getColor("windowBackgroundWhiteValueText"));
        assertNotEquals(background, Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
        Theme.setColor("moment_dateTextColor", 0xff123456, false);
        assertEquals(0xff123456, Theme.getColor("moment_dateTextColor"));
        // After this call with 0 and true, the key must no longer read the colour set just above.
        Theme.setColor("moment_dateTextColor", 0, true);
        assertNotEquals(0xff123456, Theme.getColor("moment_dateTextColor"));
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeReadsTheNightHalf() {
        assertEquals(0xff999999, Theme.getColor("key_day1b1b1b_night999999"));
        // In night mode the second part of the same keys is used: 999999 and ff1B1D1C become
        // 0xff999999 and 0xff1b1d1c.
        assertEquals(0xff1b1d1c, Theme.getColor("key_ccf3f3f3_ff1B1D1C"));
        assertEquals(true, Theme.isDarkTheme());
    }
}
