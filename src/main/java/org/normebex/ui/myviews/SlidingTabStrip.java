/*
 * Keeps one TextView per tab, each in a FrameLayout with a hidden red badge dot, laid out in a
 * horizontal LinearLayout that scrolls. Most styling setters store their value and then call
 * updateTabs, which restyles every tab and rebuilds its layout params, so tabs added earlier pick
 * up the change. All selection goes through select, which restyles the tabs, scrolls the chosen
 * one to the centre and tells both selection listeners. onDraw paints the bottom border and the
 * indicator over the tabs.
 */
package org.normebex.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;

import java.util.ArrayList;

/**
 * A row of text tabs, one of them selected. Style 0 draws each tab as a rounded pill; with an
 * indicator the selected tab is underlined. A tap, or selecting a tab from code, tells the
 * listeners the tab's index.
 */
public class SlidingTabStrip extends HorizontalScrollView {

    /** Told of a tab the user taps. */
    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    /** Told of the selected tab, after a tap or a selection from code. */
    public interface SortTabListener {
        void onTabSelected(int position);
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int page);
    }

    /**
     * Fixed when the strip is built; no setter changes it.
     */
    private final boolean indicator;
    private final LinearLayout tabsContainer;
    private final ArrayList<TextView> tabs = new ArrayList<>();
    private final ArrayList<View> badges = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The default of -1 is not style 0, so tabs get no rounded corners and no side margins, and
     * the bottom line is drawn once borderColor is set.
     */
    private int tabStyle = -1;
    private int tabPadding = AndroidUtilities.dp(12);
    /**
     * Starts at 0, so even style 0 tabs have square corners until a radius is set.
     */
    private int cornerRadius;
    private float textSize = 14;
    private boolean expandTabs;
    private boolean showBorder;
    private int borderColor;
    /**
     * Kept in pixels, not dp, and used both for the bottom line and for the tab stroke width.
     */
    private int borderHeight = 1;
    private int indicatorHeight = AndroidUtilities.dp(2);
    private int indicatorColor = 0xff2ca5e0;
    /**
     * Both tab background colours start at 0, which is transparent.
     */
    private int tabBackgroundColor;
    private int selectedTabBackgroundColor;
    private int textColor = 0xff8a8a8a;
    private int selectedTextColor = 0xff222222;
    private boolean scrollEnabled = true;
    /**
     * Stays -1 until the first tab is added, so neither the indicator nor a selected style is
     * drawn for an empty strip.
     */
    private int currentTab = -1;

    private OnTabClickListener onTabClickListener;
    private SortTabListener onTabSelectedListener;
    private OnPageSelectedListener onPageSelectedListener;

    public SlidingTabStrip(Context context, boolean indicator) {
        super(context);
        this.indicator = indicator;
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the container to the strip's width when the tabs are narrower, so
        // expanded tabs can share that width by weight.
        setFillViewport(true);
        // Makes sure onDraw runs for this container, which paints the bottom line and the
        // indicator.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTab(String title) {
        // The tab's position is captured when it is added; the tag and the click lambda keep it.
        // Tabs are only ever appended, so this stays valid.
        final int index = tabs.size();
        FrameLayout frame = new FrameLayout(getContext());
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTag(index);
        // The 6 dp top and bottom padding is set only here; updateTabs later changes only the side
        // padding.
        tab.setPadding(tabPadding, AndroidUtilities.dp(6), tabPadding, AndroidUtilities.dp(6));
        tab.setOnClickListener(v -> {
            if (onTabClickListener != null) {
                onTabClickListener.onTabClick(index);
            }
            // The click listener runs before select, so it still sees the previous getCurrentTab.
            // Tapping the tab that is already selected still runs select and its listeners.
            select(index);
        });
        frame.addView(tab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        View badge = new View(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff3b30);
        badge.setBackground(dot);
        badge.setVisibility(GONE);
        frame.addView(badge, new FrameLayout.LayoutParams(AndroidUtilities.dp(6), AndroidUtilities.dp(6), Gravity.TOP | Gravity.END));
        tabs.add(tab);
        badges.add(badge);
        tabsContainer.addView(frame, tabLayoutParams());
        // The first tab becomes current without going through select, so no listener hears about
        // it and no scroll happens.
        if (currentTab < 0) {
            currentTab = 0;
        }
        updateTabs();
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        // With expandTabs, width 0 and weight 1 split the container's width equally among the
        // tabs.
        LinearLayout.LayoutParams params = expandTabs
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (tabStyle == 0) {
            // In style 0, a 4 dp margin on each side keeps the pills apart.
            params.leftMargin = params.rightMargin = AndroidUtilities.dp(4);
        }
        return params;
    }

    /** The tab showing the title; one is added at the end when none does. */
    public TextView getTabView(String title) {
        for (TextView tab : tabs) {
            // contentEquals compares the characters of the tab's text, so a Spanned text with the
            // same characters matches. A null title never matches and always adds a new tab with
            // no text.
            if (title != null && title.contentEquals(tab.getText())) {
                return tab;
            }
        }
        // Adding a tab goes through addTab, so the new tab is styled and, if it is the first,
        // becomes current.
        addTab(title);
        return tabs.get(tabs.size() - 1);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void setTabBadgeVisibility(int index, int visibility) {
        // Indexes out of range are ignored.
        if (index >= 0 && index < badges.size()) {
            badges.get(index).setVisibility(visibility);
        }
    }

    private void select(int index) {
        // Out-of-range indexes change nothing and reach no listener.
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        currentTab = index;
        updateTabs();
        View tab = tabsContainer.getChildAt(index);
        if (tab != null && scrollEnabled) {
            // Scrolls so the tab sits centred: a tab at left 400 and 100 wide in a strip 300 wide
            // scrolls to 400 - 100 = 300. HorizontalScrollView clamps targets outside its range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        if (onTabSelectedListener != null) {
            // Both selection listeners receive the same index, one after the other.
            onTabSelectedListener.onTabSelected(index);
        }
        if (onPageSelectedListener != null) {
            onPageSelectedListener.onPageSelected(index);
        }
    }

    public void selectTab(int index) {
        // selectTab, setSelectedIndex and setCurrentTab all run select, so each of them fires the
        // listeners just as a tap does.
        select(index);
    }

    public void setSelectedIndex(int index) {
        select(index);
    }

    public void setCurrentTab(int index) {
        select(index);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            boolean selected = i == currentTab;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            tab.setTextColor(selected ? selectedTextColor : textColor);
            tab.setPadding(tabPadding, tab.getPaddingTop(), tabPadding, tab.getPaddingBottom());
            // Each tab gets a new drawable on every update, so the drawables are not shared
            // between tabs.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(tabStyle == 0 ? cornerRadius : 0);
            background.setColor(selected ? selectedTabBackgroundColor : tabBackgroundColor);
            if (showBorder) {
                // The stroke is at least 1 px even if borderHeight is 0 or less; the selected
                // tab's outline uses the selected text colour.
                background.setStroke(Math.max(1, borderHeight), selected ? selectedTextColor : borderColor);
            }
            tab.setBackground(background);
            // Layout params are rebuilt on every pass so changes to expandTabs or to the style
            // reach tabs that already exist.
            tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (tabStyle != 0 && borderColor != 0) {
            paint.setColor(borderColor);
            // The canvas scrolls with the content, so the line starts at getScrollX to stay fixed
            // across the visible width, e.g. from 300 to 600 when scrolled by 300 in a strip 300
            // wide.
            canvas.drawRect(getScrollX(), height - borderHeight, getScrollX() + getWidth(), height, paint);
        }
        if (indicator && currentTab >= 0 && currentTab < tabsContainer.getChildCount()) {
            View tab = tabsContainer.getChildAt(currentTab);
            paint.setColor(indicatorColor);
            // The tab frame's left and right are in content coordinates, so the indicator moves
            // with the tab as the strip scrolls.
            canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, the strip neither takes touches from its children nor handles them
        // itself, so taps still reach the tabs but dragging does nothing.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    public void setOnTabSelectedListener(SortTabListener listener) {
        onTabSelectedListener = listener;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        onPageSelectedListener = listener;
    }

    public void setTabStyle(int style) {
        tabStyle = style;
        updateTabs();
    }

    public void setTabPaddingHorizontal(int padding) {
        tabPadding = padding;
        updateTabs();
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        updateTabs();
    }

    public void setTextSize(float size) {
        textSize = size;
        updateTabs();
    }

    public void setTabTextSize(float size) {
        setTextSize(size);
    }

    public void setExpandTabs(boolean expand) {
        expandTabs = expand;
        updateTabs();
    }

    public void setShowBorder(boolean show) {
        showBorder = show;
        updateTabs();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        updateTabs();
    }

    public void setBorderHeight(int height) {
        borderHeight = height;
        // Only redraws; tab outlines keep the old stroke width until a setter that calls
        // updateTabs runs.
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        setBorderHeight(height);
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setTabBackgroundColors(int normal, int selected) {
        tabBackgroundColor = normal;
        selectedTabBackgroundColor = selected;
        updateTabs();
    }

    public void setTextColors(int normal, int selected) {
        textColor = normal;
        selectedTextColor = selected;
        updateTabs();
    }

    public void setScrollEnabled(boolean enabled) {
        // Also stops select from scrolling the chosen tab to the centre.
        scrollEnabled = enabled;
    }
}
