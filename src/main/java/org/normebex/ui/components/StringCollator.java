package org.normebex.ui.components;

import java.text.Collator;
import java.util.Locale;

/** Compares display names by the rules of the device's language. */
public class StringCollator {

    private final Collator collator = Collator.getInstance(Locale.getDefault());

    public int compare(String s1, String s2) {
        return collator.compare(s1 == null ? "" : s1, s2 == null ? "" : s2);
    }
}
