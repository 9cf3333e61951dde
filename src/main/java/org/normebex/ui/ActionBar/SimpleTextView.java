/*
 * A single-line TextView that cuts long text with an ellipsis at the end and shows up to one
 * compound drawable on each side. Every drawable setter stores its drawable and then calls
 * refresh, which works out the right-hand slot again and applies both slots together, so the
 * setters can be called in any order. Of the three right-side candidates, only one is ever shown.
 */
package org.normebex.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/** A one-line text view with an optional drawable on each side, sized in dp. */
public class SimpleTextView extends TextView {

    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private Drawable premiumDrawable;
    private Drawable verifiedDrawable;

    public SimpleTextView(Context context) {
        this(context, null);
    }

    public SimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setIncludeFontPadding(false);
    }

    /** The size in dp. */
    public void setTextSize(int size) {
        // Uses the dip unit, so 16 gives 16dp on every screen, whatever the user's font scale;
        // TextView's own float setTextSize(float) reads its value as sp instead.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public int getTextHeight() {
        return getLineHeight();
    }

    public int getTextWidth() {
        CharSequence text = getText();
        // Measures the whole text with the current paint and rounds up, so a 10.2px run reports
        // 11; compound drawables and padding are not counted.
        return text == null ? 0 : (int) Math.ceil(getPaint().measureText(text, 0, text.length()));
    }

    public void setLeftDrawable(int resId) {
        // Resource id 0 clears the slot instead of loading anything.
        setLeftDrawable(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    public void setLeftDrawable(Drawable drawable) {
        leftDrawable = drawable;
        refresh();
    }

    public void setRightDrawable(int resId) {
        setRightDrawable(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    public void setRightDrawable(Drawable drawable) {
        rightDrawable = drawable;
        refresh();
    }

    public Drawable getRightDrawable() {
        return rightDrawable;
    }

    /** A premium mark after the text, before the right drawable. */
    public void setPremiumDrawable(Drawable drawable) {
        premiumDrawable = drawable;
        refresh();
    }

    public void setVerifiedDrawable(Drawable drawable) {
        verifiedDrawable = drawable;
        refresh();
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        setShadowLayer(radius, dx, dy, color);
    }

    /** Lays the text and its drawables out again. */
    public void refresh() {
        // The right slot takes the first non-null of rightDrawable, verifiedDrawable and
        // premiumDrawable, so with verified and premium both set and no right drawable, only the
        // verified one shows.
        Drawable right = rightDrawable != null ? rightDrawable : verifiedDrawable != null ? verifiedDrawable : premiumDrawable;
        // The intrinsic-bounds variant sizes each drawable itself, so callers need not call
        // setBounds; passing null for top and bottom clears those slots.
        setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, right, null);
        requestLayout();
        invalidate();
    }
}
