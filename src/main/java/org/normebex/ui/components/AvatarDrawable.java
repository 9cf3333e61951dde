package org.normebex.ui.components;

import org.normebex.ui.ActionBar.Theme;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.tgnet.TLRPC;

import java.util.Locale;

/** A user's or chat's placeholder avatar: the initials on a circle whose colour follows the id. */
public class AvatarDrawable extends Drawable {

    private static final int[] COLORS = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";
    private int color = COLORS[0];
    private int avatarType;
    private boolean small;
    private int radius = -1;

    public AvatarDrawable() {
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(AndroidUtilities.dp(18));
    }

    public AvatarDrawable(TLRPC.User user, boolean profile) {
        this();
        setInfo(user);
    }

    public AvatarDrawable(TLRPC.User user, boolean profile, boolean smallStyle) {
        this(user, profile);
        small = smallStyle;
    }

    public AvatarDrawable(TLRPC.Chat chat, boolean profile) {
        this();
        setInfo(chat);
    }

    public static int getColorForId(long id) {
        return COLORS[(int) (Math.abs(id) % COLORS.length)];
    }

    public static int getDefaultColor(int id) {
        return getColorForId(id);
    }

    public static int getProfileColor(int id) {
        return getColorForId(id);
    }

    /** Corner radius in pixels; 0 draws a square, the default a circle. */
    public void setRadius(int value) {
        radius = value;
        invalidateSelf();
    }

    public void setInfo(TLRPC.User user) {
        if (user != null) {
            setInfo(user.id, user.first_name, user.last_name, false);
        }
    }

    public void setInfo(TLRPC.Chat chat) {
        if (chat != null) {
            setInfo(chat.id, chat.title, null, false);
        }
    }

    /** The first letter of each name, or of the first two words of firstName without a lastName. */
    public void setInfo(long id, String firstName, String lastName, boolean custom) {
        color = getColorForId(id);
        StringBuilder text = new StringBuilder();
        firstName = firstName != null ? firstName.trim() : null;
        lastName = lastName != null ? lastName.trim() : null;
        if (!TextUtils.isEmpty(firstName)) {
            text.appendCodePoint(firstName.trim().codePointAt(0));
        }
        if (!TextUtils.isEmpty(lastName)) {
            text.appendCodePoint(lastName.trim().codePointAt(0));
        } else if (!TextUtils.isEmpty(firstName)) {
            String[] words = firstName.trim().split("\\s+");
            if (words.length > 1 && !words[1].isEmpty()) {
                text.appendCodePoint(words[1].codePointAt(0));
            }
        }
        initials = text.toString().toUpperCase(Locale.getDefault());
        invalidateSelf();
    }

    public void setColor(int value) {
        color = value;
        invalidateSelf();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    /** Forgets the shown user or chat: no initials, the default colour, type 0. */
    public void clear() {
        initials = "";
        color = getColorForId(0);
        avatarType = 0;
        invalidateSelf();
    }

    /** 2 paints the archive's row in the archive colour; 0 keeps the colour of the shown user or chat. */
    public void setAvatarStyle(int style) {
        if (style == 2) {
            color = Theme.getColor("key_day8e9eb0_night5b6573");
        }
        invalidateSelf();
    }

    /** 0 shows the initials; other types show the colour alone. */
    public void setAvatarType(int type) {
        avatarType = type;
        invalidateSelf();
    }

    public void setSmall(boolean value) {
        small = value;
    }

    public String getInitials() {
        return initials;
    }

    public int getColor() {
        return color;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        backgroundPaint.setColor(color);
        if (radius < 0) {
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 2, backgroundPaint);
        } else {
            canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, radius, radius, backgroundPaint);
        }
        if (avatarType == 0 && !initials.isEmpty()) {
            float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(initials, bounds.centerX(), y, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    // ---- the colours of a profile's header, drawn in the colour of its user or chat ----

    public static int getProfileBackColor(int id) {
        return getColorForId(id);
    }

    public static int getProfileBackColorForId(int id) {
        return getProfileBackColor(id);
    }

    public static int getProfileColorForId(int id) {
        return getProfileColor(id);
    }

    /** The text over a profile's header. */
    public static int getProfileTextColor(int id) {
        return 0xffffffff;
    }

    /** The subtitle under a profile's name: the text colour, partly see-through. */
    public static int getSubtitleColor(int id) {
        return 0xb3ffffff;
    }

    /** A darker shade of the id's colour, for what sits on the header. */
    public static int getSecondaryColor(int id) {
        return androidx.core.graphics.ColorUtils.blendARGB(getColorForId(id), 0xff000000, 0.2f);
    }

    /** A profile's big avatar draws its initials larger. */
    public void setProfileStyle(boolean profile) {
        textPaint.setTextSize(AndroidUtilities.dp(profile ? 36 : 18));
        invalidateSelf();
    }

    /** true draws a circle, false a square. */
    public void setRounded(boolean rounded) {
        radius = rounded ? -1 : 0;
        invalidateSelf();
    }
}
