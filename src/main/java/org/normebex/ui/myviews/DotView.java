/*
 * setBackgroundColor builds a new filled oval drawable on each call; the oval is a circle only
 * when the view's width and height are equal.
 */
package org.normebex.ui.myviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/** A round dot in the colour given as its background colour. */
public class DotView extends View {

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        setBackground(dot);
    }
}
