/*
 * Shows a share panel: an inflated layout with a paged grid of option cells, a cancel button, and
 * an optional title row that displays a link and its icon. Option titles and icons come from the
 * constructor or default to two share entries. buildItems pairs them into AttachItems, which
 * ShareItemAdapter binds to cells. A tap on a cell goes to the matching entry of the click
 * listener array when one was given, otherwise to the deprecated OptionListener by index, and the
 * cancel button notifies both listener kinds. Cell width comes from a static value shared by every
 * instance, which is reset on a configuration change and recomputed from the display width.
 */
package org.normebex.ui.myviews;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.ChatAttachView.AttachItem;
import org.normebex.ui.components.ChatAttachView.GridViewPager;
import org.normebex.ui.components.ChatAttachView.GridItemAdapter;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class WebShareAlertView extends FrameLayout {
    /**
     * Grid pager with columnCount columns and two rows per page.
     */
    private GridViewPager viewPager;
    private TextView cancelView;

    /**
     * Set from the display size in getItemHeight and from the new configuration in
     * onConfigurationChanged.
     */
    private boolean portrait = true;
    /**
     * Static, so every instance shares it. itemWidth is computed on first use from the display
     * width at that moment, and again after a configuration change.
     */
    private static int columnCount = 4;
    private static int itemWidth;

    private String[] items;
    private Drawable[] icons;
    /**
     * Optional and indexed by cell position; when non-null, it replaces OptionListener dispatch
     * for the cells.
     */
    private View.OnClickListener[] clickListeners;

    private CancelListener cancelListener;
    private OptionListener optionListener;

    private View contentView;
    private Context context;

    private TextView titleView;
    private BackupImageView iconView;
    private LinearLayout titleLayout;
    private LinearLayout menuLayout;
    private View line;
    private View dividerView;
    /**
     * Read by updateTheme to hide or show the cancel button.
     */
    private boolean hiddenCancelBtn;

    /**
     * Single callback for the cancel button, separate from OptionListener.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Four option callbacks matched to cell indices 0 to 3, plus onCancel for the cancel button.
     */
    @Deprecated
    public interface OptionListener {
        void onOption0();
        void onOption1();
        void onOption2();
        void onOption3();
        void onCancel();
    }

    /**
     * Refreshes portrait from the display size as a side effect; the returned height is a fixed
     * 90dp in either orientation.
     */
    private int getItemHeight() {
        portrait = AndroidUtilities.displaySize.x < AndroidUtilities.displaySize.y;
        return AndroidUtilities.dp(90);
    }

    /**
     * Example: a 1080 px wide display with 4 columns gives 270 px per cell, kept until itemWidth
     * is reset to 0.
     */
    private int getItemWidth() {
        if (itemWidth == 0) {
            itemWidth = AndroidUtilities.displaySize.x / columnCount;
        }
        return itemWidth;
    }

    private void reinit(Context context) {
        init(context);
    }

    /**
     * Inflates the layout and sets up the pager from items and icons, then finds the remaining
     * views and applies the theme. updateTheme needs those views, so it runs last.
     */
    private void init(Context mContext) {
        context = mContext;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_web_share_alert_2, null);
        addView(contentView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        viewPager = contentView.findViewById(R.id.viewPager);
        int len = 0;
        if (items != null) {
            len = items.length;
        }
        // Keeps the shared column count when items is set, and sets it to 0 when items is null;
        // the constructors always set items before calling init.
        columnCount = Math.min(columnCount, items == null ? 0 : columnCount);
        viewPager.setColumnCount(columnCount);
        // Two rows per page: with 4 columns, a page holds 8 cells.
        viewPager.setPageSize(columnCount * 2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ArrayList<AttachItem> attachViewItems = buildItems();
        // No adapter is set when items or icons is null, which leaves the grid empty.
        if (attachViewItems != null) {
            GridItemAdapter gridItemAdapter = new ShareItemAdapter(R.layout.web_share_view_item_layout, attachViewItems);
            viewPager.setGridAdapter(gridItemAdapter);
            gridItemAdapter.notifyDataChanged();
        }

        // Sizes the pager before the other views are looked up; it only touches viewPager.
        updateLayout();

        line = contentView.findViewById(R.id.line);
        dividerView = contentView.findViewById(R.id.dividerView);

        cancelView = contentView.findViewById(R.id.cancleView);
        titleLayout = contentView.findViewById(R.id.layoutTitle);
        menuLayout = contentView.findViewById(R.id.layoutMenu);
        titleView = contentView.findViewById(R.id.tvTitle);
        iconView = contentView.findViewById(R.id.ivIcon);
        iconView.setRoundRadius(AndroidUtilities.dp(4));

        updateTheme();

        cancelView.setText(LocaleController.getString("Cancel", R.string.Cancel));
        cancelView.setOnClickListener(v -> onCancelClick(v));
    }

    /**
     * Pairs titles and icons by index up to the shorter array, so 3 titles with 2 icons yield 2
     * cells, and each item keeps its index. The TreeMap is keyed by that index, so the list comes
     * out in index order.
     */
    private ArrayList<AttachItem> buildItems() {
        if (items == null || icons == null) {
            return null;
        }
        TreeMap<Integer, AttachItem> treeMap = new TreeMap<>();
        int len = Math.min(items.length, icons.length);
        for (int i = 0; i < len; i++) {
            AttachItem attachItem = new AttachItem();
            attachItem.setTitle(items[i].toString());
            attachItem.setIcon(icons[i]);
            attachItem.setIndex(i);
            treeMap.put(i, attachItem);
        }

        ArrayList<AttachItem> attachViewItems = new ArrayList<>(treeMap.size());
        for (Map.Entry<Integer, AttachItem> mapItem : treeMap.entrySet()) {
            attachViewItems.add(mapItem.getValue());
        }

        return attachViewItems;
    }

    /**
     * Binds each AttachItem into a pager cell and routes that cell's taps.
     */
    private class ShareItemAdapter extends GridItemAdapter<AttachItem> {

        public ShareItemAdapter(int layoutId, List<AttachItem> dataList) {
            super(layoutId, dataList);
        }

        /**
         * Maps positions 0 to 3 onto the four OptionListener callbacks; any other position, or a
         * missing listener, does nothing.
         */
        private void onOptionClick(int index, View view) {
            if (optionListener == null) {
                return;
            }
            switch (index) {
                case 0: {
                    optionListener.onOption0();
                    break;
                }
                case 1: {
                    optionListener.onOption1();
                    break;
                }
                case 2: {
                    optionListener.onOption2();
                    break;
                }
                case 3: {
                    optionListener.onOption3();
                    break;
                }
            }
        }

        @Override
        public void bindItem(View view, int position, AttachItem item) {
            if (item == null || view == null) {
                return;
            }
            view.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
            // Gives every cell the same size: the shared width from getItemWidth and a height of
            // 90dp.
            view.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(), getItemHeight()));

            // Picks the dark or light cell background from the current theme on every bind.
            Drawable drawable = view.getContext().getResources().getDrawable(Theme.isDarkTheme() ? R.drawable.btn_confirm_white_bg_dark : R.drawable.btn_confirm_white_bg);
            if (drawable != null) {
                RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.imageViewBg);
                parentLayout.setBackground(drawable);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView textView = (TextView) view.findViewById(R.id.tvTitle);
            textView.setText(item.getTitle());
            textView.setTextColor(Theme.getColor("key_day333333_nightffffff"));
            imageView.setImageDrawable(item.getIcon());

            // With a listener array, only non-null entries get a click handler, and cell taps
            // never reach OptionListener. Without the array, every cell reports its position to
            // onOptionClick.
            if (WebShareAlertView.this.clickListeners != null) {
                if (WebShareAlertView.this.clickListeners[position] != null) {
                    view.setOnClickListener(WebShareAlertView.this.clickListeners[position]);
                }
            } else {
                view.setOnClickListener(v -> onOptionClick(position, v));
            }
        }
    }

    /**
     * Both listener kinds are notified if set, the cancel listener first.
     */
    private void onCancelClick(View view) {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }

        if (optionListener != null) {
            optionListener.onCancel();
        }
    }

    /**
     * The cast requires viewPager's parent in the layout to be a LinearLayout. The height is rows
     * times 90dp, with rows taken from the shown cell count, at most two. For example, with 4 columns, 2 items give 1
     * row (90dp) and 5 items give 2 rows (180dp).
     */
    private void updateLayout() {
        if (viewPager == null) {
            return;
        }
        // Edits the existing params in place and sets them back, so the pager is laid out again.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.topMargin = AndroidUtilities.dp(20);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The width spans all columns, e.g. 270 px times 4 gives 1080 px.
        layoutParams.width = getItemWidth() * columnCount;
        layoutParams.height = items == null || icons == null ? getItemHeight() : (int) (Math.min(2, Math.ceil(Math.min(items.length, icons.length) / (float) columnCount)) * getItemHeight());
        viewPager.setLayoutParams(layoutParams);

        // Rebinding the cells makes them take the current item width and height.
        if (viewPager.getGridAdapter() != null) {
            viewPager.getGridAdapter().notifyDataChanged();
        }

        viewPager.requestLayout();
        requestLayout();
    }

    /**
     * The title row and its line show only when the title text is non-empty. When they are hidden,
     * menuLayout takes the title background drawable instead of the flat menu color, and the pager
     * turns transparent so that background shows through.
     */
    private void updateTitleVisibility() {
        boolean show = false;
        if (titleView != null && !TextUtils.isEmpty(titleView.getText())) {
            show = true;
        }
        if (titleLayout != null) {
            titleLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (line != null) {
            line.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (menuLayout != null) {
            if (show) {
                menuLayout.setBackgroundColor(Theme.getColor(Theme.key_menuBackground));
            } else {
                Drawable bg = context.getResources().getDrawable(R.drawable.currency_picker_title_bg);
                if (Theme.isDarkTheme()) {
                    bg = context.getResources().getDrawable(R.drawable.currency_picker_title_bg_dark);
                }
                menuLayout.setBackground(bg);
            }
        }

        if (viewPager != null) {
            viewPager.setBackgroundColor(show ? Theme.getColor(Theme.key_menuBackground) : Color.TRANSPARENT);
        }
    }

    /**
     * Recolors every part for the current theme. It returns early before init has inflated the
     * layout, and otherwise expects all views found in init to be present.
     */
    public void updateTheme() {
        if (contentView == null) {
            return;
        }
        menuLayout.setBackgroundColor(Theme.getColor(Theme.key_menuBackground));

        if (cancelView != null) {
            cancelView.setTextColor(Theme.getColor("key_day333333_nightffffff"));
            cancelView.setBackgroundColor(Theme.getColor("key_dayffffff_night282828"));
            // hiddenCancelBtn is applied again on every theme update.
            cancelView.setVisibility(this.hiddenCancelBtn?View.GONE : View.VISIBLE);
        }

        titleView.setTextColor(Theme.getColor("key_day333333_nightffffff"));

        Drawable bg = context.getResources().getDrawable(R.drawable.currency_picker_title_bg);
        if (Theme.isDarkTheme()) {
            bg = context.getResources().getDrawable(R.drawable.currency_picker_title_bg_dark);
        }
        titleLayout.setBackground(bg);

        dividerView.setBackgroundColor(Theme.getColor("key_webShareDivider"));
        line.setBackgroundColor(Theme.getColor("key_webShareDivider"));

        viewPager.setBackgroundColor(Theme.getColor(Theme.key_menuBackground));

        if (viewPager.getGridAdapter() != null) {
            viewPager.getGridAdapter().notifyDataChanged();
        }
        viewPager.requestLayout();

        cancelView.setTextColor(Theme.getColor("key_webShareCancleText"));

        // Runs last because, when the title is empty, it overrides the menuLayout and pager
        // backgrounds set above.
        updateTitleVisibility();

        requestLayout();
        invalidate();
    }

    /**
     * Uses the two default share options with their theme icons, no click listeners and a visible
     * cancel button.
     */
    public WebShareAlertView(Context context) {
        super(context);
        items = new String[]{LocaleController.getString("webShareFriend", R.string.webShareFriend), LocaleController.getString("webShareMoments", R.string.webShareMoments)};
        icons = new Drawable[]{Theme.shareFriendDrawable, Theme.shareMomentsDrawable};
        init(context);
    }


    public WebShareAlertView(Context context, String[] items, Drawable[] icons, boolean hiddenCancelBtn) {
        super(context);
        this.items = items;
        this.icons = icons;
        this.hiddenCancelBtn = hiddenCancelBtn;
        // Each null array is replaced by its default on its own, so custom titles may be paired
        // with default icons; buildItems then uses the shorter length.
        if (items == null) {
            this.items = new String[]{LocaleController.getString("webShareFriend", R.string.webShareFriend), LocaleController.getString("webShareMoments", R.string.webShareMoments)};
        }
        if (icons == null) {
            this.icons = new Drawable[]{Theme.shareFriendDrawable, Theme.shareMomentsDrawable};
        }

        init(context);
    }


    /**
     * Same as the previous constructor, plus a per-position click listener array that takes over
     * cell taps from OptionListener.
     */
    public WebShareAlertView(Context context, String[] items, Drawable[] icons, OnClickListener[] clickListener, boolean hiddenCancelBtn) {
        super(context);

        this.items = items;
        this.icons = icons;
        this.clickListeners = clickListener;
        this.hiddenCancelBtn = hiddenCancelBtn;
        if (items == null) {
            this.items = new String[]{LocaleController.getString("webShareFriend", R.string.webShareFriend), LocaleController.getString("webShareMoments", R.string.webShareMoments)};
        }
        if (icons == null) {
            this.icons = new Drawable[]{Theme.shareFriendDrawable, Theme.shareMomentsDrawable};
        }

        init(context);
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    @Deprecated
    public void setOptionListener(OptionListener listener) {
        this.optionListener = listener;
    }

    /**
     * updateLayout recomputes the pager size, and itemWidth is recomputed from the current
     * display width.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation values other than portrait and landscape leave portrait unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
        }
        // itemWidth is static, so clearing it makes every instance recompute the cell width the
        // next time getItemWidth runs.
        itemWidth = 0;
        updateLayout();
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        // An empty or null title hides the title row and its line.
        updateTitleVisibility();
    }

    public void setIcon(Drawable icon) {
        // Kept so that refresh can apply it again.
        this.icon = icon;
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }
    }

    private String url;
    private Drawable icon;

    /** The link being shared; refresh shows it in the title row. */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Shows the link and the icon given through setUrl and setIcon in the title row; the row stays
     * hidden without a link.
     */
    public void refresh() {
        if (titleView != null) {
            // Replaces any title set through setTitle with the url.
            titleView.setText(url);
        }
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }
        updateTitleVisibility();
    }
}
