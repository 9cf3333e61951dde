package org.normebex.ui.components;

import android.text.style.ClickableSpan;

/** A tappable piece of text that stands for a link; the user of the span says what a tap does. */
public abstract class LinkSpan extends ClickableSpan {

    private final String url;

    public LinkSpan(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
