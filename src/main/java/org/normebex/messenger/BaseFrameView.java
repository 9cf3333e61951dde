package org.normebex.messenger;

import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;

import java.util.HashMap;

/** Emoji data: the single-character emoji of the symbol block (U+203C to U+3299). */
public class BaseFrameView {

    public static final HashMap<Character, Boolean> emojiMap = new HashMap<>();

    static {
        for (char c = '\u203C'; c <= '\u3299'; c++) {
            if (UCharacter.hasBinaryProperty(c, UProperty.EMOJI)) {
                emojiMap.put(c, true);
            }
        }
    }
}
