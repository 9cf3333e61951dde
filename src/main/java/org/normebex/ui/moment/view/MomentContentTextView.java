/*
 * Tracks each touch itself to add a long press and to let the view, rather than a span, take taps
 * while spans are off. A press schedules a callback after the system's long-press timeout. If it
 * fires before the finger lifts, the listener gets the press's screen coordinates and the lift is
 * swallowed, so no click follows.
 */
package org.normebex.ui.moment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.normebex.ui.moment.componets.EmojiTextView;

/**
 * The text of a moment or a comment: its spans (links, names) take taps while they are enabled,
 * and a long press tells the listener where on the screen it happened.
 */
public class MomentContentTextView extends EmojiTextView {

    public interface OnLongPressListener {
        void onLongPress(View view, int x, int y);
    }

    private OnLongPressListener longPressListener;
    private boolean enableSpans = true;
    private int pressX;
    private int pressY;
    private boolean longPressed;
    /**
     * Runs on the view's handler once the timeout passes; longPressed marks the gesture as used
     * up.
     */
    private final Runnable longPress = () -> {
        longPressed = true;
        if (longPressListener != null) {
            longPressListener.onLongPress(this, pressX, pressY);
        }
    };

    public MomentContentTextView(Context context) {
        super(context);
    }

    public MomentContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    public void setEnableSpans(boolean enable) {
        enableSpans = enable;
    }

    /** Shows the text again so spans set on it since take effect. */
    public void refreshSpans() {
        setText(getText());
    }

    private boolean onSpan(MotionEvent event) {
        if (!(getText() instanceof Spannable) || getLayout() == null) {
            return false;
        }
        // The touch is moved into the layout's own frame by subtracting the padding, then turned
        // into a line and a character offset within it.
        int line = getLayout().getLineForVertical((int) event.getY() - getTotalPaddingTop());
        int offset = getLayout().getOffsetForHorizontal(line, event.getX() - getTotalPaddingLeft());
        return ((Spannable) getText()).getSpans(offset, offset, ClickableSpan.class).length > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are on the screen, not in this view, and these are what the
                // listener is handed.
                pressX = (int) event.getRawX();
                pressY = (int) event.getRawY();
                longPressed = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (longPressed) {
                    return true;
                }
                break;
        }
        // With spans off, a touch on a link is kept from the movement method: every such event is
        // consumed, and the lift runs the view's own click instead.
        if (!enableSpans && onSpan(event)) {
            return event.getActionMasked() != MotionEvent.ACTION_UP || performClick();
        }
        // Claiming DOWN even when the base view declines it keeps the rest of the gesture coming
        // here, which the long press needs.
        return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
