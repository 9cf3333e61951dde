package org.normebex.ui.moment.view;

import android.content.Context;
import android.util.AttributeSet;

import org.normebex.ui.moment.componets.EmojiTextView;

/** A line of text on the moment screens (the album's permission notes). */
public class MomentTextView extends EmojiTextView {

    public MomentTextView(Context context) {
        super(context);
    }

    public MomentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
