/*
 * A settings-style row: a tinted leading icon 20dp from the left, a title starting at 50dp, an
 * optional trailing icon 20dp from the right, and a bottom divider inset 50dp so it lines up with
 * the title. The row takes the parent's full width and a fixed height of itemHeight dp, 44 by
 * default. setItem fills the icon, title and divider visibility in one call for adapter binding.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.cells.DividerCell;

public class IconTextCell extends FrameLayout {

    private ImageView leadingIcon;
    private TextView titleView;
    private ImageView trailingIcon;
    private DividerCell divider;
    /**
     * Stored in dp and converted only in onMeasure.
     */
    private int itemHeight = 44;

    public IconTextCell(Context context) {
        super(context);
        leadingIcon = new ImageView(getContext());
        leadingIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leadingIcon.setColorFilter(Theme.getColor(Theme.AKEY_cellIcon));
        addView(leadingIcon, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0));
        titleView = new TextView(getContext());
        // The one-argument setTextSize uses sp, so this default follows the font scale, while
        // setTitleTextSize uses dip and does not.
        titleView.setTextSize(15);
        titleView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 50, 0, 0, 0));
        trailingIcon = new ImageView(context);
        trailingIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(trailingIcon, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0));
        divider = new DividerCell(context);
        divider.setDividerColor(Theme.getColor("divider_global"));
        addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1f, Gravity.BOTTOM, 50, 0, 0, 0));
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Takes a drawable resource id. No colour filter is set on the trailing icon, unlike the
     * leading one, so it shows in its own colours.
     */
    public void setTrailingImage(int drawable) {
        trailingIcon.setImageResource(drawable);
    }

    public void setItem(int icon, String title, boolean divider) {
        leadingIcon.setImageResource(icon);
        titleView.setText(title);
        this.divider.setVisibility(divider ? View.VISIBLE : View.INVISIBLE);
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        // The height is read only in onMeasure, so requestLayout is needed for a new value to take
        // effect.
        requestLayout();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleTextSize(int titleTextSize) {
        // The null check is always true after construction, because the title view is created in
        // the constructor.
        if (titleView != null)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
    }

    /**
     * The margin is in raw pixels. It is written straight into the layout params with no
     * requestLayout, so it shows only at the next layout pass.
     */
    public void setTitleTopMargin(int margin) {
        if (titleView != null && titleView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) titleView.getLayoutParams()).topMargin = margin;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: itemHeight 56 at density 2 forces the height to 112px. The width is made exact
        // at the parent's offered size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(itemHeight), MeasureSpec.EXACTLY));
    }
}
