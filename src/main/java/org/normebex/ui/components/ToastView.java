package org.normebex.ui.components;

import android.content.Context;
import android.widget.TextView;

/** A short message drawn over a panel, on its own rounded background; the panel shows and hides it. */
public class ToastView extends TextView {

    public ToastView(Context context) {
        super(context);
    }
}
