package org.normebex.ui.moment.componets;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.EmojiUtils;

/**
 * A text view of the moment screens: its text shows the app's emoji unless system emoji are asked
 * for, and it can draw a layout made elsewhere in place of its own text.
 */
public class EmojiTextView extends TextView {

    private boolean useSystemEmoji = true;
    private Layout layout;

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseSystemEmoji(boolean value) {
        useSystemEmoji = value;
    }

    /** Shows the current text again, with the app's emoji when system emoji are not used. */
    public void updateText() {
        if (!useSystemEmoji) {
            setText(EmojiUtils.replaceEmoji(getText(), getPaint().getFontMetricsInt(), AndroidUtilities.dp(16), false));
        }
    }

    /** Draws this layout instead of the text; null goes back to the text. */
    public void setLayout(Layout layout) {
        this.layout = layout;
        requestLayout();
        invalidate();
    }

    public void setSelectionEnabled(boolean enabled) {
        setTextIsSelectable(enabled);
    }

    /** Puts the selection at the start of the text. */
    public void initSelection() {
        if (getText() instanceof Spannable) {
            Selection.setSelection((Spannable) getText(), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layout == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(layout.getWidth() + getPaddingLeft() + getPaddingRight(), layout.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        layout.draw(canvas);
        canvas.restore();
    }
}
