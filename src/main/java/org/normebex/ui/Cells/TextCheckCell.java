/*
 * Builds a settings row from a FrameLayout holding an icon, a one-line title, a secondary value
 * line, a trailing arrow and a switch, mirrored by LocaleController.isRTL. Callers pick a mode.
 * setIcon shows the icon and arrow and shifts the text inward on a later pass. The setText*
 * methods hide the icon and arrow, restore the text margins and set the switch state. onMeasure
 * fixes the height unless the value is multiline, and onDraw adds an optional bottom divider and a
 * short highlight bar.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.ActionBarDimens;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.Switch;

import x260ky.m720gs.a2m0t.wz00h.R;

public class TextCheckCell extends FrameLayout {
    /**
     * Read only in onDraw. Setting it does not invalidate, so the change appears on the next
     * redraw.
     */
    private boolean highlighted = false;
    private TextView titleView;
    private TextView valueView;
    private Switch switchView;
    private ImageView iconView;
    private ImageView  arrowView;
    /**
     * Set by each setText* method. When true, onDraw draws a line along the bottom pixel row.
     */
    private boolean needDivider;
    /**
     * Switches onMeasure to unbounded height and the value view to wrapping text.
     */
    private boolean multiline;

    public TextCheckCell(Context context) {
        this(context, 21);
    }

    public TextCheckCell(Context context, int padding) {
        super(context);
        // A FrameLayout, as a ViewGroup, skips onDraw by default. This enables it so the divider
        // and highlight bar are drawn.
        setWillNotDraw(false);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Start-side 16 and end-side 80 margins, mirrored for RTL. The title and value use the
        // same pair, and resetMargins restores it.
        addView(iconView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 80 : 16, 0, LocaleController.isRTL ? 16 : 80, 0));


        titleView = new TextView(context);

        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title fills the width between those margins at 13 from the top. The value below it
        // starts at 38.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2.0f, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 80 : 16, 13, LocaleController.isRTL ? 16 : 80, 0));

        valueView = new TextView(context);
        valueView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        valueView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        valueView.setPadding(0, 0, 0, 0);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        addView(valueView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 80 : 16, 38, LocaleController.isRTL ? 16 : 80, 0));

        arrowView = new ImageView(context);
        arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        arrowView.setImageResource(R.drawable.btn_menulist_arrow_r);
        // The arrow sits on the end side with the mirrored 16 margin and is shown only together
        // with an icon.
        addView(arrowView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 16 : 80, 0, LocaleController.isRTL ? 80 : 16, 0));

        switchView = new Switch(context);
        switchView.setVisibility(GONE);
        // The switch is GONE by default. The setText* methods change its state but never its
        // visibility, except setTextAndCheck, which shows it.
        addView(switchView, LayoutHelper.createFrame(37, 40.0f, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 21, 0, 21, 0));
        switchView.setFocusable(true);

    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked, false);
    }

    /**
     * iconResId is passed to the switch as its check type.
     */
    public void setCheckedWithIcon(boolean checked, final int iconResId) {
        switchView.setCheckedWithType(checked, iconResId, true);
    }

    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    /**
     * Changes only the icon-side margin, to 60 dp, and the end side keeps 80 dp. In LTR, for
     * example, the title's left margin goes from 16 dp to 60 dp while its right stays at 80 dp.
     */
    private void updateMargins() {
        LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
        // Moves title and value 60dp in to clear the icon, on the icon's side.
        if (LocaleController.isRTL) {
            layoutParams.rightMargin = AndroidUtilities.dp(60);
        } else {
            layoutParams.leftMargin = AndroidUtilities.dp(60);
        }
        titleView.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) valueView.getLayoutParams();
        if (LocaleController.isRTL) {
            layoutParams.rightMargin = AndroidUtilities.dp(60);
        } else {
            layoutParams.leftMargin = AndroidUtilities.dp(60);
        }
        valueView.setLayoutParams(layoutParams);

        requestLayout();
    }

    /**
     * Restores the constructor's 16/80 dp text margins, undoing updateMargins. Every setText*
     * method calls it before setting text.
     */
    private void resetMargins() {
        LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
        layoutParams.leftMargin = AndroidUtilities.dp(LocaleController.isRTL ? 80 : 16);
        layoutParams.rightMargin = AndroidUtilities.dp(LocaleController.isRTL ? 16 : 80);
        titleView.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) valueView.getLayoutParams();
        layoutParams.leftMargin = AndroidUtilities.dp(LocaleController.isRTL ? 80 : 16);
        layoutParams.rightMargin = AndroidUtilities.dp(LocaleController.isRTL ? 16 : 80);
        valueView.setLayoutParams(layoutParams);
    }

    /**
     * Does not touch the text or the switch. The margin change is posted to the icon view, so it
     * runs on a later UI-thread pass after the caller returns. The margins then stay at 60 dp
     * until a setText* method resets them.
     */
    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
        arrowView.setVisibility(VISIBLE);
        iconView.post(this::updateMargins);
    }

    /**
     * Leaves the switch's state and visibility and the value view's line settings as they were.
     * Only the texts, the value's visibility and the divider flag are set.
     */
    public void setTextAndValue(String text, CharSequence value, boolean divider) {
        iconView.setVisibility(GONE);
        arrowView.setVisibility(GONE);
        resetMargins();
        titleView.setText(text);
        valueView.setText(value);
        valueView.setVisibility(VISIBLE);
        needDivider = divider;
    }

    public void setTextAndValueAndCheck(String text, CharSequence value, boolean checked, int checkBoxType, boolean divider) {
        setTextValueCheckMultiline(text, value, checked, checkBoxType, false, divider);
    }

    public void setTextAndValueAndCheck(String text, CharSequence value, boolean checked, boolean divider) {
        setTextValueCheckMultiline(text, value, checked, 0, false, divider);
    }

    /**
     * The only method that makes the switch visible, and it is also reached through
     * setTextAndCheck. Nothing in this class hides the switch again.
     */
    public void showSwitch() {
        if (switchView != null) {
            switchView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shared path for every variant that sets a switch state. It hides the icon and arrow,
     * restores the margins, sets the texts and the switch state, then configures the value view.
     * The switch's content description is the title, so accessibility services announce the title
     * with the switch.
     */
    public void setTextValueCheckMultiline(String text, CharSequence value, boolean checked, int checkBoxType, boolean multiline, boolean divider) {
        iconView.setVisibility(GONE);
        arrowView.setVisibility(GONE);
        resetMargins();
        titleView.setText(text);
        valueView.setText(value);
        switchView.setCheckedWithType(checked, checkBoxType, false);
        valueView.setVisibility(VISIBLE);
        needDivider = divider;
        this.multiline = multiline;
        // Multiline lets the value wrap without an ellipsis and adds 14 dp of bottom padding. The
        // else branch restores the constructor's single-line, end-ellipsized setup, so a reused
        // row does not keep wrapping.
        if (multiline) {
            valueView.setLines(0);
            valueView.setMaxLines(0);
            valueView.setSingleLine(false);
            valueView.setEllipsize(null);
            valueView.setPadding(0, 0, 0, AndroidUtilities.dp(14));
        } else {
            valueView.setLines(1);
            valueView.setMaxLines(1);
            valueView.setSingleLine(true);
            valueView.setEllipsize(TextUtils.TruncateAt.END);
            valueView.setPadding(0, 0, 0, 0);
        }
        switchView.setContentDescription(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The divider runs along the bottom pixel row. It starts 20 dp in from the start side and
        // reaches the far edge.
        if (needDivider) {
            canvas.drawLine(LocaleController.isRTL ? 0 : AndroidUtilities.dp(20), getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(20) : 0), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
        if (highlighted) {
            // The highlight is a 2 px wide, 22 dp tall bar placed 76 dp from the end side. For
            // example, with a width of 1080 px and dp(76) = 228 in LTR, x = 1080 - 228 - 1 = 851,
            // so the bar spans 851 to 853.
            int x = LocaleController.isRTL ? AndroidUtilities.dp(76) : getMeasuredWidth() - AndroidUtilities.dp(76) - 1;
            int y = ActionBarDimens.centeredTop(22f, getMeasuredHeight(), 2);
            canvas.drawRect(x, y, x + 2, y + AndroidUtilities.dp(22), Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width always matches the parent exactly. Height is 61.5dp (or the one setHeight gave)
        // unless multiline, when it is measured unbounded.
        if (multiline) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellHeight > 0 ? cellHeight : AndroidUtilities.dp(61.5f), MeasureSpec.EXACTLY));
        }
    }

    /** The row's height in pixels, set by setHeight; 0 for the default. */
    private int cellHeight;

    /**
     * Any value of 0 or less falls back to 61.5 dp. The value has no effect while multiline is
     * set, because that mode measures unbounded.
     */
    public void setHeight(int heightPx) {
        cellHeight = heightPx;
        requestLayout();
    }

    /** The title's size in dp. */
    public void setTextSize(int sizeDp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    /** A title alone, with the switch shown in the given state. */
    public void setTextAndCheck(String text, boolean checked, boolean divider) {
        setTextValueCheckMultiline(text, null, checked, 0, false, divider);
        valueView.setVisibility(GONE);
        showSwitch();
    }

    /** The title, the value (on several lines with multiline) and the switch's state. */
    public void setTextAndValueAndCheck(String text, CharSequence value, boolean checked, boolean multiline, boolean divider) {
        // The boolean fourth argument separates this from the int checkBoxType overload. This one
        // always passes type 0.
        setTextValueCheckMultiline(text, value, checked, 0, multiline, divider);
    }
}
