package org.normebex.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/** A wheel of whole numbers between a minimum and a maximum. */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
