/*
 * A single-line text row followed by two optional icons: trailingIcon sits right after the text,
 * and iconView sits at the far end. Each setText… method replaces the text and icons and sets the
 * divider flag. That flag adds one pixel to the height in onMeasure, and through setWillNotDraw it
 * lets drawing be skipped when there is no line. The row height is minHeight, or 40dp when
 * minHeight is not positive.
 */
package org.normebex.ui.Cells;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.components.LayoutHelper;

public class TextIconCell extends LinearLayout {

    private TextView textView;
    private ImageView iconView;
    private ImageView trailingIcon;
    private boolean divider;
    private int minHeight;

    public TextIconCell(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);

        textView = new TextView(context);
        textView.setTextColor(org.normebex.ui.ActionBar.Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 gives the text all the space left after the icons, so long text
        // ellipsizes instead of pushing the icons out.
        addView(textView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 20, 0, 0, 0));

        trailingIcon = new ImageView(context);
        trailingIcon.setScaleType(ImageView.ScaleType.CENTER);
        trailingIcon.setVisibility(INVISIBLE);
        addView(trailingIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 12, 0));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // Starts INVISIBLE, so it still counts in the layout along with its 12dp end margin; only
        // goneIcon takes it out.
        iconView.setVisibility(INVISIBLE);
        addView(iconView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 12, 0));
    }

    /**
     * resId 0 means no icon: the view becomes INVISIBLE but keeps its last image.
     */
    private void setIcon(int resId){
        if(resId != 0){
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(resId);
        }else
            iconView.setVisibility(INVISIBLE);
    }

    private void setTrailingIcon(int resId){
        if(resId != 0) {
            trailingIcon.setVisibility(VISIBLE);
            trailingIcon.setImageResource(resId);
        }else
            trailingIcon.setVisibility(INVISIBLE);
    }

    public TextView getTextView(){
        return textView;
    }

    public void goneIcon(){
        iconView.setVisibility(GONE);
    }

    public void hideIcon(){
        iconView.setVisibility(INVISIBLE);
    }

    /**
     * With a list, alpha animators are appended for the caller to start, and alpha is not changed
     * yet; without one, alpha is set at once. Disabled means 0.5 and enabled means 1.0. The end
     * icon is faded only while visible, and trailingIcon is never faded.
     */
    public void setEnabledAnimated(boolean enabled, ArrayList<Animator> animators){
        setEnabled(enabled);
        if(animators != null){
            animators.add(ObjectAnimator.ofFloat(textView, "alpha", enabled ? 1.0f : 0.5f));
            if(iconView.getVisibility() == VISIBLE)
                animators.add(ObjectAnimator.ofFloat(iconView, "alpha", !enabled ? 0.5f : 1.0f));
        }else {
            textView.setAlpha(enabled ? 1.0f : 0.5f);
            if(iconView.getVisibility() == VISIBLE)
                iconView.setAlpha(!enabled ? 0.5f : 1.0f);
        }
    }

    /**
     * h is in pixels and is added to the divider pixel in onMeasure; 0 or less falls back to the
     * 40dp default.
     */
    public void setMinHeight(int h){
        minHeight = h;
        requestLayout();
    }

    public void setTextDivider(String text, boolean divider){
        hideIcon();
        setTrailingIcon(0);
        textView.setText(text);
        iconView.setVisibility(INVISIBLE);

        this.divider = divider;
        // setWillNotDraw(false) is what lets onDraw run to paint the divider; without a divider,
        // drawing can be skipped.
        setWillNotDraw(!divider);
    }

    public void setTextIcon(String text, int icon, boolean divider){
        hideIcon();
        setTrailingIcon(0);
        textView.setText(text);
        setIcon(icon);

        this.divider = divider;
        setWillNotDraw(!divider);
    }

    public void setTextOnly(String text, String empty, boolean divider){
        hideIcon();
        setTrailingIcon(0);
        textView.setText(text);

        this.divider = divider;
        setWillNotDraw(!divider);
        requestLayout();
    }

    public void setTextColor(int color){
        textView.setTextColor(color);
    }

    /**
     * Unlike setTextAndIcons, this hides the end icon first and then requests layout; 0 for either
     * icon leaves that icon INVISIBLE.
     */
    public void setTextIcons(String text, int trailingIcon, int leadingIcon, boolean divider){
        hideIcon();
        textView.setText(text);
        setIcon(leadingIcon);
        setTrailingIcon(trailingIcon);
        this.divider = divider;
        setWillNotDraw(!divider);

        requestLayout();
    }

    public void setTextSize(int dp){
        if(textView != null)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public void setIconColor(int color){
        iconView.setColorFilter(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(divider){
            // linePaint is a static Theme field, so its color and width are set right before each
            // use.
            org.normebex.ui.ActionBar.Theme.linePaint.setColor(org.normebex.ui.ActionBar.Theme.getColor("key_global_divider"));
            org.normebex.ui.ActionBar.Theme.linePaint.setStrokeWidth(AndroidUtilities.dp(1));

            int padding = getPaddingLeft();
            // Drawn at y = getHeight() - 1, on the extra pixel onMeasure adds for the divider. It
            // starts 20dp in, matching the text's start margin.
            canvas.drawLine(padding + AndroidUtilities.dp(20), getHeight() - 1, getWidth()-getPaddingRight(), getHeight() - 1,
                    org.normebex.ui.ActionBar.Theme.linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children against the incoming specs first, and then the height is
        // overridden; for example, minHeight 0 with a divider gives dp(40) + 1 pixels.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Custom height or 40dp by default, plus one pixel for the divider line
        setMeasuredDimension(width, (minHeight <= 0 ? AndroidUtilities.dp(40) : minHeight) + (divider ? 1 : 0));
    }

    /** The text, the icon right after it and the end icon (an arrow). */
    public void setTextAndIcons(String text, int trailingIconRes, int icon, boolean divider) {
        textView.setText(text);
        setTrailingIcon(trailingIconRes);
        setIcon(icon);

        this.divider = divider;
        setWillNotDraw(!divider);
    }
}
