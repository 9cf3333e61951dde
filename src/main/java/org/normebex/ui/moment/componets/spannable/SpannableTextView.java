/*
 * A TextView that lets ClickableSpans respond to taps through its movement method and never
 * reports focus. onTouchEvent detaches the movement method and calls it directly. When the method
 * claims a down, the event is replayed as an up so the click fires on press, and pressClicked
 * keeps the real up from reaching the method again. Only the one-argument constructor installs an
 * OnTouchListener. The framework runs that listener before onTouchEvent, and it consumes down and
 * up events over a span, so onTouchEvent is skipped for them. When hasEmoji is set, onDraw forces
 * up to ten extra layout passes.
 */
package org.normebex.ui.moment.componets.spannable;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class SpannableTextView extends TextView {

    // 有emoji时多重绘几次
    private int redrawCount;
    private boolean hasEmoji;
    // Set when the click already fired on press, so the real UP is not passed to the method.
    private boolean pressClicked;

    public SpannableTextView(Context context) {
        super(context);
        installTouchListener();
    }

    public SpannableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void installTouchListener() {
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Copies the text into a new Spannable on every event, only to query its spans;
                // the copy is never shown.
                TextView widget = (TextView) v;
                CharSequence text = widget.getText();
                Spanned buffer = Spannable.Factory.getInstance().newSpannable(text);
                int action = event.getAction();
                boolean handled = false;

                // Only down and up are examined, and move, cancel and others return false, so
                // onTouchEvent still handles them.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int offsetX = (int) event.getX();
                    int offsetY = (int) event.getY();
                    offsetX -= widget.getTotalPaddingLeft();
                    offsetY -= widget.getTotalPaddingTop();
                    offsetX += widget.getScrollX();
                    offsetY += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(offsetY);
                    int offset = layout.getOffsetForHorizontal(line, offsetX);

                    ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);

                    // A down over a span is consumed without clicking; only the up fires the first
                    // span's click.
                    if (spans.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            spans[0].onClick(widget);
                        }
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    public void resetRedrawCount() {
        this.redrawCount = 0;
    }

    public void setHasEmoji(boolean hasemoji) {
        this.hasEmoji = hasemoji;
    }

    @Override
    public boolean hasFocus() {
        // Always false, whatever the real focus state.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each draw while the count is under 10 requests a new layout, which leads to another
        // draw. Example: with hasEmoji true the first ten draws each request layout, and the
        // eleventh does not until the count is reset.
        if (hasEmoji && redrawCount < 10) {
            ++redrawCount;
            requestLayout();
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no movement method, plain TextView handling applies.
        if (getMovementMethod() == null) {
            return super.onTouchEvent(event);
        }

        MovementMethod movement = getMovementMethod();
        // Detached so that super.onTouchEvent below does not hand the same event to the method a
        // second time.
        setMovementMethod(null);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressClicked = false;
        }
        // The cast requires getText() to return a Spannable. Once pressClicked is set, the real up
        // is answered true without consulting the method.
        boolean moveTouch = (pressClicked && event.getAction() == MotionEvent.ACTION_UP)
                || movement.onTouchEvent(this, (Spannable) getText(), event);
        if (moveTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
            // The same event object is relabelled as an up and passed again, then set back to down
            // before super sees it, so the view still gets a normal press.
            event.setAction(MotionEvent.ACTION_UP);
            moveTouch = movement.onTouchEvent(this, (Spannable) getText(), event);
            event.setAction(MotionEvent.ACTION_DOWN);
            pressClicked = true;
        }
        boolean selfTouch = super.onTouchEvent(event);

        // Restores the method after each event and clears focusability again every time.
        setMovementMethod(movement);
        setFocusable(false);

        // Consumed if either the movement method or TextView handled it.
        return (moveTouch || selfTouch);
    }
}
