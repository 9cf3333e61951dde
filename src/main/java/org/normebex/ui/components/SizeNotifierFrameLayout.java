package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import org.normebex.messenger.AndroidUtilities;

/**
 * A screen's root layout that knows how tall the soft keyboard is, so that a chat's input field and
 * the panel under it (emoji) can be laid out above it.
 */
public class SizeNotifierFrameLayout extends FrameLayout {

    private final Rect rect = new Rect();
    private int keyboardHeight;
    private int notifiedKeyboardHeight;
    private int bottomClip;

    public SizeNotifierFrameLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /** The soft keyboard's height in pixels; 0 while it is closed. */
    public int measureKeyboardHeight() {
        View rootView = getRootView();
        rootView.getWindowVisibleDisplayFrame(rect);
        if (rect.bottom == 0 && rect.top == 0) {
            keyboardHeight = 0;
            return 0;
        }
        android.view.WindowInsets insets = rootView.getRootWindowInsets();
        int navigationBar = insets != null ? insets.getStableInsetBottom() : 0;
        int usableViewHeight = rootView.getHeight() - (rect.top != 0 ? AndroidUtilities.statusBarHeight : 0) - navigationBar;
        keyboardHeight = Math.max(0, usableViewHeight - (rect.bottom - rect.top));
        return keyboardHeight;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /** Leaves that many pixels at the bottom undrawn (the space a panel under the input takes). */
    public void setBottomClip(int value) {
        if (bottomClip != value) {
            bottomClip = value;
            invalidate();
        }
    }

    /** Called after each layout: when the keyboard's height changed, the children are measured again for it. */
    public void notifyHeightChanged() {
        int height = measureKeyboardHeight();
        if (height != notifiedKeyboardHeight) {
            notifiedKeyboardHeight = height;
            post(this::requestLayout);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (bottomClip > 0) {
            canvas.save();
            canvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight() - bottomClip);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }
}
