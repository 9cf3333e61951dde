/*
 * Both tables are filled once, when the class loads, from inclusive code point ranges: each row of
 * ranges becomes one section of data, its emoji in range order, and emojiColored gets each code
 * point of the skin tone ranges.
 */
package org.normebex.messenger;

import java.util.ArrayList;
import java.util.HashSet;

/** The emoji of the keyboard, section by section, and those that take a skin tone. */
public class EmojiData {

    /** Smileys, people, animals and nature, food, activities, travel, objects, symbols. */
    private static final int[][] ranges = {
            {0x1F600, 0x1F64F},
            {0x1F466, 0x1F487, 0x1F44A, 0x1F450},
            {0x1F400, 0x1F43F, 0x1F330, 0x1F344},
            {0x1F345, 0x1F37F},
            {0x1F380, 0x1F3CA},
            {0x1F680, 0x1F6C5},
            {0x1F4A1, 0x1F4FC},
            {0x1F493, 0x1F49F, 0x1F534, 0x1F53D},
    };

    /**
     * A pair with equal ends, such as 0x1F47C, adds just that one emoji.
     */
    private static final int[][] skinToneRanges = {
            {0x1F442, 0x1F443}, {0x1F446, 0x1F450}, {0x1F466, 0x1F478}, {0x1F47C, 0x1F47C},
            {0x1F481, 0x1F483}, {0x1F485, 0x1F487}, {0x1F645, 0x1F647}, {0x1F64B, 0x1F64F},
            {0x1F6A3, 0x1F6A3}, {0x1F6B4, 0x1F6B6}, {0x1F6C0, 0x1F6C0}, {0x1F3C2, 0x1F3C4}, {0x1F3C7, 0x1F3C7},
    };

    public static final String[][] data = new String[ranges.length][];
    public static final HashSet<String> emojiColored = new HashSet<>();

    static {
        for (int a = 0; a < ranges.length; a++) {
            ArrayList<String> section = new ArrayList<>();
            // A row holds start and end pairs; the second row's two runs give 34 plus 7, so 41
            // emoji in one section.
            for (int b = 0; b < ranges[a].length; b += 2) {
                for (int codePoint = ranges[a][b]; codePoint <= ranges[a][b + 1]; codePoint++) {
                    // Each code point here is above 0xFFFF, so each entry is a two-char surrogate
                    // pair.
                    section.add(new String(Character.toChars(codePoint)));
                }
            }
            data[a] = section.toArray(new String[0]);
        }
        for (int[] range : skinToneRanges) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                emojiColored.add(new String(Character.toChars(codePoint)));
            }
        }
    }
}
