/*
 * Shows one theme's localised name in a single-line row fixed at 56dp. setTheme sets the name and
 * whether a divider is drawn, and the divider adds one pixel to the height.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/** A theme choice in the chat settings: its name, with a divider under it unless it ends the group. */
public class ThemeCell extends FrameLayout {

    private final TextView textView;
    /**
     * False until setTheme is called; a ViewGroup doesn't draw itself by default, so onDraw runs
     * only after setTheme turns drawing on.
     */
    private boolean needDivider;

    public ThemeCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setSingleLine(true);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 21, 0, 21, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored: the row is 56dp plus the divider's pixel row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /** Shows the theme's name (a string key); the divider is drawn when divider is set. */
    public void setTheme(Theme.ThemeInfo theme, boolean divider) {
        // The theme's name serves as the key for the localised text.
        textView.setText(LocaleController.getStringByKey(theme.getName(), 0));
        needDivider = divider;
        setWillNotDraw(!divider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Starts 21dp in, matching the text's left margin, on the last pixel row.
            canvas.drawLine(AndroidUtilities.dp(21), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
