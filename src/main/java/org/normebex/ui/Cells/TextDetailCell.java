/*
 * Shows a single-line title on the left and a value on the right in a row fixed at 52dp, plus one
 * pixel when a divider is wanted. setTextAndValue sets both texts and the divider flag together,
 * and onDraw paints the divider only when that flag is set.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/** A settings row: a title with its detail (a value or a count) on the right, and a divider under it when asked. */
public class TextDetailCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    /**
     * Set only by setTextAndValue; it adds one pixel to the height and turns drawing on.
     */
    private boolean needDivider;

    public TextDetailCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setSingleLine(true);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The 90dp right margin keeps room for the value so the title doesn't run under it.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 16, 0, 90, 0));
        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        valueTextView.setTextColor(Theme.getColor("windowBackgroundWhiteValueText"));
        valueTextView.setSingleLine(true);
        valueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP, 16, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored: the row is 52dp (156px at density 3), plus one
        // pixel row for the divider.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(52) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setTextAndValue(String text, String value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        needDivider = divider;
        // Views skip onDraw while willNotDraw is set, so a row without a divider draws nothing of
        // its own.
        setWillNotDraw(!divider);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** Back to an empty row without a divider. */
    public void setDefaults() {
        setTextAndValue("", "", false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line sits on the last pixel row, the extra one that onMeasure adds, and starts
            // 16dp in to line up with the title.
            canvas.drawLine(AndroidUtilities.dp(16), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
