/*
 * Builds a fixed-height list row with a check box at the left, a title and a subtitle in the
 * middle, and a right-aligned detail text and icon at the right. The setters fill these views and
 * set showDivider. That one flag controls both whether onDraw draws the bottom line and whether
 * onMeasure adds a pixel to the height. setTitle hides the check box, and setChecked only changes
 * its state, so a row set up through setTitle keeps the box hidden.
 */
package org.normebex.ui.moment.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.LayoutUtils;
import org.normebex.ui.components.GeneralCheckBox;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class CheckableTextCell extends FrameLayout {

    private ImageView iconView;
    private TextView titleView, detailView, subtitleView;
    private boolean showDivider;
    private GeneralCheckBox checkBox;

    public CheckableTextCell(Context context) {
        super(context);

        final LinearLayout itemLayout = new LinearLayout(context);
        // The 50-unit left margin leaves room for the 25-unit check box, which sits at left margin
        // 17.
        addView(itemLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 50, 6, 35, 0));
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);

        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor("state_itemTextColor"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px28));
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // The subtitle view comes back from LayoutUtils.addTextView and is styled below as a
        // single smaller line in the sub-text color.
        subtitleView = LayoutUtils.addTextView(itemLayout, titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0), context);
        subtitleView.setTextColor(Theme.getColor("sate_itemSubTextColor"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px24));
        subtitleView.setLines(1);
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The subtitle is placed at top margin 26, under the title row that starts at 6, with 50
        // units kept clear on the right for the detail text and icon.
        addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 50, 26, 50, 0));

        detailView = new TextView(context);
        // The detail text fills the row height so its CENTER_VERTICAL gravity centres it in the
        // row; the 150 left margin keeps it off the title area.
        addView(detailView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT, 150, 0, 30, 0));
        detailView.setTextColor(Theme.getColor("state_itemTextColor"));
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px26));
        detailView.setEllipsize(TextUtils.TruncateAt.END);
        detailView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        detailView.setMaxLines(1);


        checkBox = new GeneralCheckBox(context);
        checkBox.setVisibility(VISIBLE);
        // A new row starts with its check box visible and checked.
        checkBox.setChecked(true, true);
        checkBox.setCheckColor(Theme.getColor("location_momentLocationCancle"));
        addView(checkBox, LayoutHelper.createFrame(25, 25, Gravity.TOP, 17, 12, 17, 0));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // INVISIBLE rather than GONE, so the icon's slot stays reserved until setItem supplies an
        // image.
        iconView.setVisibility(INVISIBLE);
        addView(iconView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 13, 0, 13, 0));
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    public void setDetailText(String text) {
        detailView.setText(text);
        detailView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Rewrites the draw flag from the current showDivider so that onDraw still runs for a row
        // that already has a divider.
        setWillNotDraw(!showDivider);
    }

    public void setDetailVisible(boolean visibility) {
        detailView.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setTitle(String title, boolean divider) {
        titleView.setText(title);
        // Title-only rows hide both the check box and the icon; the subtitle keeps whatever text
        // it had.
        checkBox.setVisibility(INVISIBLE);
        iconView.setVisibility(INVISIBLE);
        showDivider = divider;
        // The draw-skip flag has to be cleared, or onDraw is never called and the divider line is
        // not drawn.
        setWillNotDraw(!divider);
    }

    public void setItem(String title, String subtitle, int icon, boolean divider) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // An icon id of 0 means no icon; the slot is then hidden but still takes up space.
        if (icon != 0) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(icon);
        } else {
            iconView.setVisibility(INVISIBLE);
        }
        showDivider = divider;
        setWillNotDraw(!divider);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleSize(int size) {
        // This overload takes scaled sp units, unlike the pixel sizes set in the constructor.
        titleView.setTextSize(size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // The line sits on the last pixel row and spans the width inside the horizontal
            // padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured first, then the row's own height is fixed at 48dp plus one pixel
        // when a divider is shown; at density 3 that gives 144 + 1 = 145 px.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(48) + (showDivider ? 1 : 0));
    }
}
