/*
 * Lays out a check-box row as three children of a frame: an 18dp square box at the start, the text
 * filling the row with 30dp kept clear for the box, and a single-line value at the opposite end.
 * The start side follows LocaleController.isRTL, and inDialog picks the dialog colour keys instead
 * of the window ones. setText fills all three at once and records whether onDraw draws a bottom
 * divider.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.CheckBoxSquare;
import org.normebex.ui.components.LayoutHelper;

/** A row with a square check box, its text and an optional value at the end; in a dialog it takes the dialog's colours. */
public class CheckBoxCell extends FrameLayout {

    private final CheckBoxSquare checkBox;
    private final TextView textView;
    private final TextView valueTextView;
    private boolean needDivider;

    public CheckBoxCell(Context context, boolean inDialog) {
        super(context);
        checkBox = new CheckBoxSquare(context, inDialog);
        addView(checkBox, LayoutHelper.createFrame(18, 18f, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 0, 0, 0, 0));

        textView = new TextView(context);
        textView.setTextColor(Theme.getColor(inDialog ? "dialogTextBlack" : "windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The 30dp margin on the box's side keeps the text clear of the check box; in
        // right-to-left layouts it moves to the right margin.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL,
                LocaleController.isRTL ? 0 : 30, 0, LocaleController.isRTL ? 30 : 0, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(Theme.getColor(inDialog ? "dialogTextBlue" : "windowBackgroundWhiteValueText"));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setSingleLine(true);
        // The value sits on the side opposite the box: the right in left-to-right layouts, the
        // left in right-to-left ones.
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
        // FrameLayout skips onDraw by default; this turns it back on so the divider gets drawn.
        setWillNotDraw(false);
    }

    public void setText(CharSequence text, String value, boolean checked, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        // Set without animation here; setChecked allows animating later changes.
        checkBox.setChecked(checked, false);
        needDivider = divider;
        invalidate();
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider && Theme.dividerPaint != null) {
            // The divider runs along the last pixel row, from 30dp past the left padding to the
            // right padding, and is skipped while Theme.dividerPaint is null.
            canvas.drawLine(AndroidUtilities.dp(30) + getPaddingLeft(), getMeasuredHeight() - 1, getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
