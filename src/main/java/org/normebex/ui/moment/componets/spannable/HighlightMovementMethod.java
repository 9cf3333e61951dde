/*
 * Handles TextView touches so that ClickableSpans act like buttons. On press it maps the touch to
 * a character, selects the first clickable span there and adds a BackgroundColorSpan over it. On
 * release within 300 ms of the press it fires that span's click, then clears the highlight and the
 * selection. The down event stores the spans, offset, press time and highlight span in fields that
 * the next up reads, so each gesture depends on a preceding down on the same instance. All events
 * are finally handed to Touch.onTouchEvent for scrolling.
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

public class HighlightMovementMethod extends BaseMovementMethod {
    public final String tag = HighlightMovementMethod.class.getSimpleName();
    private static final int transparentColor = R.color.transparent;
    private static final int defaultHighlightColor = 0xFFCCCCCC;

    private ClickableSpan[] clickableSpans;
    private BackgroundColorSpan highlightSpan;
    /**
     * Set to false when the last press hit a clickable span, true otherwise; readable through
     * getPassThrough.
     */
    private boolean passThrough = true;
    private int pressOffset;
    private long pressTime;

    private int backgroundColor;// 文本背景颜色
    private int highlightColor;// 部分文本背景颜色


    public HighlightMovementMethod() {
        backgroundColor = ApplicationLoader.applicationContext.getResources().getColor(transparentColor);
        highlightColor = defaultHighlightColor;
    }

    public HighlightMovementMethod(int clickableSpanBgClor) {
        this.highlightColor = clickableSpanBgClor;
        backgroundColor = ApplicationLoader.applicationContext.getResources().getColor(transparentColor);

    }

    public HighlightMovementMethod(int clickableSpanBgClor, int textViewBgColor) {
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
                pressTime = System.currentTimeMillis();
                // Converts the event position into layout coordinates by removing padding and
                // adding the current scroll.
                int offsetX = (int) event.getX();
                int offsetY = (int) event.getY();
                offsetX -= widget.getTotalPaddingLeft();
                offsetY -= widget.getTotalPaddingTop();
                offsetX += widget.getScrollX();
                offsetY += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(offsetY);
                // Maps the point to a character index: the line comes from y, then the offset
                // comes from x within that line.
                pressOffset = layout.getOffsetForHorizontal(line, offsetX);

                clickableSpans = buffer.getSpans(pressOffset, pressOffset, ClickableSpan.class);

                // A hit requires at least one span at the offset and an offset short of the text
                // length, so a touch resolving to the end of the text is not treated as a span
                // hit.
                if (clickableSpans.length > 0 && pressOffset != widget.getText().toString().length()) {
                    passThrough = false;
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(clickableSpans[0]),
                            buffer.getSpanEnd(clickableSpans[0]));
                    // A fresh highlight span is created per hit, and the field keeps it so up or
                    // cancel can remove this exact instance.
                    highlightSpan = new BackgroundColorSpan(highlightColor);
                    buffer.setSpan(highlightSpan,
                            buffer.getSpanStart(clickableSpans[0]),
                            buffer.getSpanEnd(clickableSpans[0]),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    passThrough = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Uses the spans found on the preceding down. Example: a press at 1000 ms released
                // at 1200 ms gives 200, which is under 300, so the click fires; a longer press
                // only clears the highlight.
                if (clickableSpans.length > 0 && pressOffset != widget.getText().toString().length() && System.currentTimeMillis() - pressTime < 300) {
                    clickableSpans[0].onClick(widget);
                }

                if (highlightSpan != null) {
                    buffer.removeSpan(highlightSpan);
                }

                Selection.removeSelection(buffer);

                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Cancel and other actions remove the highlight without clearing the selection or
            // clicking.
            default:
                if (highlightSpan != null) {
                    buffer.removeSpan(highlightSpan);
                }

                break;
        }

        return Touch.onTouchEvent(widget, buffer, event);
    }

}
