/*
 * Handles TextView touches so that ClickableSpans react like buttons. On press it finds the
 * character under the finger, selects the first clickable span covering it and paints a
 * BackgroundColorSpan over that range. On release it fires that span's click if less than 300 ms
 * have passed, then removes the highlight and the selection. Fields written on the down event
 * (spans, offset, press time, highlight span) are read on the following up, so one instance tracks
 * one gesture at a time. For horizontally centered text it corrects the touch x before looking up
 * the character, and every event also goes to Touch.onTouchEvent for scrolling.
 */
package org.normebex.ui.moment.componets.spannable;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import org.normebex.messenger.ApplicationLoader;

import x260ky.m720gs.a2m0t.wz00h.R;

public class CenterHighlightMovementMethod extends BaseMovementMethod {
    public final String tag = CenterHighlightMovementMethod.class.getSimpleName();
    private static final int transparentColor = R.color.transparent;
    private static final int defaultHighlightColor = 0xFFCCCCCC;

    private ClickableSpan[] clickableSpans;
    private BackgroundColorSpan highlightSpan;
    /**
     * False after a press that landed on a clickable span, true otherwise; exposed through
     * getPassThrough.
     */
    private boolean passThrough = true;
    private int pressOffset;
    private long pressTime;

    private int backgroundColor;// 文本背景颜色
    private int highlightColor;// 部分文本背景颜色


    public CenterHighlightMovementMethod() {
        backgroundColor = ApplicationLoader.applicationContext.getResources().getColor(transparentColor);
        highlightColor = defaultHighlightColor;
    }

    public CenterHighlightMovementMethod(int clickableSpanBgClor) {
        this.highlightColor = clickableSpanBgClor;
        backgroundColor = ApplicationLoader.applicationContext.getResources().getColor(transparentColor);

    }

    public CenterHighlightMovementMethod(int clickableSpanBgClor, int textViewBgColor) {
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
                // Converts the touch point from view coordinates to layout coordinates: padding is
                // removed, and scroll is added so scrolled text still maps to the right character.
                int offsetX = (int) event.getX();
                int offsetY = (int) event.getY();
                offsetX -= widget.getTotalPaddingLeft();
                offsetY -= widget.getTotalPaddingTop();
                offsetX += widget.getScrollX();
                offsetY += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(offsetY);
                // The layout is as wide as the view, so centered lines have empty space on both
                // sides. Example: layout width 300 and line width 100 leave 100 on each side, so a
                // touch at x 150 becomes 50, the middle of that line's text.
                if ((widget.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                    // 当textview里有居中的段落时，需要减去居中空出来的那一边，才能定位到点击点。
                    offsetX = (int) (offsetX - (layout.getWidth() - layout.getLineWidth(line)) / 2f);
                }
                pressOffset = layout.getOffsetForHorizontal(line, offsetX);

                clickableSpans = buffer.getSpans(pressOffset, pressOffset, ClickableSpan.class);

                // An offset equal to the text length is excluded, so a touch that resolves to the
                // end of the text does not count as a hit on a span ending there.
                if (clickableSpans.length > 0 && pressOffset != widget.getText().toString().length()) {
                    passThrough = false;
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(clickableSpans[0]),
                            buffer.getSpanEnd(clickableSpans[0]));
                    // A new highlight span is created on each hit; the reference is kept so that
                    // up or any other event can remove exactly this span.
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

                // The null check covers an up arriving before any down. Example: down at 1000 ms
                // and up at 1250 ms gives 250, so the click fires; an up at 1400 ms only clears
                // the highlight.
                if (clickableSpans != null && clickableSpans.length > 0 && pressOffset != widget.getText().toString().length() && System.currentTimeMillis() - pressTime < 300) {
                    clickableSpans[0].onClick(widget);
                }

                if (highlightSpan != null) {
                    buffer.removeSpan(highlightSpan);
                }

                Selection.removeSelection(buffer);

                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Cancel and other actions remove the highlight but leave the selection in place; no
            // click fires.
            default:
                if (highlightSpan != null) {
                    buffer.removeSpan(highlightSpan);
                }

                break;
        }

        // The return value comes from Touch.onTouchEvent, not from whether a span was hit.
        return Touch.onTouchEvent(widget, buffer, event);
    }

}
