/*
 * Shows one bot as a list row: a round 32dp avatar at the left, a row with the display name, an
 * @username hint and an optional verified badge, a smaller slogan line beneath it, and a bottom
 * divider inset to line up with the text. The constructor builds the whole view tree once inside a
 * 44dp-tall content frame. setBot then fills the views from a BotSquareData record and a
 * TLRPC.User, so a recycled cell is rebound by calling setBot again.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BotSquare.db.BotSquareData;
import org.normebex.ui.TextAppender;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.VerifiedDrawable;

public class BotSquareCell extends FrameLayout {
    private BackupImageView avatarView;
    private TextView nameView, usernameView, sloganView;
    private ImageView verifiedView;
    private final View dividerView;
    private final AvatarDrawable avatarDrawable;
    /**
     * Last data object passed to setBot, kept only so setBot can skip a repeated bind by
     * reference; it is stored even when no user comes with it.
     */
    private BotSquareData botData;

    public BotSquareCell(@NonNull Context context) {
        super(context);

        FrameLayout contentLayout = new FrameLayout(context);
        // The content frame is fixed at 44dp high, and the avatar and the text block are both
        // vertically centred inside it.
        addView(contentLayout, LayoutHelper.createFrameWithSize(FrameLayout.LayoutParams.MATCH_PARENT, 44));

        avatarView = new BackupImageView(context);
        // A 16dp radius on a 32dp view rounds the avatar into a circle.
        avatarView.setRoundRadius(AndroidUtilities.dp(16));
        avatarDrawable = new AvatarDrawable();
        contentLayout.addView(avatarView, LayoutHelper.createFrame(32, 32, Gravity.LEFT | Gravity.CENTER_VERTICAL, 14, 0, 0, 0));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // The 55dp left margin is the 14dp avatar inset plus the 32dp avatar plus a 9dp gap, so
        // the text starts just right of the avatar; the divider uses the same inset.
        contentLayout.addView(textLayout, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 55, 0, 0, 0));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        textLayout.addView(row);

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
        row.addView(nameView);

        usernameView = new TextView(context);
        usernameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        usernameView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
        row.addView(usernameView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 7.5f, 0, 0, 0));

        verifiedView = new ImageView(context);
        // The badge sits 5dp after the username and is shifted 4dp down within the row.
        row.addView(verifiedView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 5, 4, 0, 0));

        sloganView = new TextView(context);
        sloganView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        sloganView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
        textLayout.addView(sloganView);

        dividerView = new View(context);
        dividerView.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
        contentLayout.addView(dividerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM, 55, 0, 0, 0));

    }

    public void setBot(BotSquareData data, TLRPC.User user) {
        // This is an identity check. Binding the same data instance again without a user is a
        // no-op; a non-null user is always applied, so a refresh can reuse the data object.
        if (data == this.botData && user == null){
            return;
        }
        this.botData = data;

        // With a null user the data is remembered but no view is touched, so the cell keeps
        // whatever the previous bind drew.
        if (null == user) {
            return;
        }

        avatarDrawable.setInfo(user);

        TLRPC.FileLocation photo = null;
        if (user.photo != null) {
            // The small photo is preferred for a 32dp avatar, with the big one as fallback; with
            // no photo the location stays null and avatarDrawable, filled from the user above, is
            // the image passed instead.
            photo = user.photo.photo_small != null ? user.photo.photo_small : user.photo.photo_big;
        }

        avatarView.setImage(photo, null, avatarDrawable);

        nameView.setText(UserObject.getUserName(user));

        // The @ prefix is built here and handed with the username to TextAppender, which writes
        // into usernameView.
        TextAppender.append(new StringBuilder().append("@"), user.username, usernameView);

        Drawable verifiedDrawable = null;
        if (user.verified) {
            // A new badge drawable is made for each verified bind; for other users null clears a
            // badge left by an earlier bind of a recycled cell.
            verifiedDrawable = new VerifiedDrawable(Theme.verifiedDrawable, Theme.verifiedCheckDrawable);
        }

        verifiedView.setImageDrawable(verifiedDrawable);

        // The slogan is the only text read from the BotSquareData record; every other text comes
        // from the user.
        sloganView.setText(data.getSlogan());
    }
}
