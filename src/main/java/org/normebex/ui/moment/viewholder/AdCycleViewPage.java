/*
 * A ViewPager that keeps horizontal drags from its parent and reports each move's horizontal
 * distance to an optional listener. It also sets its own height from a single child.
 * dispatchTouchEvent tracks the raw pointer position between move events. onMeasure measures
 * either the set measure view or a child picked from the current item, and a non-zero fixedHeight
 * overrides the measured height.
 */
package org.normebex.ui.moment.viewholder;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 拦截触摸事件，当横向滑动时，禁止父容器的竖向滑动
 *
 */
public class AdCycleViewPage extends ViewPager {

    private int lastX = -1;
    private int lastY = -1;
    private int fixedHeight;
    private View measureView;
    private boolean dragging;// 是否正在触摸
    private HorizontalSlideListener slideListener;

    public AdCycleViewPage(@NonNull Context context) {
        super(context);
    }

    public AdCycleViewPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setSlideListener(HorizontalSlideListener horizontalSlideListener) {
        slideListener = horizontalSlideListener;
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public void setMeasureView(View view) {
        this.measureView = view;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        int deltaX = 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // When horizontal travel is at least the vertical travel, ties included, the
                // parent is told not to intercept: a move of 12 px across and 5 px down reports 12
                // to the listener.
                deltaX += Math.abs(x - lastX);
                int deltaY = Math.abs(y - lastY);
                if (deltaX >= deltaY) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (slideListener != null) {
                        slideListener.onSlide(deltaX);
                    }
                }
                // Deltas are measured per move event, not from where the touch began.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Tracking never consumes the event, so the pager still handles every touch as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the pages after a configuration change. An adapter must be set by then.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currentPageIndex = getCurrentItem();
        int childCount = getChildCount();
        // Steps one item back when the current item is above 0: with current item 5 and 3
        // children, child (5 - 1) % 3 = 1 is measured.
        if (currentPageIndex > 0) {
            int offsetIndex = 1;
            currentPageIndex -= offsetIndex;
        }

        int maxHeight = 0;
        if (childCount > 0) {
            View currentView = measureView;
            if (measureView == null) {
                currentView = getChildAt(currentPageIndex % childCount);
            }

            if (currentView != null) {
                // Measured with unbounded height to get the child's natural height.
                currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                maxHeight = fixedHeight != 0 ? fixedHeight : currentView.getMeasuredHeight();
            }
        }

        // The chosen height is applied exactly. With no children it is 0, even when fixedHeight is
        // set.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }

    public interface HorizontalSlideListener {
        void onSlide(int deltaX);
    }
}
