/*
 * Turns a CSS-style hex colour string into an Android colour int. Three-digit forms are widened to
 * six, and the digits are read as one number. The bytes are then moved from CSS's alpha-last order
 * into the alpha-first order that Color.argb takes.
 */
package org.normebex.messenger.exoplayer2.util;

import android.graphics.Color;

/** Reads colours written the CSS way: "#RGB", "#RRGGBB" and "#RRGGBBAA", with alpha last. */
public final class ColorParser {

    private ColorParser() {
    }

    public static int parseCssColor(String value) {
        String hex = value.trim();
        if (!hex.startsWith("#")) {
            throw new IllegalArgumentException("not a CSS colour: " + value);
        }
        hex = hex.substring(1);
        if (hex.length() == 3) {
            // Each digit is doubled, so "#abc" becomes "aabbcc".
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
        }
        // A long is used because eight hex digits can exceed the int range. Non-hex text, or
        // nothing after "#", throws NumberFormatException, which is an IllegalArgumentException.
        long rgba = Long.parseLong(hex, 16);
        if (hex.length() == 6) {
            return Color.rgb((int) (rgba >> 16) & 0xff, (int) (rgba >> 8) & 0xff, (int) rgba & 0xff);
        }
        if (hex.length() == 8) {
            // The last byte is alpha. For "#11223344" this gives alpha 0x44, red 0x11, green 0x22
            // and blue 0x33.
            return Color.argb((int) rgba & 0xff, (int) (rgba >> 24) & 0xff, (int) (rgba >> 16) & 0xff, (int) (rgba >> 8) & 0xff);
        }
        throw new IllegalArgumentException("not a CSS colour: " + value);
    }
}
