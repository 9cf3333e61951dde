/*
 * Builds a centered horizontal row holding an 18 by 18 box and a single-line label, where the box
 * stacks a square checkbox over a radio-style checkbox in the same frame. setStyle picks which of
 * the two is visible. setChecked writes the same state to both, so switching style keeps the mark,
 * while isChecked reads only the square checkbox.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.CheckBoxSquare;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.RadioCheckBox;

public class CheckBoxCell2 extends FrameLayout {

    private CheckBoxSquare checkBox;
    private TextView textView;
    private RadioCheckBox radioCheck;

    public CheckBoxCell2(Context context) {
        super(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(linearLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        FrameLayout frameLayout = new FrameLayout(context);
        // The box sits left of the label with a 17 gap on its right. Both check views fill it, so
        // only one should be visible at a time.
        linearLayout.addView(frameLayout, LayoutHelper.createLinear(18, 18, Gravity.CENTER_VERTICAL, 0, 0, 17, 0));

        checkBox = new CheckBoxSquare(context);
        frameLayout.addView(checkBox, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        radioCheck = new RadioCheckBox(context);
        // Starts hidden so a new cell shows the square checkbox, which matches style 0.
        radioCheck.setVisibility(GONE);
        frameLayout.addView(radioCheck, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        textView = new TextView(context);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The weight lets the label take the width left over after the box. With single line and
        // END ellipsize, a long label is cut with an ellipsis instead of wrapping.
        linearLayout.addView(textView, LayoutHelper.createLinearWeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public CheckBoxSquare getCheckBox() {
        return checkBox;
    }

    public TextView getTextView() {
        return textView;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * 0 shows the square checkbox and 1 the radio one. Any other value leaves both visibilities as
     * they were.
     */
    public void setStyle(int select_model) {
        switch (select_model) {
            case 0:
                radioCheck.setVisibility(GONE);
                checkBox.setVisibility(VISIBLE);
                break;
            case 1:
                checkBox.setVisibility(GONE);
                radioCheck.setVisibility(VISIBLE);
                break;
        }
    }

    public void setChecked(boolean value, boolean animated) {
        checkBox.setChecked(value, animated);
        // Both views get the value even when hidden, so a later setStyle shows the current state.
        // The radio view is set without the animated flag.
        radioCheck.setChecked(value);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int black) {
        textView.setTextColor(black);
    }

    public void setTextSize(float textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  textSize);
    }
}
