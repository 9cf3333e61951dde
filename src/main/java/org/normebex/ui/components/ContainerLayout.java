package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import org.normebex.messenger.AndroidUtilities;

/**
 * The root of a screen with a text bar: it knows how high the soft keyboard stands over it and
 * keeps the space set below its content (an emoji panel's) out of the way of its children.
 */
public class ContainerLayout extends FrameLayout {

    private final Rect visible = new Rect();

    public ContainerLayout(Context context) {
        super(context);
    }

    /** The keyboard's height: the part of the screen below this window's visible frame. */
    public int getKeyboardHeight() {
        getWindowVisibleDisplayFrame(visible);
        int usable = getRootView().getHeight() - AndroidUtilities.statusBarHeight;
        return Math.max(0, usable - (visible.bottom - visible.top));
    }

    /** The space kept below the content, as bottom padding. */
    public void setBottomInset(int inset) {
        if (getPaddingBottom() != inset) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), inset);
        }
    }

    public void setKeyboardPadding(int padding) {
        setBottomInset(padding);
    }

    public void setBottomClip(int clip) {
        setBottomInset(clip);
    }

    /** The height of the content changed (the keyboard or a panel came or went): lay out again. */
    public void notifyHeightChanged() {
        getKeyboardHeight();
        requestLayout();
    }

    /** Whether the screen's action bar shows over this layout; a screen that hides it says so. */
    protected boolean isActionBarVisible() {
        return true;
    }

    public void notifyLayoutFinished() {
        invalidate();
    }
}
