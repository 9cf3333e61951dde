/*
 * Shows a fixed label on the left and a caller-set value on the right, in a row forced to the full
 * offered width and 50dp height. After construction, setValue is the only way to change what the
 * row shows.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The row that tells after how long unused sessions end, with the time chosen on the right. */
public class TtlCell extends FrameLayout {

    /**
     * Only the value view is kept as a field; the label is set once in the constructor and never
     * touched again.
     */
    private final TextView valueTextView;

    public TtlCell(Context context) {
        super(context);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        // The label text comes from the string resource.
        textView.setText(LocaleController.getString("IfInactiveFor", R.string.IfInactiveFor));
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 16, 0, 16, 0));
        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setTextColor(Theme.getColor("windowBackgroundWhiteValueText"));
        valueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP, 16, 0, 16, 0));
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are rewritten to EXACTLY: the width takes whatever size the parent offers, in
        // any mode, and the height is always 50dp (150px at density 3).
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50), MeasureSpec.EXACTLY));
    }

    public void setValue(String value) {
        // Changes only the right-hand text.
        valueTextView.setText(value);
    }
}
