/*
 * A bold header text fills the frame and is anchored to the bottom-left. onMeasure forces the
 * row's height to the height field in dp, which defaults to 40. setHeight and setTopMargin change
 * that layout and call requestLayout so the change takes effect.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/** The title over a section of a settings list. */
public class SessionsHeaderCell extends FrameLayout {

    private final TextView textView;
    /**
     * Held in dp and converted to pixels only in onMeasure.
     */
    private int height = 40;

    public SessionsHeaderCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlueHeader"));
        // Bottom gravity keeps the text at the row's foot whatever height is set, while the top
        // margin holds it off the top.
        textView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 21, 15, 21, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored and the row is always exactly dp(height) tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(height), MeasureSpec.EXACTLY));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /** The row's height in dp. */
    public void setHeight(int heightDp) {
        height = heightDp;
        requestLayout();
    }

    /** The gap above the title, in pixels. */
    public void setTopMargin(int topMargin) {
        ((LayoutParams) textView.getLayoutParams()).topMargin = topMargin;
        // The margin is written straight into the existing LayoutParams, which does not trigger
        // layout by itself, so requestLayout is needed.
        requestLayout();
    }

    public TextView getTextView() {
        return textView;
    }
}
