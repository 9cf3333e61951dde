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

    private int selectedTextColor;

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    /** The colour the value in the middle of the wheel is drawn in. */
    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        setTextColor(color);
    }
}
