/*
 * Shows a single centred, grey, medium-weight label in a 54dp-wide cell, such as an index letter
 * above a group of list entries.
 */
package org.normebex.ui.moment.cells;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.components.LayoutHelper;

public class LetterHeaderCell extends FrameLayout {

    private TextView letterView;

    public LetterHeaderCell(Context context) {
        super(context);
        // The cell sets its own layout params at 54x40dp; params given when a parent adds it
        // replace these.
        setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(54), AndroidUtilities.dp(40)));
        letterView = new TextView(getContext());
        letterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        letterView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        letterView.setTextColor(0xff808080);
        letterView.setGravity(Gravity.CENTER);
        addView(letterView, LayoutHelper.createFrameSize(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    public void setHeight(int height) {
        // The width is converted from dp, but the height is used as given, in pixels.
        setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(54), height));
    }

    public void setLetterText(SpannableStringBuilder text) {
        letterView.setText(text);
    }

    public void setLetter(String text) {
        // The text is upper-cased with the default locale, so "a" shows as "A".
        letterView.setText(text.toUpperCase());
    }

}
