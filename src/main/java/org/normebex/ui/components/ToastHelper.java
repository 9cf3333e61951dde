/*
 * Builds a TextView with the given text, colour, background and padding, and shows it as a short
 * toast.
 */
package org.normebex.ui.components;

import android.graphics.drawable.Drawable;
import android.widget.TextView;
import android.widget.Toast;

import org.normebex.messenger.ApplicationLoader;

/** Short toasts with their own look: a text on a background, placed by gravity. */
public class ToastHelper {

    public static Toast show(CharSequence text, int gravity, Drawable background, int textColor, int paddingHorizontal, int paddingVertical) {
        // The application context lets a toast be shown without an activity at hand.
        TextView view = new TextView(ApplicationLoader.applicationContext);
        view.setText(text);
        view.setTextColor(textColor);
        view.setBackground(background);
        view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        Toast toast = new Toast(ApplicationLoader.applicationContext);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Offsets of 0 leave the placing to gravity alone. The toast is returned so that a caller
        // can keep it, for example to cancel it.
        toast.setGravity(gravity, 0, 0);
        toast.show();
        return toast;
    }
}
