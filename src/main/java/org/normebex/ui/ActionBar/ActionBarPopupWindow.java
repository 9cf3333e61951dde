/*
 * Shows a menu in a PopupWindow that takes focus and reacts to touches outside it.
 * ActionBarPopupWindowLayout is a rounded frame holding a ScrollView, without a scrollbar, around
 * one vertical column. Its addView overrides and item methods all write into that column, so every
 * index and count refers to the column's children, dividers included. SwipeBack works on the same
 * column: it hides every other visible item so one shows alone, and it remembers exactly which
 * items it hid. The window runs both of its close callbacks from the one dismiss listener set in
 * its constructor.
 */
package org.normebex.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import org.normebex.messenger.AndroidUtilities;

/** A popup menu window: a rounded list of items that closes on an outside touch or on back. */
public class ActionBarPopupWindow extends PopupWindow {

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnDispatchKeyEventListener {
        void onDispatchKeyEvent(KeyEvent keyEvent);
    }

    /** The content of the window: items stacked in a scrolling column. */
    public static class ActionBarPopupWindowLayout extends FrameLayout {

        /**
         * The column that receives every item, divider and gap; counts, indexes, removal and
         * SwipeBack all read this view, not the frame.
         */
        private final LinearLayout linearLayout;
        private OnDispatchKeyEventListener dispatchKeyEventListener;

        public ActionBarPopupWindowLayout(Context context) {
            this(context, null);
        }

        public ActionBarPopupWindowLayout(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(6), Theme.getColor("actionBarDefaultSubmenuBackground")));
            setPadding(0, AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4));
            ScrollView scrollView = new ScrollView(context);
            scrollView.setVerticalScrollBarEnabled(false);
            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(linearLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // super.addView is needed here because the overridden addView would place the scroll
            // view inside its own child column.
            super.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Both overrides send callers' children into the column, so the frame keeps the scroll
         * view as its only child.
         */
        @Override
        public void addView(View child) {
            linearLayout.addView(child);
        }

        @Override
        public void addView(View child, ViewGroup.LayoutParams params) {
            linearLayout.addView(child, params);
        }

        /**
         * Dividers share the column with items, so they take up indexes and are counted by
         * getItemsCount.
         */
        public void addDividerView(View view, ViewGroup.LayoutParams params) {
            linearLayout.addView(view, params);
        }

        public void removeInnerViews() {
            linearLayout.removeAllViews();
        }

        public int getItemsCount() {
            return linearLayout.getChildCount();
        }

        public View getItemAt(int index) {
            return linearLayout.getChildAt(index);
        }

        public void setDispatchKeyEventListener(OnDispatchKeyEventListener listener) {
            dispatchKeyEventListener = listener;
        }

        public void setOnDispatchKeyEventListener(OnDispatchKeyEventListener listener) {
            setDispatchKeyEventListener(listener);
        }

        /** A gap or divider between items, as addDividerView adds it. */
        public void addGap(View view, LinearLayout.LayoutParams params) {
            addDividerView(view, params);
        }

        public void addItemView(View view, LinearLayout.LayoutParams params) {
            addDividerView(view, params);
        }

        public void removeAllItems() {
            removeInnerViews();
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // The listener only observes the event; it cannot consume it, because the normal
            // dispatch always runs afterwards and decides the result.
            if (dispatchKeyEventListener != null) {
                dispatchKeyEventListener.onDispatchKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }

        /**
         * Created lazily by getSwipeBack on first use and kept after that, so SwipeBack's hidden
         * list persists between calls.
         */
        private SwipeBack swipeBack;

        /** The menu's foreground page: one item shown alone over the others, and back. */
        public SwipeBack getSwipeBack() {
            if (swipeBack == null) {
                swipeBack = new SwipeBack();
            }
            return swipeBack;
        }

        public class SwipeBack {
            /**
             * Only the items that openForeground itself hid, so closeForeground leaves items that
             * were already GONE or INVISIBLE as they were.
             */
            private final java.util.ArrayList<View> hidden = new java.util.ArrayList<>();

            /** Shows the item at the index alone; the other items come back with closeForeground. */
            public void openForeground(int index) {
                // Restoring first keeps the record exact. With items 0 to 2, openForeground(1)
                // hides 0 and 2; a later openForeground(2) first shows them again, then hides 0
                // and 1. An index outside the column hides every visible item.
                closeForeground();
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    View child = linearLayout.getChildAt(i);
                    if (i != index && child.getVisibility() == View.VISIBLE) {
                        child.setVisibility(View.GONE);
                        hidden.add(child);
                    }
                }
            }

            public void closeForeground() {
                for (View child : hidden) {
                    child.setVisibility(View.VISIBLE);
                }
                // Clearing makes a second closeForeground call do nothing.
                hidden.clear();
            }

            /** Gives the item at the index the height, at once or animated. */
            public void scrollToOffset(int index, int height, boolean animated) {
                View child = linearLayout.getChildAt(index);
                // getChildAt returns null for an index outside the column, so such a call changes
                // nothing.
                if (child == null) {
                    return;
                }
                ViewGroup.LayoutParams params = child.getLayoutParams();
                int from = child.getHeight();
                // No animation when the height is already reached; the new height goes straight
                // into the params.
                if (!animated || from == height) {
                    params.height = height;
                    child.setLayoutParams(params);
                    return;
                }
                // Each frame writes the animated value into the same params object and sets it
                // again, which asks for a new layout at that height; for example 0 to 200 steps
                // through the values in between.
                android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(from, height);
                animator.addUpdateListener(a -> {
                    params.height = (int) a.getAnimatedValue();
                    child.setLayoutParams(params);
                });
                animator.start();
            }
        }

        /** The swipe-back pages under the name the reactions popup calls them by. */
        public SwipeBack getListView() {
            return getSwipeBack();
        }
    }

    private OnCloseListener onCloseListener;
    private Runnable onDismissedCallback;
    private boolean animationEnabled = true;
    private boolean pauseNotifications;

    public ActionBarPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        // The window itself is transparent; any visible background comes from the content, such as
        // the layout's rounded drawable.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        // One listener runs both callbacks in order, the close listener and then the dismissed
        // callback; calling setOnDismissListener later replaces it, and neither would then run.
        super.setOnDismissListener(() -> {
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
            if (onDismissedCallback != null) {
                onDismissedCallback.run();
            }
        });
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setOnDismissedCallback(Runnable callback) {
        onDismissedCallback = callback;
    }

    public void setAnimationEnabled(boolean value) {
        animationEnabled = value;
    }

    /** Whether notifications wait while the window opens; they are not delayed here. */
    public void setPauseNotifications(boolean value) {
        pauseNotifications = value;
    }

    /** Fades the content in when animations are on. */
    public void startAnimation() {
        // The content starts fully transparent and fades to opaque over 150 ms; without content,
        // or with animations off, nothing changes.
        View content = getContentView();
        if (content == null || !animationEnabled) {
            return;
        }
        content.setAlpha(0f);
        content.animate().alpha(1f).setDuration(150).start();
    }
}
