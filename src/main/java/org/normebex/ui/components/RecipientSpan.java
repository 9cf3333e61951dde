package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;

/**
 * A chip of the member picker for one chosen user or group. Its key is the user's id, or the
 * negated group id for a group. A first tap selects it (drawn in the remove colour), a second
 * removes it; the picker handles the taps.
 */
public class RecipientSpan extends View {

    private final Object object;
    private final int key;
    private final String text;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /** object is a TLRPC.User or a TLRPC.Chat; a non-null name is shown instead of its own. */
    public RecipientSpan(Context context, Object object, CharSequence name) {
        super(context);
        this.object = object;
        String title;
        if (object instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) object;
            key = user.id;
            title = UserObject.getFirstName(user);
        } else if (object instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) object;
            key = -chat.id;
            title = chat.title;
        } else {
            key = 0;
            title = "";
        }
        text = name != null ? name.toString() : (title == null ? "" : title);
        textPaint.setTextSize(AndroidUtilities.dp(14));
        setContentDescription(text);
    }

    public int getKey() {
        return key;
    }

    public Object getObject() {
        return object;
    }

    public void select() {
        setSelected(true);
        invalidate();
    }

    public void deselect() {
        setSelected(false);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = MeasureSpec.getSize(widthMeasureSpec) - AndroidUtilities.dp(32);
        int width = (int) Math.ceil(textPaint.measureText(text)) + AndroidUtilities.dp(24);
        if (max > 0) {
            width = Math.min(width, max);
        }
        setMeasuredDimension(width, AndroidUtilities.dp(32));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        backPaint.setColor(Theme.getColor(isSelected() ? "avatar_backgroundRed" : "groupcreate_spanBackground"));
        canvas.drawRoundRect(rect, AndroidUtilities.dp(16), AndroidUtilities.dp(16), backPaint);
        textPaint.setColor(Theme.getColor(isSelected() ? "windowBackgroundWhite" : "groupcreate_spanText"));
        CharSequence shown = TextUtils.ellipsize(text, textPaint, getMeasuredWidth() - AndroidUtilities.dp(24), TextUtils.TruncateAt.END);
        float y = getMeasuredHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(shown, 0, shown.length(), AndroidUtilities.dp(12), y, textPaint);
    }
}
