/*
 * Shows one uppercased letter centred in a cell that starts 54 dp wide and 64 dp tall, drawn in a
 * medium typeface with a grey theme colour; setHeight and setLetter adjust it after construction.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

public class LetterCell extends FrameLayout {

    private TextView letterView;

    public LetterCell(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(54),AndroidUtilities.dp(64)));
        letterView = new TextView(getContext());
        letterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
        letterView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        letterView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText4"));
        letterView.setGravity(Gravity.CENTER);
        addView(letterView, LayoutHelper.createFrameSize(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    /**
     * Replaces the layout params; height is used as raw pixels, not converted from dp, while the
     * width stays 54 dp.
     */
    public void setHeight(int height){
        setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(54),height));
    }

    public void setLetter(String text){
        // Uppercases with the default locale; a null text throws before anything is shown.
        letterView.setText(text.toUpperCase());
    }
}
