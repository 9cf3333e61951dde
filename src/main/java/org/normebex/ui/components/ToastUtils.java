package org.normebex.ui.components;

import android.graphics.drawable.Drawable;
import android.widget.TextView;
import android.widget.Toast;

import org.normebex.messenger.ApplicationLoader;

/** A short toast of the app's own look: the text in a given colour and padding on a given background. */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast showToast(CharSequence text, int gravity, Drawable background, int textColor,
                                  int horizontalPadding, int verticalPadding) {
        TextView view = new TextView(ApplicationLoader.applicationContext);
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(15);
        view.setBackground(background);
        view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        Toast toast = new Toast(ApplicationLoader.applicationContext);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
        return toast;
    }
}
