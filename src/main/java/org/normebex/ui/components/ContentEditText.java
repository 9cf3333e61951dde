package org.normebex.ui.components;

import android.content.Context;

/** The text field of a moment being written: a multi-line field with a tinted cursor. */
public class ContentEditText extends EditTextBoldCursor {

    public ContentEditText(Context context) {
        super(context);
    }
}
