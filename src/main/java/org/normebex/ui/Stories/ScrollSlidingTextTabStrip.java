package org.normebex.ui.Stories;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

import java.util.ArrayList;

/**
 * A row of text tabs with an indicator under the selected one. Tapping a tab tells the listener
 * which tab (by id) was selected and whether it lies after the old one, then reports the switch's
 * progress from 0 to 1.
 */
public class ScrollSlidingTextTabStrip extends LinearLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int page, boolean forward);

        void onPageScrolled(float progress);
    }

    private final ArrayList<TextView> tabs = new ArrayList<>();
    private final ArrayList<Integer> ids = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Theme.ResourcesProvider resourcesProvider;
    private String textKey = Theme.KEY_TAB_TEXT;
    private String selectedTextKey = Theme.KEY_TAB_ACTIVE;
    private String indicatorKey = Theme.KEY_TAB_INDICATOR;
    private boolean fillWidth;
    private int selected;
    private OnPageChangeListener listener;
    private ValueAnimator tabAnimator;

    public ScrollSlidingTextTabStrip(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    /** Colour keys of the tab text, the selected tab's text, its background and the indicator. */
    public void setColors(String text, String selectedText, String selector, String indicator) {
        textKey = text;
        selectedTextKey = selectedText;
        indicatorKey = indicator;
        refresh();
    }

    /** Whether the tabs share the whole width. */
    public void setFillWidth(boolean fill) {
        fillWidth = fill;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void addTab(int id, CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tab.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        int index = tabs.size();
        tab.setOnClickListener(v -> selectTab(index));
        tabs.add(tab);
        ids.add(id);
    }

    /** Lays out the tabs added so far and colours them. */
    public void refresh() {
        removeAllViews();
        for (int a = 0; a < tabs.size(); a++) {
            TextView tab = tabs.get(a);
            addView(tab, fillWidth ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f) : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setTextColor(Theme.getColor(a == selected ? selectedTextKey : textKey, resourcesProvider));
        }
        invalidate();
    }

    /** The id of the selected tab, or -1 with no tabs. */
    public int getSelectedIndex() {
        return selected < ids.size() ? ids.get(selected) : -1;
    }

    private void selectTab(int index) {
        if (index == selected) {
            return;
        }
        boolean forward = index > selected;
        selected = index;
        refresh();
        if (listener == null) {
            return;
        }
        // A switch still running is finished first, so the listener sees it complete.
        if (tabAnimator != null && tabAnimator.isRunning()) {
            tabAnimator.end();
        }
        listener.onPageSelected(ids.get(index), forward);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        tabAnimator = animator;
        animator.setDuration(200);
        animator.addUpdateListener(a -> listener.onPageScrolled((float) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected < getChildCount()) {
            View tab = getChildAt(selected);
            indicatorPaint.setColor(Theme.getColor(indicatorKey, resourcesProvider));
            canvas.drawRect(tab.getLeft(), getHeight() - AndroidUtilities.dp(2), tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
