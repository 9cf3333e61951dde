/*
 * Draws section titles for a RecyclerView backed by a SectionedAdapter. getItemOffsets reserves
 * headerHeight pixels above the first item of each section, and onDraw fills that gap with a band
 * and the section title. When floating is set and the layout manager is a LinearLayoutManager,
 * onDrawOver also paints the current section's title pinned to the top, pushing it up as the next
 * section arrives. The setters change paints and sizes that all three callbacks share, so they
 * apply from the next layout or draw.
 */
package app.ui.headers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Stories.StoryTextUtils;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private TextPaint textPaint;
    private final Paint backgroundPaint;
    private SectionedAdapter adapter;
    private boolean floating = false;
    /**
     * Height in pixels of the band reserved above each section's first item, also used for the
     * floating header.
     */
    private int headerHeight = AndroidUtilities.dp(30);
    private int headerMargin = AndroidUtilities.dp(16);
    private Paint.FontMetrics fontMetrics;
    /**
     * Ascent-to-descent height at the current text size, passed with the descent into the baseline
     * calculation.
     */
    private float fontHeight;

    public StickyHeaderDecoration() {
        super();
        textPaint = new TextPaint();
        textPaint.setTextSize(AndroidUtilities.dp(12));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Theme.getColor(Theme.keyTextColor));
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Theme.getColor("key_f8f8f8_1c1c1e"));
        fontMetrics = textPaint.getFontMetrics();
        // Metrics are read at the 12dp size set above; setTextSizeDp reads them again for the new
        // size.
        fontHeight = fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * The offset and onDraw paths draw nothing while this is null, but onDrawOver uses the adapter
     * without a check, so set it before turning floating on.
     */
    public StickyHeaderDecoration setAdapter(SectionedAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public StickyHeaderDecoration backgroundColor(int color) {
        backgroundPaint.setColor(color);
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view being removed can report -1; getPositionInSection(-1) gives section 0 and
        // -1-0=-1, not 0, so no space is reserved.
        int position = parent.getChildAdapterPosition(view);
        if (adapter != null && adapter.getPositionInSection(position) == 0 && adapter.shouldShowSectionHeader(position, -1)) {
            // Only top is set, pushing the item down by the header height; the superclass call
            // leaves the other sides at zero.
            outRect.top = headerHeight;
        }
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    public StickyHeaderDecoration setHeightDp(float value) {
        this.headerHeight = AndroidUtilities.dp(value);
        return this;
    }

    public StickyHeaderDecoration setMarginDp(float value) {
        this.headerMargin = AndroidUtilities.dp(value);
        return this;
    }

    public StickyHeaderDecoration setFloating(boolean floating) {
        this.floating = floating;
        return this;
    }

    public StickyHeaderDecoration setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public StickyHeaderDecoration setTextSizeDp(float dp) {
        textPaint.setTextSize(AndroidUtilities.dp(dp));
        fontMetrics = textPaint.getFontMetrics();
        fontHeight = fontMetrics.descent - fontMetrics.ascent;
        return this;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // Only attached children are visited, so a band is painted just for sections whose first
        // item currently has a view.
        for (int th = 0; th < parent.getChildCount(); th++) {
            View childView = parent.getChildAt(th);
            int position = parent.getChildAdapterPosition(childView);
            if (adapter != null && adapter.getPositionInSection(position) == 0 && adapter.shouldShowSectionHeader(position, -1)) {
                // A null title skips drawing, but the space from getItemOffsets is still reserved,
                // leaving an empty gap.
                String header = adapter.getSectionHeader(adapter.getSectionForPosition(position));
                if (header == null) {
                    continue;
                }
                int left = childView.getLeft();
                int right = childView.getRight();
                int top = childView.getTop();
                Path shadowedRect = new Path();
                // The band fills exactly the gap getItemOffsets left above the child: with top 300
                // and headerHeight 90 it spans 210 to 300.
                RectF rectF = new RectF(left, top - headerHeight, right, top);
                float radius = AndroidUtilities.dp(0);
                // The first four radii are the top-left and top-right corners; with radius 0 every
                // corner is square.
                shadowedRect.addRoundRect(rectF, new float[] { radius, radius, radius, radius, 0, 0, 0, 0 }, Path.Direction.CW);
                canvas.drawPath(shadowedRect, backgroundPaint);
                if (LocaleController.isRtl) {
                    // In right-to-left layouts the text ends headerMargin from the right edge,
                    // found by subtracting its measured width.
                    canvas.drawText(header, right - headerMargin - textPaint.measureText(header), StoryTextUtils.baselineY(headerHeight, fontHeight, 2.0F, top) - fontMetrics.descent, textPaint);
                } else {
                    canvas.drawText(header, left + headerMargin, StoryTextUtils.baselineY(headerHeight, fontHeight, 2.0F, top) - fontMetrics.descent, textPaint);
                }
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // GridLayoutManager also passes this check, since it extends LinearLayoutManager.
        if (floating && parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
            int currentPosition = manager.findFirstVisibleItemPosition();
            // -1 means no item is visible, so there is nothing to pin.
            if (currentPosition == -1) {
                return;
            }
            // When the item just before the first visible one still has a view, the header follows
            // that item instead.
            if (currentPosition - 1 >= 0 && manager.findViewByPosition(currentPosition - 1) != null) {
                currentPosition = currentPosition - 1;
            }
            int section = adapter.getSectionForPosition(currentPosition);
            String title = adapter.getSectionHeader(section);
            // A null title or a false from shouldShowSectionHeader leaves no floating header at
            // all.
            if (title == null || !adapter.shouldShowSectionHeader(-1, section)) {
                return;
            }
            // Titles are compared rather than section numbers, so adjacent sections with equal
            // titles never push each other; past the last item the lookup falls back to section
            // 0's title.
            String nextTitle = adapter.getSectionHeader(adapter.getSectionForPosition(currentPosition + 1));
            View child = manager.findViewByPosition(currentPosition);
            if (child != null) {
                boolean open = false;
                // push the floating header up while the next section's header approaches
                if (nextTitle != null && !title.equals(nextTitle)) {
                    int bottom = child.getBottom();
                    // Example: headerHeight 90 and child bottom 40 shift the header by -50, so it
                    // spans -50 to 40 and its bottom meets the next section's band.
                    if (bottom < headerHeight) {
                        canvas.save();
                        open = true;
                        canvas.translate(0, bottom - headerHeight);
                    }
                }
                int left = child.getLeft();
                int right = child.getRight();
                float radius = AndroidUtilities.dp(10);
                float[] radii = { 0, 0, 0, 0, 0, 0, 0, 0 };
                Path shadowedRect = new Path();
                // The floating band always starts at the top edge of the list, spanning the
                // child's left-to-right extent.
                shadowedRect.addRoundRect(new RectF(left, 0, right, headerHeight), radii, Path.Direction.CW);
                canvas.drawPath(shadowedRect, backgroundPaint);
                if (LocaleController.isRtl) {
                    // headerHeight stands in for the child's top here, since the pinned band's
                    // bottom edge sits at headerHeight.
                    canvas.drawText(title, right - headerMargin - textPaint.measureText(title), StoryTextUtils.baselineY(headerHeight, fontHeight, 2.0F, headerHeight) - fontMetrics.descent, textPaint);
                } else {
                    canvas.drawText(title, left + headerMargin, StoryTextUtils.baselineY(headerHeight, fontHeight, 2.0F, headerHeight) - fontMetrics.descent, textPaint);
                }
                // Restores only when the push branch saved, keeping save and restore calls
                // balanced.
                if (open) {
                    canvas.restore();
                }
            }
        }
    }
}
