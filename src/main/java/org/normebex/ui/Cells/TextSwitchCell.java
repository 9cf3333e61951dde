/*
 * Shows a settings row of fixed height that holds a title, a value label, a switch, a leading and
 * a trailing icon, and a bottom line when built with the divider flag. Instead of using
 * FrameLayout gravity, onMeasure sizes each child and onLayout places it by hand, mirrored for
 * RTL. The show methods pick which pieces are visible; all of them but showTitleWithSwitch hide
 * the rest, while that one only sets the title and reveals the switch. showDivider, set at
 * construction or by setDividerVisible, adds 1dp to the height in onMeasure.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.SimpleTextView;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.Switch;
import org.normebex.ui.components.LayoutHelper;

public class TextSwitchCell extends FrameLayout {

    private SimpleTextView titleView;
    private SimpleTextView valueView;
    private Switch switchView;
    private ImageView trailingIcon;

    private ImageView leadingIcon;
    private View divider;
    /**
     * This flag decides whether onMeasure reports 49dp or 48dp; the divider view itself exists
     * only when the constructor received true.
     */
    private boolean showDivider;

    public TextSwitchCell(Context context) {
        this(context, false);
    }
    public TextSwitchCell(Context context, boolean divider) {
        super(context);
        titleView = new SimpleTextView(context, null);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(14);
        titleView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        addView(titleView);

        valueView = new SimpleTextView(context, null);
        valueView.setTextColor(Theme.getColor("windowBackgroundWhiteValueText"));
        valueView.setTextSize(13);
        valueView.setGravity(LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT);
        addView(valueView);

        switchView = new Switch(context);
        switchView.setDuplicateParentStateEnabled(false);
        switchView.setFocusable(false);
        switchView.setFocusableInTouchMode(false);
        switchView.setClickable(false);
        switchView.setVisibility(INVISIBLE);
        addView(switchView);

        leadingIcon = new ImageView(context);
        leadingIcon.setScaleType(ImageView.ScaleType.CENTER);
        // A gray tint is multiplied into the leading icon. With the 7dp top padding and the fixed
        // y of 5dp in onLayout, the icon is placed from the top rather than centered.
        leadingIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor("windowBackgroundWhiteGrayIcon"), PorterDuff.Mode.MULTIPLY));
        leadingIcon.setPadding(0, AndroidUtilities.dp(7), 0, 0);
        addView(leadingIcon);

        trailingIcon = new ImageView(context);
        trailingIcon.setScaleType(ImageView.ScaleType.CENTER);
        addView(trailingIcon);

        showDivider = divider;
        if (divider) {
            this.divider = new View(context);
            this.divider.setBackgroundColor(Theme.getColor("divider"));
            // onMeasure measures this view at exactly 1dp high and the full width, so the size in
            // these layout params is not what decides its size.
            addView(this.divider, LayoutHelper.createFrameWithGravity(LayoutHelper.MATCH_PARENT, AndroidUtilities.dp(1), Gravity.BOTTOM));
        }
    }

    public ImageView getLeadingIcon() {
        return leadingIcon;
    }

    public SimpleTextView getTitleView() {
        return titleView;
    }

    public ImageView getTrailingIcon() {
        return trailingIcon;
    }

    public SimpleTextView getValueView() {
        return valueView;
    }

    /**
     * Reads the switch state even while the switch is hidden, so it returns whatever was last set.
     */
    public boolean isChecked() {
        return switchView.isChecked();
    }

    /**
     * This is ignored while the switch is hidden; showTitleWithSwitch reveals the switch and sets
     * its state in one step.
     */
    public void setChecked(boolean checked) {
        if (switchView.getVisibility() == VISIBLE) {
            switchView.setChecked(checked);
        }
    }

    /**
     * Only changes showDivider, which sets the height on the next measure pass; it does not
     * create, show or hide the divider view.
     */
    public void setDividerVisible(boolean divider) {
        showDivider = divider;
        invalidate();
    }
    /**
     * Returns this so calls can be chained; the other views keep their visibility.
     */
    public TextSwitchCell setLeadingIcon(Drawable icon){
        leadingIcon.setImageDrawable(icon);
        leadingIcon.setVisibility(VISIBLE);

       return this;
    }

    public void showTitleOnly(String title) {
        this.titleView.setText(title);
        valueView.setText(null);
        leadingIcon.setVisibility(View.INVISIBLE);
        valueView.setVisibility(View.INVISIBLE);
        trailingIcon.setVisibility(View.INVISIBLE);
        switchView.setVisibility(View.INVISIBLE);
    }

    public void showTitleWithIcon(String title, int id) {
        titleView.setText(title);
        valueView.setText(null);
        leadingIcon.setImageResource(id);


        leadingIcon.setVisibility(View.VISIBLE);
        valueView.setVisibility(View.INVISIBLE);
        trailingIcon.setVisibility(View.INVISIBLE);
        switchView.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike the other show methods, this leaves the value label and both icons as they were, so
     * pieces from an earlier binding stay visible.
     */
    public void showTitleWithSwitch(String title, boolean checked) {
        titleView.setText(title);
        switchView.setChecked(checked);
        switchView.setVisibility(VISIBLE);
    }

    public void showTitleWithValue(String title, String value) {
        titleView.setText(title);
        valueView.setText(value);
        valueView.setVisibility( View.VISIBLE);

        leadingIcon.setVisibility(View.INVISIBLE);


        switchView.setVisibility(View.INVISIBLE);
        trailingIcon.setVisibility(View.INVISIBLE);

    }

    public void showTitleValueWithIcon(String title, String value,int id) {
        titleView.setText(title);
        valueView.setText(value);
        valueView.setVisibility( View.VISIBLE);

        trailingIcon.setVisibility( View.INVISIBLE);
        switchView.setVisibility( View.INVISIBLE);
        leadingIcon.setVisibility(View.VISIBLE);
        leadingIcon.setImageResource(id);

    }

    public void showTitleWithTrailingIcon(String title,Drawable icon) {
        titleView.setText(title);
        valueView.setText(null);
        trailingIcon.setVisibility( View.VISIBLE);
        trailingIcon.setImageDrawable(icon);
        valueView.setVisibility(View.INVISIBLE);

        leadingIcon.setVisibility(View.INVISIBLE);
        switchView.setVisibility(View.INVISIBLE);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int width = right - left;
        // Text views are centered by their own text height rather than by the 20dp box they were
        // measured in. Example: a 144px row with a text height of 51px gives y = (144 - 51) / 2 =
        // 46 after integer division.
        int y = (height - valueView.getTextHeight()) / 2;
        int viewLeft;
        // The value label starts at x 0 in left-to-right layouts and at 24dp under RTL, using the
        // width measured in onMeasure.
        if (LocaleController.isRTL) {
            viewLeft = AndroidUtilities.dp(24);
        } else {
            viewLeft = 0;
        }
        valueView.layout(viewLeft, y, viewLeft + valueView.getMeasuredWidth(), y + valueView.getMeasuredHeight());

        // Cập nhật vị trí cho titleView
        y = (height - titleView.getTextHeight()) / 2;
        if (!LocaleController.isRTL) {
            viewLeft =  AndroidUtilities.dp(71);
        } else {
            viewLeft =  AndroidUtilities.dp(24);
        }
        titleView.layout(viewLeft, y, viewLeft + titleView.getMeasuredWidth(), y + titleView.getMeasuredHeight());

        // Cập nhật vị trí cho switchView
        y = (height - switchView.getMeasuredHeight()) / 2;
        // In left-to-right layouts the 44dp switch starts 62dp from the right edge, which leaves
        // 18dp to that edge; under RTL it starts 71dp from the left.
        if (!LocaleController.isRTL) {
            viewLeft = width - AndroidUtilities.dp(62);
        } else {
            viewLeft = AndroidUtilities.dp(71);
        }
        switchView.layout(viewLeft, y, viewLeft + switchView.getMeasuredWidth(), y + switchView.getMeasuredHeight());

        // The leading icon is pinned 5dp from the top and 16dp from the start edge; under RTL this
        // is mirrored by subtracting the icon's width from the row width.
        y = AndroidUtilities.dp(5);
        if (!LocaleController.isRTL) {
            viewLeft = AndroidUtilities.dp(16);
        } else {
            viewLeft = width - leadingIcon.getMeasuredWidth() - AndroidUtilities.dp(16);
        }
        leadingIcon.layout(viewLeft, y, viewLeft + leadingIcon.getMeasuredWidth(), y + leadingIcon.getMeasuredHeight());
        y = (height - trailingIcon.getMeasuredHeight()) / 2;
        // The trailing icon is centered vertically and kept 24dp from the end edge.
        if (LocaleController.isRTL) {
            viewLeft = AndroidUtilities.dp(24);
        } else {
            viewLeft = width - trailingIcon.getMeasuredWidth() - AndroidUtilities.dp(24);
        }

        trailingIcon.layout(viewLeft, y, viewLeft + trailingIcon.getMeasuredWidth(), y + trailingIcon.getMeasuredHeight());
        if (divider != null) {
            // The divider covers the bottom rows of the row's 48dp or 49dp height.
            divider.layout(0, height - divider.getMeasuredHeight(), width, height);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored: the row reports the given width and 48dp, or 49dp when
        // showDivider is set. hegiht stays 48dp and only bounds the icons.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int hegiht = AndroidUtilities.dp(48);

        // The switch is measured at exactly 44 by 25dp. The value and title labels are capped at
        // the width minus 24dp and minus 95dp, and each is exactly 20dp tall.
        switchView.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(44), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(25), MeasureSpec.EXACTLY));
        valueView.measure(MeasureSpec.makeMeasureSpec(width - AndroidUtilities.dp(24), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(20), MeasureSpec.EXACTLY));
        titleView.measure(MeasureSpec.makeMeasureSpec(width - AndroidUtilities.dp(95), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(20), MeasureSpec.EXACTLY));

        // Both icons are measured AT_MOST the full width and 48dp, so each takes its drawable's
        // size plus padding, up to those bounds.
        final int widtch =MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        final int heifsght = MeasureSpec.makeMeasureSpec(hegiht, MeasureSpec.AT_MOST);
        leadingIcon.measure(widtch,heifsght);
        trailingIcon.measure(widtch,heifsght);
        if (divider != null) {
            divider.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, AndroidUtilities.dp(showDivider ? 49 : 48));
    }
}
