/*
 * Builds a member-list row whose layout is fixed when it is constructed. The avatar and icon sit
 * in the same 40dp slot, and code keeps only one of them visible. actionRow chooses between a
 * single vertically centred line and a name line above a status line. setData or setTextAndIcon
 * fills the row and sets needDivider. onMeasure reads needDivider to add one pixel of height, and
 * onDraw to draw the line there. setRole shows or hides the badge at the row's end, and recycle
 * drops the avatar image.
 */
package org.normebex.ui.chat.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.RecyclableCell;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

/**
 * A row of a group's member list: avatar, name, a status line and the creator/admin badge; as an
 * action row (actionRow) it shows an icon and a text instead, such as "Add member".
 */
public class MemberItemView extends FrameLayout implements RecyclableCell {

    private final BackupImageView avatarView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final ImageView iconView;
    private final ImageView badgeView;
    private final TextView nameView;
    private final TextView statusView;
    /**
     * Fixed when the row is built, so setRole can't show a badge on a row made without it.
     */
    private final boolean showRole;
    /**
     * Written by setData and setTextAndIcon, read by onMeasure for the height and by onDraw for
     * the line.
     */
    private boolean needDivider;

    public MemberItemView(Context context, int padding, int checkBoxType, boolean showRole, boolean actionRow) {
        super(context);
        this.showRole = showRole;
        // FrameLayout skips onDraw by default; without this line the divider would never be drawn.
        setWillNotDraw(false);
        // padding is added to a 16dp start, and the text begins 56dp after that. Example: padding
        // 0 puts the avatar at 16dp and the text at 72dp, where onDraw starts the divider.
        int left = 16 + padding;
        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(20));
        addView(avatarView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, left, 0, 0, 0));
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, left, 0, 0, 0));
        nameView = new TextView(context);
        nameView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        statusView = new TextView(context);
        statusView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        statusView.setSingleLine(true);
        // An action row never adds statusView, so status text set later can't show. Its name is
        // centred vertically in the blue text colour.
        if (actionRow) {
            avatarView.setVisibility(GONE);
            nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlueText"));
            addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, left + 56, 0, 16, 0));
        } else {
            iconView.setVisibility(GONE);
            // The name sits 10dp from the top and the status 33dp. The 48dp end margin keeps text
            // clear of the 24dp badge and its 16dp margin.
            addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, left + 56, 10, 48, 0));
            addView(statusView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, left + 56, 33, 48, 0));
        }
        badgeView = new ImageView(context);
        badgeView.setVisibility(GONE);
        addView(badgeView, LayoutHelper.createFrame(24, 24, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec passed in is ignored: the row is always 58dp, plus 1 pixel with a
        // divider. Example: on a 3x screen that is 174 px, or 175 with the line.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /** 1: the creator, 2: an admin, 0: a plain member (no badge); rows made without showRole show none. */
    public void setRole(int role) {
        // No badge when showRole is false, and none for any role other than 1 or 2.
        Drawable badge = !showRole ? null : role == 1 ? Theme.creatorBadgeDrawable : role == 2 ? Theme.adminBadgeDrawable : null;
        badgeView.setImageDrawable(badge);
        badgeView.setVisibility(badge == null ? GONE : VISIBLE);
    }

    /**
     * Shows the user; a null name or status falls back to the user's name and online status.
     * resId, when not 0, is an icon shown instead of the avatar.
     */
    public void setData(TLRPC.User user, CharSequence name, CharSequence status, int resId, boolean divider) {
        needDivider = divider;
        // With an icon, the avatar is hidden and no image is loaded for user.
        if (resId != 0) {
            iconView.setImageResource(resId);
            iconView.setVisibility(VISIBLE);
            avatarView.setVisibility(GONE);
        } else {
            iconView.setVisibility(GONE);
            avatarView.setVisibility(VISIBLE);
            avatarDrawable.setInfo(user);
            // avatarDrawable serves as the placeholder until the user's photo loads, and as the
            // image when there is none.
            avatarView.setImage(UserObject.getPhoto(user, false), "50_50", avatarDrawable);
        }
        nameView.setText(name != null ? name : UserObject.getUserName(user));
        // A given status wins. A null user gets an empty line, and otherwise the line shows the
        // user's online status formatted for UserConfig.selectedAccount.
        statusView.setText(status != null ? status : user == null ? "" : LocaleController.formatUserStatus(UserConfig.selectedAccount, user));
        // The new needDivider can change the measured height, so layout is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    /** The name the group shows for this member, in place of the user's own. */
    public void setNickname(CharSequence nickname) {
        // Call this after setData, because setData sets the name again.
        nameView.setText(nickname);
    }

    /** An action row: its text and icon. */
    public void setTextAndIcon(String text, Drawable icon, boolean divider) {
        needDivider = divider;
        nameView.setText(text);
        // The avatar's visibility is left alone; action rows already hid it when they were built.
        iconView.setImageDrawable(icon);
        iconView.setVisibility(VISIBLE);
        requestLayout();
        invalidate();
    }

    @Override
    public void recycle() {
        // Releases the avatar image so a recycled row doesn't keep the previous member's photo.
        avatarView.clearImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line runs on the last pixel row, from 72dp to the right edge. It starts at 72dp
            // whatever padding is, even though text begins at 72dp plus padding.
            canvas.drawLine(AndroidUtilities.dp(72), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
