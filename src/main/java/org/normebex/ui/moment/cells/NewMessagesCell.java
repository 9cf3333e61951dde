/*
 * Shows a rounded bar, centered horizontally, holding an optional round avatar and a line of text
 * with an icon at its end; a click on the bar goes to a delegate. The constructor builds the whole
 * view tree once, with placeholder text. The caller then fills it through setUser and setCount,
 * and can hide the bar with setContainerVisible. The delegate is looked up at click time, so it
 * may be set after the cell is built.
 */
package org.normebex.ui.moment.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.browser.DrawableUtils;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class NewMessagesCell extends FrameLayout {

    private BackupImageView avatarView;
    private final LinearLayout container;
    private final TextView messageView;
    private BarClickDelegate delegate;

    public NewMessagesCell(@NonNull Context context) {
        super(context);
        // Only the bottom padding is non-zero, so 5dp stays below the bar even when the bar is
        // hidden.
        setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(0), AndroidUtilities.dp(0), AndroidUtilities.dp(5));
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The bar is 29dp tall with a 4dp top and 5dp bottom margin, and only as wide as its
        // content.
        addView(container, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 29, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 5));
        GradientDrawable drawable = new GradientDrawable();
        // The helper is given the drawable and a theme color key, and its return value becomes the
        // corner radius.
        drawable.setCornerRadius(DrawableUtils.applyColorAndGetRadius(Theme.backgroundColorKey,drawable,15f));
        container.setBackground(drawable);

        avatarView = new BackupImageView(context);
        container.addView(avatarView, LayoutHelper.createLinear(24, 24, Gravity.CENTER_VERTICAL, 6, 0, 0, 0));
        avatarView.setRoundRadius(AndroidUtilities.dp(24));

        messageView = new TextView(context);
        container.addView(messageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 20, 0, 10, 0));
        // Placeholder text, which setCount replaces.
        messageView.setText("There are some messages");
        messageView.setTextColor(0xffffffff);
        messageView.setTextSize(12);
        Drawable iconDrawable = Theme.getThemedDrawable(context, R.drawable.video_cropright, Theme.getColor(Theme.iconColorKey));
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to the
        // icon's intrinsic size first.
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        messageView.setCompoundDrawables(null, null, iconDrawable, null);
        messageView.setCompoundDrawablePadding(AndroidUtilities.dp(10));
        // The listener sits on the bar, not the whole cell, so taps in the padding or margins are
        // ignored; with no delegate a tap does nothing.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClick();
                }
            }
        });
    }

    /**
     * A null user hides the avatar with GONE, which also removes its 24dp width and 6dp margin, so
     * the text moves toward the start of the bar.
     */
    public void setUser(TLRPC.User user) {
        if (user == null) {
            avatarView.setVisibility(GONE);
        } else {
            avatarView.setVisibility(VISIBLE);
            TLRPC.FileLocation photo = UserObject.getPhoto(user, false);
            AvatarDrawable avatarDrawable = new AvatarDrawable(user, true, true);
            avatarView.setImage(photo, "24_24", avatarDrawable);
        }
    }

    public void setContainerVisible(boolean show) {
        container.setVisibility(show?VISIBLE:GONE);
    }

    public void setDelegate(BarClickDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The "NewMessages" string is used as a format pattern with the count as its only argument; if
     * the pattern has no specifier the count does not appear.
     */
    public void setCount(int newCount) {
        String formatted = String.format(LocaleController.getString("NewMessages", R.string.NewMessages), newCount);
        messageView.setText(formatted);
    }

    public interface BarClickDelegate {
        void onClick();
    }
}
