/*
 * Handles TextView touches so that ClickableSpans react on tap. On press it finds the first
 * clickable span under the finger, selects its range and highlights it. A hit returns true at
 * once; a miss returns false. Neither result reaches Touch.onTouchEvent for that down. On the next
 * up it fires the span's click with no time limit, removes the highlight and selection, and resets
 * the widget background to the transparent color resource. The spans found on down are kept in a
 * field and read on the following up.
 */
package org.normebex.ui.moment.componets.spannable;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import org.normebex.messenger.ApplicationLoader;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ResetHighlightMovementMethod extends BaseMovementMethod {
    public final String tag = ResetHighlightMovementMethod.class.getSimpleName();
    private static final int transparentColor = R.color.transparent;
    private static final int defaultHighlightColor = 0xFFCCCCCC;

    private ClickableSpan[] clickableSpans;
    private BackgroundColorSpan highlightSpan;
    /**
     * False after a down on a clickable span, true after a down elsewhere; exposed through
     * getPassThrough.
     */
    private boolean passThrough = true;

    private int backgroundColor;// 文本背景颜色
    private int highlightColor;// 部分文本背景颜色


    public ResetHighlightMovementMethod() {
        backgroundColor = ApplicationLoader.applicationContext.getResources().getColor(transparentColor);
        highlightColor = defaultHighlightColor;
    }

    public ResetHighlightMovementMethod(int clickableSpanBgClor) {
        this.highlightColor = clickableSpanBgClor;
        backgroundColor = ApplicationLoader.applicationContext.getResources().getColor(transparentColor);

    }

    public ResetHighlightMovementMethod(int clickableSpanBgClor, int textViewBgColor) {
        this.backgroundColor = textViewBgColor;
        this.highlightColor = clickableSpanBgClor;
    }

    private void setPassThrough(boolean isPassToTv) {
        passThrough = isPassToTv;
    }

    public boolean getPassThrough() {
        return passThrough;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Turns the touch point into layout coordinates by subtracting padding and adding
                // scroll, then maps it to a character offset.
                int offsetX = (int) event.getX();
                int offsetY = (int) event.getY();
                offsetX -= widget.getTotalPaddingLeft();
                offsetY -= widget.getTotalPaddingTop();
                offsetX += widget.getScrollX();
                offsetY += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(offsetY);
                int offset = layout.getOffsetForHorizontal(line, offsetX);

                clickableSpans = buffer.getSpans(offset, offset, ClickableSpan.class);

                // Unlike the other highlight methods, there is no end-of-text check here, so any
                // offset with a span counts as a hit.
                if (clickableSpans.length > 0) {
                    passThrough = false;
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(clickableSpans[0]),
                            buffer.getSpanEnd(clickableSpans[0]));
                    highlightSpan = new BackgroundColorSpan(highlightColor);
                    buffer.setSpan(highlightSpan,
                            buffer.getSpanStart(clickableSpans[0]),
                            buffer.getSpanEnd(clickableSpans[0]),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The down is consumed without passing it to Touch.onTouchEvent.
                    return true;
                } else {
                    passThrough = true;
                    return false;
                }
            case MotionEvent.ACTION_UP:

                // Reads the spans from the last down; an empty array skips both the click and the
                // highlight removal.
                if (clickableSpans.length > 0) {
                    clickableSpans[0].onClick(widget);

                    if (highlightSpan != null) {
                        buffer.removeSpan(highlightSpan);
                    }
                }

                Selection.removeSelection(buffer);
                // The background is reset on every up, whether or not a span was hit.
                widget.setBackgroundResource(R.color.transparent);

                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Cancel and other actions drop the highlight and reset the background, but keep the
            // selection.
            default:
                if (highlightSpan != null) {
                    buffer.removeSpan(highlightSpan);
                }
                widget.setBackgroundResource(R.color.transparent);

                break;
        }

        return Touch.onTouchEvent(widget, buffer, event);
    }

}
