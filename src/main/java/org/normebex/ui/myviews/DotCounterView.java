/*
 * A small rounded badge that shows a count or short text on a filled pill or circle, or a plain
 * dot when its text is empty. Every setter stores the new text, colour or size and then calls
 * requestLayout and invalidate, so onMeasure sizes the badge from the text paint and onDraw paints
 * it. A null text measures as 0 by 0 and draws nothing, which is how the badge is cleared.
 */
package org.normebex.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import org.normebex.messenger.AndroidUtilities;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.ui.ActionBar.Theme;

public class DotCounterView extends View {
    public boolean hidden = false;
    private String text = null;
    /**
     * Fill for the badge shape; the colour methods change only this paint.
     */
    private Paint backgroundPaint;
    private TextPaint textPaint;
    /**
     * Set by onMeasure and not read anywhere else in this class.
     */
    private int textWidth;


    public DotCounterView(Context context) {
        super(context);
        initPaints();
    }

    public DotCounterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DotCounterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DotCounterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * Builds both paints from the theme colours, with 9dp text on the badge colour.
     */
    private void extracted() {
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Theme.getColor("chats_unreadCounter"));
        textPaint = new TextPaint();
        textPaint.setTextSize(AndroidUtilities.dp(9));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Theme.getColor("chats_unreadCounterText"));
    }

    public void clearText() {
        setText(null);
    }

    public int getCounterColor() {
        return backgroundPaint.getColor();
    }

    /**
     * In the layout editor this returns early, so the paints are not created and no layout params
     * are set.
     */
    private void initPaints() {
        if (isInEditMode()) {
            return;
        }
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        extracted();


    }

    public boolean hasNoText() {
        return text == null;
    }

    public void useBlueColor() {
        backgroundPaint.setColor(Theme.getColor("key_chats_unreadCounterBlue"));
        invalidate();
    }

    /**
     * Uses the same colour resource as setAlertColor.
     */
    public void setRedColor() {
        backgroundPaint.setColor(this.getResources().getColor(R.color.coloreFF3E3E));

        invalidate();
    }

    public void setAlertColor() {
        backgroundPaint.setColor(this.getResources().getColor(R.color.coloreFF3E3E));
        invalidate();
    }

    public void setCount(int c) {
        // Zero or negative gives null, which hides the badge; 5 gives "5"; 150 gives "99+".
        setText(c <= 0 ? null : c < 100 ? String.valueOf(c) : "99+");
    }

    public void zeroTextSize() {
        setTextSize(0);
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        requestLayout();
        invalidate();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void resetSize() {
        // Sets a dp(3) text size with empty text, which gives a small filled dot with no label.
        setSizeAndEmptyText(AndroidUtilities.dp(3));
    }

    public void setSizeAndEmptyText(int size) {
        setTextSize(size);
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) {
            return;
        }

        // Using half the height as the corner radius gives round ends, so a square measure becomes
        // a circle.
        canvas.drawRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), getMeasuredHeight() / 2, getMeasuredHeight() / 2, backgroundPaint);

        //Draw the number in the center of the rect

        if (!TextUtils.isEmpty(text)) {
            // Shifts the canvas down by half the spare height so that the text line sits in the
            // middle vertically. The StaticLayout, as wide as the view and centred, does the
            // horizontal centring.
            canvas.translate(0, (getMeasuredHeight() - (int) (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent)) / 2);
            StaticLayout textLayout = new StaticLayout(String.valueOf(text), textPaint, getMeasuredWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            textLayout.draw(canvas);
            canvas.save();
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (text == null) {
            setMeasuredDimension(0, 0);
        } else {
            // Empty text measures 0 wide, so it takes the square branch below.
            textWidth = (int) textPaint.measureText(text);
            int textHeight = (int) (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
            // Padding is half the text size, added to both sides of the measure.
            int offset = (int) (textPaint.getTextSize() * 0.5);
            // Narrow text gets a square so that the badge is a circle. For example, with a 20px
            // text size (offset 10) and a 23px line height, a text 11px wide gives 33x33, while
            // "99+" at 30px wide gives 40x33.
            if (textWidth < textHeight) {
                setMeasuredDimension(textHeight + offset, textHeight + offset);
            } else {
                setMeasuredDimension(textWidth + offset, textHeight + offset);
            }
        }
    }

    /** Shows the badge at the given text size. */
    public void show(int size) {
        hidden = false;
        setTextSize(size);
        setVisibility(VISIBLE);
    }

    public void hide() {
        hidden = true;
        setVisibility(GONE);
    }

    /**
     * Recolours only the badge fill; the view's own background is left unchanged.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }
}
