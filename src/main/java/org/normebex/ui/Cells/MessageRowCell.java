/*
 * Draws one chat row that is not a bubble, 36dp tall, as the message text in white 13dp type
 * centred on a translucent black rounded pill. setMessageObject stores the message and its text,
 * using an empty text when the message has none. onDraw fits, measures and paints that text on
 * each frame.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.MessageObject;
import org.normebex.tgnet.TLRPC;

/**
 * A row of the chat that is not a bubble: a date or a service line, centred on a dark pill.
 */
public class MessageRowCell extends BaseCell {

    public interface Delegate {
        void didClickImage(MessageRowCell cell);

        void didLongPress(MessageRowCell cell, float x, float y);

        void didPressBotButton(MessageObject messageObject, TLRPC.KeyboardButton button);

        void needOpenUserProfile(int uid);

        void didPressReplyMessage(MessageRowCell cell, int position);
    }

    private final int currentAccount;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Delegate delegate;
    private MessageObject messageObject;
    private CharSequence text = "";

    public MessageRowCell(int account, Context context) {
        super(context);
        currentAccount = account;
        textPaint.setTextSize(AndroidUtilities.dp(13));
        textPaint.setColor(0xffffffff);
        backgroundPaint.setColor(0x66000000);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setMessageObject(MessageObject messageObject) {
        this.messageObject = messageObject;
        text = messageObject.messageText == null ? "" : messageObject.messageText;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(36));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (messageObject == null) {
            return;
        }
        int padding = AndroidUtilities.dp(10);
        // The text is cut with an ellipsis to fit the width less four paddings, which leaves a
        // 10dp gap beside each end of the pill. The width is kept at least 1.
        CharSequence shown = TextUtils.ellipsize(text, textPaint, Math.max(getMeasuredWidth() - padding * 4, 1), TextUtils.TruncateAt.END);
        float width = textPaint.measureText(shown, 0, shown.length());
        // Centres the text, and the pill reaches one padding past it on each side. For a 1080px
        // cell with 300px of text at density 3, left is 390 and the pill spans 360 to 720.
        float left = (getMeasuredWidth() - width) / 2;
        rect.set(left - padding, AndroidUtilities.dp(6), left + width + padding, AndroidUtilities.dp(30));
        // The corner radius is half of the 24dp height, which rounds the ends fully.
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The baseline is set so the span from ascent to descent is centred on the pill's middle.
        canvas.drawText(shown, 0, shown.length(), left, rect.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
    }
}
