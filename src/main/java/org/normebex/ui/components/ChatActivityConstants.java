package org.normebex.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The round play/pause button a voice player draws on its parent view: a filled circle in the
 * button's rect with the icon centred on it.
 */
public class ChatActivityConstants {

    public static final int STYLE_DEFAULT = 0;
    /** A voice message cell's state while its voice-to-text parts are laid out. */
    public static final int VOICE_TO_TEXT = 1;

    private final View parent;
    private final RectF rect = new RectF();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable icon;
    private int style = STYLE_DEFAULT;

    public ChatActivityConstants(View parent) {
        this.parent = parent;
        circlePaint.setColor(0xff343452);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /** Shows icon; the other two flags (animated, force) only matter to animated buttons. */
    public void setIcon(Drawable icon, boolean animated, boolean force) {
        this.icon = icon;
        parent.invalidate();
    }

    public void setProgressRect(int left, int top, int right, int bottom) {
        rect.set(left, top, right, bottom);
    }

    public void draw(Canvas canvas) {
        float radius = Math.min(rect.width(), rect.height()) / 2f;
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, circlePaint);
        if (icon != null) {
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) radius;
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) radius;
            int x = (int) (rect.centerX() - w / 2f);
            int y = (int) (rect.centerY() - h / 2f);
            icon.setBounds(x, y, x + w, y + h);
            icon.draw(canvas);
        }
    }
}
