/*
 * A fixed-height list row for a group: an optional square checkbox, a round avatar, and a title
 * and subtitle one above the other. The constructor's needCheck flag decides whether the checkbox
 * shows and shifts the avatar and text right to make room. setChat stores the chat and fills the
 * views, and setChecked drives the checkbox.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.CheckBoxSquare;
import org.normebex.ui.components.LayoutHelper;

/** A pickable group row: checkbox, the group's avatar, its title and a line under it (its size). */
public class ChatCell extends FrameLayout {

    private final BackupImageView avatarView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView titleView;
    private final TextView subtitleView;
    private final CheckBoxSquare checkBox;
    private TLRPC.Chat chat;

    public ChatCell(Context context, boolean needCheck) {
        super(context);
        checkBox = new CheckBoxSquare(context, false);
        checkBox.setVisibility(needCheck ? VISIBLE : GONE);
        // The 18dp checkbox sits 17dp from the left, centred vertically.
        addView(checkBox, LayoutHelper.createFrame(18, 18, Gravity.LEFT | Gravity.CENTER_VERTICAL, 17, 0, 0, 0));
        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(20));
        // The avatar starts at 48dp when the checkbox shows, past 17 + 18 and a gap, and at 17dp
        // otherwise.
        addView(avatarView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, needCheck ? 48 : 17, 0, 0, 0));
        // Text begins 12dp past the 40dp avatar: 48 + 40 + 12 = 100 with the checkbox, 17 + 40 +
        // 12 = 69 without.
        int textLeft = needCheck ? 100 : 69;
        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, textLeft, 8, 17, 0));
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subtitleView.setSingleLine(true);
        // 32dp from the top, under the 16dp title that starts at 8dp, inside the 58dp row.
        addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, textLeft, 32, 17, 0));
    }

    /** The group shown, or null. */
    public Object getChat() {
        return chat;
    }

    public void setChat(TLRPC.Chat chat, CharSequence title, CharSequence subtitle) {
        this.chat = chat;
        titleView.setText(title);
        subtitleView.setText(subtitle);
        if (chat != null) {
            // The drawable built from the chat is the placeholder while the photo loads, and
            // stands alone when the chat has no photo.
            avatarDrawable.setInfo(chat);
            avatarView.setImage(chat.photo != null ? chat.photo.photo_small : null, "50_50", avatarDrawable);
        } else {
            // A null chat clears the avatar, so a reused row shows no old picture.
            avatarView.setImageDrawable(null);
        }
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent, but height is always exactly 58dp, whatever the text
        // measures.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY));
    }
}
