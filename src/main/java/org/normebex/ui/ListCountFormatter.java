/*
 * Sets a text view to the localized plural string for the given key, using the list's size as the
 * count.
 */
package org.normebex.ui;

import java.util.ArrayList;

import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.SimpleTextView;

public final class ListCountFormatter {
    public static void setCountText(ArrayList list, String key, SimpleTextView textView) {
        int count = list.size();
        textView.setText(LocaleController.formatPluralString(key, count));
    }
}
