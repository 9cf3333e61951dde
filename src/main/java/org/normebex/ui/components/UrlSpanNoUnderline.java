package org.normebex.ui.components;

import android.text.TextPaint;
import android.text.style.URLSpan;

/** A link drawn in the link colour without an underline; its URL is a web address, @name, #tag or /command. */
public class UrlSpanNoUnderline extends URLSpan {

    public UrlSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
    }
}
