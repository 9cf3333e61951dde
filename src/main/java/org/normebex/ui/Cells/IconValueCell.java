/*
 * A vertical list cell built from a 56-high row holding a tinted icon, a one-line title and a
 * one-line value, with a 1-high divider below it. The divider starts 71 in and stays hidden until
 * setData asks for it. Callers fill the cell through setData or setDataNoFilter. They may retint
 * the title and icon through setColorKeys, which also tags each of those views with its color key.
 * onMeasure forces the width while leaving the height to the incoming spec.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.LocaleController;
import org.normebex.ui.components.LayoutHelper;

public class IconValueCell extends LinearLayout {

    private TextView titleView;
    private TextView valueView;
    private ImageView iconView;
    private final View divider;
    /**
     * Both are zero until their setters run; the setters also patch the matching view's layout
     * params.
     */
    private int titleMargin, iconMargin;
    private boolean dividerVisible;

    public IconValueCell(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.setColorFilter(new PorterDuffColorFilter(org.normebex.ui.ActionBar.Theme.getColor("windowBackgroundWhiteGrayIcon"), PorterDuff.Mode.MULTIPLY));
        // iconMargin is still 0 while the constructor runs, so the icon always starts with the 20
        // default; setIconMargin moves it later.
        container.addView(iconView, LayoutHelper.createLinear(32, 32, Gravity.CENTER_VERTICAL, iconMargin == 0 ? 20 : iconMargin, 0, 0, 0));

        titleView = new TextView(context);
        titleView.setTextColor(org.normebex.ui.ActionBar.Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setMaxLines(1);
        titleView.setSingleLine();
        titleView.setTextSize(16);
        titleView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        // valueView is the view returned by LayoutUtils.addTextView; the lines below style it and
        // add it to container.
        valueView = LayoutUtils.addTextView(container, titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, titleMargin == 0 ? 8 : titleMargin, 0, 0, 0), context);

        valueView.setTextColor(org.normebex.ui.ActionBar.Theme.getColor("windowBackgroundWhiteValueText"));
        valueView.setTextSize(16);
        valueView.setMaxLines(1);
        valueView.setSingleLine();
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        // The value's gravity is the opposite of the title's: right in LTR, left in RTL, so it
        // sits at the far end of the row.
        valueView.setGravity(!LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        // MATCH_PARENT width lets the value take the rest of the row after the title, with 16 on
        // each side, and END ellipsizing cuts long values.
        container.addView(valueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 16, 0, 16, 0));
        addView(container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));

        divider = new View(context);
        // Hidden by default; only setData turns it on, together with dividerVisible.
        divider.setVisibility(GONE);
        divider.setBackgroundColor(org.normebex.ui.ActionBar.Theme.getColor("divider"));
        addView(divider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM | Gravity.LEFT, 71, 0, 0, 0));
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getValueView() {
        return valueView;
    }

    /**
     * Both arguments are Theme color keys; they are resolved to colors right away and also stored
     * as the views' tags.
     */
    public void setColorKeys(String icon, String text){
        titleView.setTextColor(org.normebex.ui.ActionBar.Theme.getColor(text));
        titleView.setTag(text);

        iconView.setColorFilter(new PorterDuffColorFilter(org.normebex.ui.ActionBar.Theme.getColor(icon), PorterDuff.Mode.MULTIPLY));
        iconView.setTag(icon);
    }

    public void setIconDrawable(Drawable drawable){
        if(iconView != null)
            iconView.setImageDrawable(drawable);
    }

    /**
     * Writes newMargin into leftMargin as given, with no unit conversion, and reassigns the params
     * so the change is applied; params of another type leave only the field updated.
     */
    public void setIconMargin(int newMargin){
        iconMargin = newMargin;
        if(iconView.getLayoutParams() instanceof LayoutParams){
            LayoutParams params = (LayoutParams) iconView.getLayoutParams();
            params.leftMargin = newMargin;
            iconView.setLayoutParams(params);
        }
    }

    /**
     * A null value makes the value INVISIBLE, which keeps its space. An iconColor of 0 clears
     * every color filter, including the default one set in the constructor. requestLayout
     * re-measures after the divider is shown or hidden.
     */
    public void setData(String title, String value, int icon, int iconColor, boolean divider){
        titleView.setText(title);

        if(value != null) {
            valueView.setText(value);
            valueView.setVisibility(VISIBLE);
        }else
            valueView.setVisibility(INVISIBLE);

        if(iconColor !=0)
            iconView.setColorFilter(iconColor);
        else
            iconView.clearColorFilter();
        iconView.setImageResource(icon);

        dividerVisible = divider;
        this.divider.setVisibility(divider ? VISIBLE : GONE);
        requestLayout();
    }

    public void setDataNoFilter(String title, String value, int icon, boolean divider){
        // Passing 0 as iconColor means the icon is shown with no filter at all.
        setData(title, value, icon, 0, divider);
    }

    public void setTitleColor(int color){
        titleView.setTextColor(color);
    }

    public void setTitleMargin(int newMargin){
        titleMargin = newMargin;
        if(titleView.getLayoutParams() instanceof LayoutParams){
            LayoutParams params = (LayoutParams) titleView.getLayoutParams();
            params.leftMargin = newMargin;
            titleView.setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is forced to EXACTLY the offered size, while the height spec passes through
        // unchanged.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
