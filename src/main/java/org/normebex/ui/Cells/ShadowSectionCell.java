package org.normebex.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.Switch;

/**
 * The gap between two sections of a list, in the grey of the window. Given a text, the same cell
 * is a settings row with a switch at its end (the group screens' toggle rows).
 */
public class ShadowSectionCell extends FrameLayout {

    private int size = 12;

    public ShadowSectionCell(Context context) {
        this(context, 12);
    }

    public ShadowSectionCell(Context context, int sizeDp) {
        super(context);
        size = sizeDp;
        setBackgroundColor(Theme.getColor("windowBackgroundGray"));
    }

    /** The height in dp. */
    public void setSize(int sizeDp) {
        size = sizeDp;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = cellHeight > 0 ? cellHeight + (needDivider ? 1 : 0) : AndroidUtilities.dp(size);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private TextView textView;
    private Switch checkBox;
    private boolean needDivider;
    private int cellHeight;

    /** Makes this cell a row: the title at the start, the switch at the end. */
    private void ensureRow() {
        if (textView != null) {
            return;
        }
        setWillNotDraw(false);
        textView = new TextView(getContext());
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.START | Gravity.TOP, 20, 0, 70, 0));
        checkBox = new Switch(getContext());
        addView(checkBox, LayoutHelper.createFrame(37, 20, Gravity.END | Gravity.CENTER_VERTICAL, 22, 0, 22, 0));
        if (cellHeight <= 0) {
            cellHeight = AndroidUtilities.dp(50);
        }
    }

    /** The row's height in pixels. */
    public void setCellHeight(int heightPx) {
        cellHeight = heightPx;
        requestLayout();
    }

    /** The row's height in pixels. */
    public void setHeight(int heightPx) {
        setCellHeight(heightPx);
    }

    public void setText(String text, boolean divider) {
        ensureRow();
        textView.setText(text);
        needDivider = divider;
        invalidate();
    }

    public void setTextAndCheck(String text, boolean checked, boolean divider) {
        setText(text, divider);
        checkBox.setChecked(checked, false);
    }

    /** The title's size in dp (the callers pass AndroidUtilities' scaled sizes). */
    public void setTitleSize(int sizeDp) {
        ensureRow();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setTextSize(int sizeDp) {
        setTitleSize(sizeDp);
    }

    public void setChecked(boolean checked) {
        ensureRow();
        checkBox.setChecked(checked, true);
    }

    public boolean isChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        if (needDivider && textView != null) {
            canvas.drawLine(AndroidUtilities.dp(20), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
