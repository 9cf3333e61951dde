/*
 * Gives each RadioButton child of a RadioGroup a rounded background and a text colour that both
 * switch with its checked state; children of any other type are skipped. Each button gets its own
 * StateListDrawable holding newly built GradientDrawables.
 */
package org.normebex.ui.components;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.normebex.messenger.AndroidUtilities;

/** Colours the buttons of a segmented tab bar (a RadioGroup) by their checked state. */
public class RadioColorHelper {

    public static void applyColors(RadioGroup group, int checkedBackground, int background, int textColor, int checkedTextColor) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (!(child instanceof RadioButton)) {
                continue;
            }
            StateListDrawable drawable = new StateListDrawable();
            // States are matched in the order they were added, so the checked entry must come
            // first; the empty state set matches any state and is the fallback. The ColorStateList
            // below lists its states in the same order for the same reason.
            drawable.addState(new int[]{android.R.attr.state_checked}, rounded(checkedBackground));
            drawable.addState(new int[0], rounded(background));
            child.setBackground(drawable);
            ((RadioButton) child).setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_checked}, new int[0]},
                    new int[]{checkedTextColor, textColor}));
        }
    }

    /**
     * Builds a fresh drawable on each call with 6dp corners, filled with the given colour.
     */
    private static GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AndroidUtilities.dp(6));
        drawable.setColor(color);
        return drawable;
    }
}
