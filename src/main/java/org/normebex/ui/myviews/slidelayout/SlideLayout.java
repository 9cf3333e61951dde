/*
 * Lays a content view over a horizontal row of menu views pinned to the right edge and slides the
 * content with translationX to uncover them. onInterceptTouchEvent decides when a gesture becomes
 * a horizontal drag or a closing tap, and onTouchEvent moves the content during the drag and
 * settles it on release. open and close keep the open flag, the shared SlideHelper and the
 * OnOpenListener in step, and the menu's width bounds how far the content may slide.
 */
package org.normebex.ui.myviews.slidelayout;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A list row whose content slides left to uncover its menu views (delete and the like) on the
 * right. Tapping menu view i closes the row and reports i to the delete listener. A SlideHelper
 * shared by the rows of a list keeps at most one of them open.
 */
public class SlideLayout extends FrameLayout {

    public interface OnDeleteListener {
        void onDelete(int index);
    }

    public interface OnOpenListener {
        void onClose();

        void isOpen();
    }

    private final LinearLayout menuLayout;
    private View contentView;
    private boolean slideEnabled;
    private boolean open;
    private SlideHelper slideHelper;
    private OnDeleteListener onDeleteListener;
    private OnOpenListener onOpenListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SlideLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The menu is added first, so content added later draws over it and hides it until
        // translated left.
        addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void setContentView(View view) {
        if (contentView != null) {
            // Only one content view is kept; a new one replaces the old and, being added after the
            // menu, still covers it.
            removeView(contentView);
        }
        contentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return contentView;
    }

    public void addMenuView(View view) {
        // The index is the menu's child count before adding, so the first view reports 0 and the
        // second 1; after clearMenuViews counting starts again at 0.
        final int index = menuLayout.getChildCount();
        view.setOnClickListener(v -> {
            // The row closes before the listener runs, so it is shut even if the listener removes
            // or rebinds it.
            close();
            if (onDeleteListener != null) {
                onDeleteListener.onDelete(index);
            }
        });
        menuLayout.addView(view);
    }

    public void clearMenuViews() {
        close();
        menuLayout.removeAllViews();
    }

    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
        if (!enabled) {
            close();
        }
    }

    public void setSlideHelper(SlideHelper helper) {
        slideHelper = helper;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        onDeleteListener = listener;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        if (contentView == null || menuLayout.getChildCount() == 0) {
            return;
        }
        // The translation is set even when already open, which snaps a row dragged part way back
        // to fully open.
        contentView.setTranslationX(-menuWidth());
        if (!open) {
            open = true;
            if (slideHelper != null) {
                slideHelper.onOpened(this);
            }
            if (onOpenListener != null) {
                onOpenListener.isOpen();
            }
        }
    }

    public void close() {
        // Resetting the translation before the flag check also snaps back a part-dragged row that
        // never counted as open; the helper and listener hear only of a real change.
        if (contentView != null) {
            contentView.setTranslationX(0);
        }
        if (open) {
            open = false;
            if (slideHelper != null) {
                slideHelper.onClosed(this);
            }
            if (onOpenListener != null) {
                onOpenListener.onClose();
            }
        }
    }

    private int menuWidth() {
        // Before layout the menu's width is 0, so it is summed from the children's fixed layout
        // widths; WRAP_CONTENT or MATCH_PARENT widths add nothing.
        int width = menuLayout.getWidth();
        if (width == 0) {
            for (int i = 0; i < menuLayout.getChildCount(); i++) {
                ViewGroup.LayoutParams params = menuLayout.getChildAt(i).getLayoutParams();
                width += params != null && params.width > 0 ? params.width : 0;
            }
        }
        return width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideEnabled || contentView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = contentView.getTranslationX();
                dragging = false;
                if (open && ev.getX() < getWidth() - menuWidth()) {
                    // A tap on the content of an open row only closes it.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A move becomes a drag only past the touch slop and more horizontal than
                // vertical, leaving vertical scrolling to the parent, which is then told not to
                // intercept.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideEnabled || contentView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (open) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Example: a 200px menu on an open row (start −200) and a finger 50px to the
                    // right give −150; the clamp to between −200 and 0 keeps the content from
                    // sliding right or past the menu.
                    float x = Math.max(-menuWidth(), Math.min(0, startTranslation + ev.getX() - downX));
                    contentView.setTranslationX(x);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Release settles by the halfway mark: with a 200px menu, content at −150
                    // opens and at −80 closes.
                    if (-contentView.getTranslationX() > menuWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                    return true;
                }
                // A tap that began on the content of an open row arrives here without dragging and
                // closes it.
                if (open) {
                    close();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** As inflated from a layout, which gives it its id. */
    public SlideLayout(Context context, android.util.AttributeSet attrs) {
        // Repeats the one-argument constructor's setup; both must build the final menuLayout and
        // touchSlop the same way.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }
}
