/*
 * Items are held in a list. currentItem is the index shown in the middle row, and offset is the
 * drag distance in pixels not yet turned into whole rows. Each draw paints up to seven rows around
 * the middle one, which is larger and darker than the rest. A move adds to offset and steps
 * currentItem each time offset passes half a row. Release or cancel goes through
 * setCurrentPosition, which sets offset back to 0 and notifies the listener. After setNotLoop, the
 * wheel stops at both ends and rows beyond the ends are left blank.
 */
package org.normebex.ui.components.DatePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items, five rows high, the middle row being the chosen one. A drag turns it; on
 * release it settles on the nearest item and tells the listener. Unless setNotLoop is called the
 * items repeat round the wheel.
 */
public class LoopView extends View {

    public interface LoopListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<String> items = new ArrayList<>();
    private LoopListener listener;
    private boolean loop = true;
    private int currentItem;
    /**
     * This is the part of the drag in pixels that has not become a whole row; positive means the
     * text has moved down.
     */
    private float offset;
    private float lastY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(AndroidUtilities.dp(16));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        centerPaint.setTextSize(AndroidUtilities.dp(18));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Theme.getColor("windowBackgroundWhiteBlackText"));
    }

    private int rowHeight() {
        return AndroidUtilities.dp(36);
    }

    /** The wheel's height: five rows. */
    public int getViewHeight() {
        return rowHeight() * VISIBLE_ROWS;
    }

    public void setNotLoop() {
        loop = false;
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        // After the list shrinks, the index is clamped to the last item, or to 0 for an empty
        // list.
        if (currentItem >= items.size()) {
            currentItem = Math.max(0, items.size() - 1);
        }
        invalidate();
    }

    /** Turns the wheel to the item and tells the listener, as a choice made on the wheel does. */
    public void setCurrentPosition(int position) {
        if (items.isEmpty()) {
            return;
        }
        // Out-of-range positions are clamped to the ends. The listener is called even when the
        // item has not changed.
        currentItem = Math.max(0, Math.min(items.size() - 1, position));
        offset = 0;
        invalidate();
        if (listener != null) {
            listener.onItemSelected(currentItem);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always five rows, whatever the parent allows; the width is taken from the
        // spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getViewHeight());
    }

    private int indexAt(int index) {
        if (!loop) {
            return index >= 0 && index < items.size() ? index : -1;
        }
        int n = items.size();
        // This wraps negative indexes too. For example, with 12 items, -1 becomes ((-1 % 12) + 12)
        // % 12 = 11. Every caller first checks that items is not empty, since 0 cannot be a
        // divisor.
        return ((index % n) + n) % n;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        int row = rowHeight();
        float centerY = getHeight() / 2f;
        // The loop runs i from -3 to 3. This is one row more than the five visible rows on each
        // side, so rows sliding in during a drag are already drawn.
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = indexAt(currentItem + i);
            if (index < 0) {
                continue;
            }
            // Row i sits i row heights from the centre, shifted by the unfinished drag.
            float y = centerY + i * row + offset;
            Paint paint = i == 0 ? centerPaint : textPaint;
            // Shifting the baseline by half of (descent + ascent) centres the text on y.
            canvas.drawText(items.get(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the drag once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                int row = rowHeight();
                // For example, with a 36 px row and an offset of 20, the wheel steps to the
                // previous item and offset becomes -16, so the text stays under the finger.
                // Without looping, the wheel stops at item 0 and offset can keep growing.
                while (offset > row / 2f && (loop || currentItem > 0)) {
                    currentItem = indexAt(currentItem - 1);
                    offset -= row;
                }
                while (offset < -row / 2f && (loop || currentItem < items.size() - 1)) {
                    currentItem = indexAt(currentItem + 1);
                    offset += row;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing snaps to the whole row that is nearest and reports that item.
                setCurrentPosition(currentItem);
                return true;
        }
        // Any other action falls through to the default View handling.
        return super.onTouchEvent(event);
    }
}
