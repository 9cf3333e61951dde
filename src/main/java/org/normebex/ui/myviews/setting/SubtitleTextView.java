package org.normebex.ui.myviews.setting;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/** The one-line subtitle of a settings row; a long text ends in an ellipsis. */
public class SubtitleTextView extends TextView {

    public SubtitleTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
