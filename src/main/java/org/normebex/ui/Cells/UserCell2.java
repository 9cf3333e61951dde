/*
 * Shows a user in a 58dp row with an optional square check box, a round avatar, the name and a
 * second line. setUser stores the user along with optional name and username overrides, then calls
 * updateStatus, which builds both text lines from those fields and the star flag. setStarFriend
 * only stores its flag, so it shows on the next updateStatus; setSectionDivider shows on the next
 * draw. When the check box is shown, the avatar and texts move right to make room.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.CheckBoxSquare;
import org.normebex.ui.components.LayoutHelper;

/**
 * A pickable user row of the member picker: checkbox, avatar, name and a second line with the
 * username or the online status. Starred friends get a star after the name; a section divider is
 * drawn under the row when asked.
 */
public class UserCell2 extends FrameLayout {

    private final BackupImageView avatarView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView textView;
    private final TextView statusTextView;
    private final CheckBoxSquare checkBox;
    private TLRPC.User user;
    /**
     * The overrides are kept between calls so updateStatus can rebuild the lines; null means the
     * user's own name or status is used.
     */
    private CharSequence currentName;
    private CharSequence currentUsername;
    /**
     * Only updateStatus reads this, so set it before setUser or call updateStatus afterwards.
     */
    private boolean starFriend;
    private boolean sectionDivider;

    public UserCell2(Context context, boolean needCheck) {
        super(context);
        checkBox = new CheckBoxSquare(context, false);
        checkBox.setVisibility(needCheck ? VISIBLE : GONE);
        addView(checkBox, LayoutHelper.createFrame(18, 18, Gravity.LEFT | Gravity.CENTER_VERTICAL, 17, 0, 0, 0));
        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(20));
        // The check box spans 17dp to 35dp, so with it the avatar starts at 48dp; without it, at
        // 17dp.
        addView(avatarView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, needCheck ? 48 : 17, 0, 0, 0));
        // The texts start 12dp after the 40dp avatar: 48 + 40 + 12 = 100 with the check box, 17 +
        // 40 + 12 = 69 without.
        int textLeft = needCheck ? 100 : 69;
        textView = new TextView(context);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, textLeft, 8, 17, 0));
        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        statusTextView.setSingleLine(true);
        statusTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(statusTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, textLeft, 32, 17, 0));
    }

    public TLRPC.User getUser() {
        return user;
    }

    public void setStarFriend(boolean starFriend) {
        this.starFriend = starFriend;
    }

    public void setSectionDivider(boolean sectionDivider) {
        this.sectionDivider = sectionDivider;
        // A ViewGroup skips onDraw while willNotDraw is set, so drawing is switched on only when
        // the line is wanted.
        setWillNotDraw(!sectionDivider);
    }

    /** Shows the user; a given name or username replaces the user's own name or status line. */
    public void setUser(TLRPC.User user, CharSequence name, CharSequence username) {
        this.user = user;
        currentName = name;
        currentUsername = username;
        // A null user blanks both lines and the avatar, so a reused row shows nothing of its
        // previous user.
        if (user == null) {
            textView.setText("");
            statusTextView.setText("");
            avatarView.setImageDrawable(null);
            return;
        }
        avatarDrawable.setInfo(user);
        // When user.photo is null, no photo location is passed and only the avatar drawable is
        // given.
        avatarView.setImage(user.photo != null ? user.photo.photo_small : null, "50_50", avatarDrawable);
        // Fills both text lines from the fields just stored.
        updateStatus(0);
    }

    /** Re-reads the name and the status line of the current user. */
    public void updateStatus(int mask) {
        if (user == null) {
            return;
        }
        CharSequence name = currentName != null ? currentName : UserObject.getUserName(user);
        // A starred friend's name gets a space and a star appended after it.
        textView.setText(starFriend ? name + " \u2605" : name);
        // A given username replaces the status line and is always gray.
        if (currentUsername != null) {
            statusTextView.setText(currentUsername);
            statusTextView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        } else {
            // The user counts as online while the status expiry, in seconds, is later than the
            // current time: an expiry 60 s ahead gives blue text, and one 60 s past gives gray.
            boolean online = user.status != null && user.status.expires > (int) (System.currentTimeMillis() / 1000);
            statusTextView.setText(LocaleController.formatUserStatus(UserConfig.selectedAccount, user));
            statusTextView.setTextColor(Theme.getColor(online ? "windowBackgroundWhiteBlueText" : "windowBackgroundWhiteGrayText"));
        }
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    /** Lets go of the avatar before the row is bound to another user. */
    public void recycle() {
        // Only the avatar image is cleared; the user and the texts stay until the next setUser.
        avatarView.setImageDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sectionDivider) {
            // The line is drawn on the last pixel row from 17dp in, level with the check box's
            // left edge. onMeasure fixes the height at 58dp, so the line falls inside the row, not
            // on an added pixel.
            canvas.drawLine(AndroidUtilities.dp(17), getHeight() - 1, getWidth(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken as given, in EXACTLY mode, and the height is forced to 58dp whatever
        // the parent asks.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY));
    }
}
