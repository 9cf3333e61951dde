/*
 * Builds a member row with an avatar, a name, a status line, an optional title at the end and an
 * optional options button. setData loads the avatar, resolves the name and asks the delegate
 * whether to show the button. That means setChatId and setDelegate must be called before setData
 * for the nickname and the button to appear. setAdminRank should come after setData, which hides
 * the title. A tap on the button calls the delegate again with resultOnly true.
 */
package org.normebex.ui.chat.profile;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A member row of the group screens: avatar, name (the member's nickname in the group when it has
 * one), a status line and the member's title; with editing allowed, an options button that the
 * delegate answers.
 */
public class UserCell extends FrameLayout {

    public interface ClickListener {
        /** resultOnly false asks whether the member has a menu; true opens it. */
        boolean onCellAction(UserCell cell, boolean resultOnly);
    }

    private final BackupImageView avatarImageView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameTextView;
    private final TextView statusTextView;
    private final TextView rankTextView;
    private final ImageView optionsButton;
    private final boolean canEdit;
    /**
     * While null, the options button stays hidden and taps on it do nothing.
     */
    private ClickListener delegate;
    /**
     * Remains 0 until setChatId runs, and setData passes it to the nickname lookup.
     */
    private int chatId;
    /**
     * Stored in pixels, unlike TextCell, which takes dp. The default is 58dp converted once, here.
     */
    private int height;

    public UserCell(Context context, int padding, boolean canEdit) {
        super(context);
        this.canEdit = canEdit;
        height = AndroidUtilities.dp(58);
        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(20));
        addView(avatarImageView, LayoutHelper.createFrame(40, 40, Gravity.START | Gravity.CENTER_VERTICAL, 15 + padding, 0, 0, 0));
        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The 100dp end margin keeps the name clear of the title and the options button.
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.TOP, 68 + padding, 6, 100, 0));
        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        statusTextView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        statusTextView.setSingleLine(true);
        statusTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(statusTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM, 68 + padding, 0, 60, 6));
        rankTextView = new TextView(context);
        rankTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        rankTextView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        rankTextView.setVisibility(GONE);
        // The title keeps 48dp free for the button only when canEdit. The button can still stay
        // hidden if the delegate says no.
        addView(rankTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.TOP, 0, 6, canEdit ? 48 : 16, 0));
        optionsButton = new ImageView(context);
        optionsButton.setScaleType(ImageView.ScaleType.CENTER);
        optionsButton.setImageResource(R.drawable.ic_ab_other);
        optionsButton.setColorFilter(Theme.getColor("stickers_menu"));
        optionsButton.setContentDescription("Options");
        optionsButton.setVisibility(GONE);
        optionsButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onCellAction(this, true);
            }
        });
        // A 48dp-wide touch target at the row's end, from the top.
        addView(optionsButton, LayoutHelper.createFrame(48, -1, Gravity.END | Gravity.TOP));
    }

    /** The row's height in pixels. */
    public void setHeight(int heightPx) {
        height = heightPx;
        requestLayout();
    }

    public void setDelegate(ClickListener delegate) {
        this.delegate = delegate;
    }

    /** The group the member belongs to, for the member's nickname there. */
    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    /** Shows the user; a null name shows the member's nickname in the group, else the user's name. */
    public void setData(TLRPC.User user, CharSequence name, CharSequence status) {
        avatarDrawable.setInfo(user);
        // No user or no photo gives a null image, so avatarDrawable is drawn in its place.
        avatarImageView.setImage(user != null && user.photo != null ? user.photo.photo_small : null, "50_50", avatarDrawable);
        if (name == null && user != null) {
            // The nickname is looked up for UserConfig.selectedAccount in the group set by
            // setChatId.
            String nickname = ChatObject.getMemberUsername(org.normebex.messenger.UserConfig.selectedAccount, chatId, user.id);
            // Example: a nickname of "Bob" shows "Bob", while an empty or null one shows the
            // user's own name.
            name = !TextUtils.isEmpty(nickname) ? nickname : UserObject.getUserName(user);
        }
        // A null name with a null user leaves the name line empty.
        nameTextView.setText(name);
        statusTextView.setText(status);
        // Hidden on every bind so a reused row doesn't keep the last member's title; setAdminRank
        // shows it again.
        rankTextView.setVisibility(GONE);
        // The delegate is asked with resultOnly false on each bind. If canEdit is false or there
        // is no delegate, it isn't called at all.
        optionsButton.setVisibility(canEdit && delegate != null && delegate.onCellAction(this, false) ? VISIBLE : GONE);
    }

    /** The member's title in the group, shown at the row's end. */
    public void setAdminRank(String rank) {
        rankTextView.setText(rank);
        // A null or empty title hides the view.
        rankTextView.setVisibility(TextUtils.isEmpty(rank) ? GONE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always exactly height pixels tall, whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
