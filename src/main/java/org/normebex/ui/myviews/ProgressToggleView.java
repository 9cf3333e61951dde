/*
 * Switches between two faces stacked in one frame: a centered label on a rounded background that
 * shows active or inactive colors and text, and a thin pill-shaped progress bar. Mode 0 shows the
 * label and hides the bar. switchMode changes the mode, optionally with a crossfade, and
 * setProgress redraws the bar. Colors stay 0 until their setters run, and stored text and text
 * colors reach the label only through setActive.
 */
package org.normebex.ui.myviews;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.components.LayoutHelper;

public class ProgressToggleView extends FrameLayout {

    private int mode = 0;
    private boolean active;
    private CharSequence activeText;
    private CharSequence inactiveText;
    private int activeBgColor;
    private int inactiveBgColor;
    private int activeTextColor;
    private int inactiveTextColor;
    private int progressColor;
    private int progressBgColor;

    private GradientDrawable background;

    /**
     * Fraction of the bar that is filled, kept within 0 to 1 by setProgress.
     */
    private float progress = 0.0F;

    private Paint paint = new Paint();

    private TextView textView;
    private View progressView;

    private AnimatorSet animatorSet;

    public ProgressToggleView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        background = new GradientDrawable();
        // activeBgColor is still 0 here, so the background starts transparent until
        // setBackgroundColors or setActive runs.
        background.setColor(activeBgColor);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(background);
        textView.setAlpha(1.0F);

        addView(textView, LayoutHelper.createFrameGravity(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));

        progressView = new View(context){
            @Override
            protected void onDraw(Canvas canvas) {
                // track first, then the filled part scaled by the current progress
                paint.setColor(progressBgColor);
                // A radius of half the height makes both ends fully round: a 6 dp bar gets a 3 dp
                // radius.
                canvas.drawRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), getMeasuredHeight() / 2, getMeasuredHeight() / 2, paint);
                paint.setColor(progressColor);
                // Fill width is width times progress, so 0.25 on a 200 px bar fills 50 px.
                canvas.drawRoundRect(new RectF(0, 0, getMeasuredWidth() * progress, getMeasuredHeight()), getMeasuredHeight() / 2, getMeasuredHeight() / 2, paint);
            }
        };
        progressView.setAlpha(0.0F);

        // onMeasure measures this child again, so its final height comes from there rather than
        // from WRAP_CONTENT.
        addView(progressView, LayoutHelper.createFrameGravity(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        animatorSet = new AnimatorSet();
    }

    private void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Applies the stored colors and text for the chosen state, so setTexts and setTextColors must
     * run before this for their values to show.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            background.setColor(activeBgColor);
            textView.setTextColor(activeTextColor);
            textView.setText(activeText);
        } else {
            background.setColor(inactiveBgColor);
            textView.setTextColor(inactiveTextColor);
            textView.setText(inactiveText);
        }
    }

    /**
     * Unlike the text setters, this applies the matching color at once.
     */
    public void setBackgroundColors(int activeBGColor, int unActiveBGColor) {
        this.activeBgColor = activeBGColor;
        this.inactiveBgColor = unActiveBGColor;
        if (active)
            background.setColor(activeBGColor);
        else
            background.setColor(unActiveBGColor);
    }

    public void setProgressBgColor(int progressBGColor) {
        this.progressBgColor = progressBGColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setTexts(CharSequence text1, CharSequence text2) {
        this.activeText = text1;
        this.inactiveText = text2;
    }

    public void setTextColors(int activeTextColor, int unActiveTextColor) {
        this.activeTextColor = activeTextColor;
        this.inactiveTextColor = unActiveTextColor;
    }

    /**
     * Returns early on the same mode, and cancels a running crossfade so two sets never animate
     * the same alphas.
     */
    public void switchMode(int mode, boolean animate) {
        if (this.mode == mode)
            return;

        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        if (animate) {
            this.mode = mode;
            animatorSet = new AnimatorSet();
            // Any mode other than 0 counts as the bar face: moving to mode 0 fades the text in
            // over 200 ms while the bar fades out over 100 ms, and moving away does the reverse.
            animatorSet.playTogether(ObjectAnimator.ofFloat(textView, "alpha", mode == 0 ? 0 : 1, mode == 0 ? 1 : 0).setDuration(200),
                    ObjectAnimator.ofFloat(progressView, "alpha", mode == 0 ? 1 : 0, mode == 0 ? 0 : 1).setDuration(100));
            animatorSet.start();
        } else {
            textView.setAlpha(mode == 0 ? 1.0F : 0.0F);
            progressView.setAlpha(mode == 0 ? 0.0F : 1.0F);
            this.mode = mode;
        }

    }

    /**
     * Clamps first, so 1.3 becomes 1 and -0.2 becomes 0; the bar redraws only when the clamped
     * value changes.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }

        if (this.progress != progress) {
            this.progress = progress;
            progressView.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // A frame taller than 6 dp gets a bar exactly 6 dp high, centered by its gravity; a
        // shorter frame measures the bar at most 0 high.
        if (height > AndroidUtilities.dp(6)) {
            progressView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(6), MeasureSpec.EXACTLY));
        } else {
            progressView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST));
        }
        // Half the label's measured height as the radius turns the background into a pill, and it
        // is recomputed on every measure.
        background.setCornerRadius(textView.getMeasuredHeight() / 2);
    }
}
