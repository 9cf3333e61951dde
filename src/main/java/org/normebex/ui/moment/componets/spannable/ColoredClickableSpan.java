package org.normebex.ui.moment.componets.spannable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Abstract link span, also a View.OnClickListener. The no-argument constructor keeps the default
 * color 0xFF8290AF.
 */
public abstract class ColoredClickableSpan extends ClickableSpan implements View.OnClickListener {
    private int defaultTextColor = 0xFF8290AF;
    private int textColor = defaultTextColor;

    public ColoredClickableSpan() {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Applied after super so the span color replaces the link color, with no underline or
        // shadow.
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }

    public ColoredClickableSpan(int clickableSpanColor) {
        this.textColor = clickableSpanColor;
    }
}
