/*
 * Appends text to the caller's builder and shows the builder's full accumulated contents in the
 * view.
 */
package org.normebex.ui;

import android.widget.TextView;

public final class TextAppender {
    public static void append(StringBuilder builder, String text, TextView textView) {
        builder.append(text);
        textView.setText(builder.toString());
    }
}
