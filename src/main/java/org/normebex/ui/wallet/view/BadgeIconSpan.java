/*
 * Text span drawn as a badge: a filled rounded rectangle, the covered text at 11 sp, and an icon
 * on the left. getSize reserves text width plus dp(23), and draw paints exactly that width, so the
 * two must change together. Only the two colours are configurable; the icon and the sizes are
 * fixed.
 */
package org.normebex.ui.wallet.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;


import org.normebex.messenger.AndroidUtilities;

import x260ky.m720gs.a2m0t.wz00h.R;

public class BadgeIconSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;

    public BadgeIconSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end,
                     final float x, final int top, final int y, final int bottom, final Paint paint) {

        // 设置文本大小
        paint.setTextSize(AndroidUtilities.sp(11));
        // 设置背景颜色
        paint.setColor(backgroundColor);
        // Text is measured after the 11 sp size is set, so it agrees with getSize. If the text is
        // 30 px wide and dp(23) is 46 px, the box is 76 px wide and extends dp(0.5) above top and
        // below bottom.
        RectF oval = new RectF(x, top - AndroidUtilities.dp(0.5f), x + (int) paint.measureText(text, start, end) + AndroidUtilities.dp(23), bottom + AndroidUtilities.dp(0.5f));
        //  在canvas上绘制矩形的区域
        canvas.drawRoundRect(oval, AndroidUtilities.dp(4), AndroidUtilities.dp(4), paint);
        // 设置文本的颜色
        paint.setColor(textColor);
        // 将 Spannable中的文字填入画布中
        canvas.drawText(text, start, end, x + AndroidUtilities.dp(19), y, paint);
        // 背景的icon

        Drawable arrowDrawable = com.blankj.utilcode.util.ResourceUtils.getDrawable(R.drawable.icon_customer).mutate();
        // 设置 drawable 的范围
        arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
        // 将 icon填入 画布中
        canvas.drawBitmap(com.blankj.utilcode.util.ImageUtils.drawable2Bitmap(arrowDrawable), x + AndroidUtilities.dp(4), top + (bottom - top - arrowDrawable.getIntrinsicHeight()) / 2f, paint);
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end,
                       final Paint.FontMetricsInt fm) {
        // Measures on a copy so the caller's Paint keeps its text size; fm is left untouched, so
        // line height does not change.
        Paint measurePaint = new Paint(paint);
        measurePaint.setTextSize(AndroidUtilities.sp(11));
        return ((int) measurePaint.measureText(text, start, end) + AndroidUtilities.dp(23));
    }
}
