package org.normebex.ui.moment.view;

import android.content.Context;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;

/**
 * A count of the moment screens: a new number slides in, from above when the count went down and
 * from below when it went up.
 */
public class NumberTextView extends TextView {

    public NumberTextView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public void setNumber(String number, boolean animated, boolean down) {
        if (number.contentEquals(getText())) {
            return;
        }
        setText(number);
        if (animated) {
            setTranslationY(AndroidUtilities.dp(down ? -8 : 8));
            setAlpha(0f);
            animate().translationY(0).alpha(1f).setDuration(150).start();
        }
    }
}
