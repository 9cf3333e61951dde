/*
 * Holds a SpannableStringBuilder and, when applyContentStyle runs, colours its leading part with
 * the theme's black-text colour and displays it.
 */
package org.normebex.ui.moment.componets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;

public class StyledTextView extends TextView {
    private SpannableStringBuilder content;

    public StyledTextView(Context context) {
        super(context);
    }

    public void setContent(SpannableStringBuilder content) {
        this.content = content;
    }

    /**
     * setContent must come first; with no content set, the view is given null text, which shows as
     * empty. In left-to-right layouts the span covers the first 2 characters, so content of length
     * 1 would make setSpan throw. In right-to-left layouts it covers the whole text.
     */
    public void applyContentStyle() {
        if (content != null && content.length() > 0) {
            content.setSpan(
                    new TextAppearanceSpan(null, 0,0,
                            ColorStateList.valueOf(Theme.getColor("moment_blackTextColor")),
                            null),
                    0,
                    LocaleController.isRTL?content.length():2,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        setText(content);
        // Colours the text outside the span with the same theme colour.
        setTextColor(Theme.getColor("moment_blackTextColor"));
    }
}
