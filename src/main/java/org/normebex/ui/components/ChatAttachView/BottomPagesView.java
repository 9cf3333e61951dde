/*
 * Draws one dot per page of the pager given to setViewPager, with the row centred in the view. The
 * brightness moves from the current page's dot to the next one's as the scroll fraction grows.
 * Nothing here listens to the pager itself, so the owner feeds each scroll position through
 * setPageOffset.
 */
package org.normebex.ui.components.ChatAttachView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

/** The attach panel's page dots: one per page of its pager, the current one filled. */
public class BottomPagesView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;
    private float progress;

    public BottomPagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        invalidate();
    }

    public void setPageOffset(int position, float offset) {
        currentPage = position;
        progress = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int size = AndroidUtilities.dp(5);
        int step = AndroidUtilities.dp(11);
        // This is the left edge of the first dot, chosen so the whole row is centred. For example,
        // with a width of 300 px, 3 pages, a step of 11 px and a size of 5 px, it is (300 - 22 -
        // 5) / 2 = 136.5.
        float x = (getMeasuredWidth() - (count - 1) * step - size) / 2f;
        for (int i = 0; i < count; i++) {
            // The brightness is split between the current dot and the next one. For example, at
            // position 1 with offset 0.25, dot 1 gets 0.75, dot 2 gets 0.25 and every other dot
            // gets 0. The alpha below then runs from 80 up to 255.
            float weight = i == currentPage ? 1f - progress : i == currentPage + 1 ? progress : 0f;
            paint.setColor(Theme.getColor("chat_emojiPanelIcon"));
            paint.setAlpha((int) (80 + 175 * weight));
            canvas.drawCircle(x + i * step + size / 2f, getMeasuredHeight() / 2f, size / 2f, paint);
        }
    }
}
