/*
 * List row for choosing a user, with a square checkbox at the leading edge, a round 36dp avatar,
 * the user's name and an optional bottom divider line. setUser binds a TLRPC.User together with
 * its checked state, and the checkbox can then be driven with setChecked or read with isChecked.
 * The row is exactly 48dp high, plus one pixel when a divider is drawn.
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
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.CheckBoxSquare;
import org.normebex.ui.components.LayoutHelper;

public class UserCheckCell extends FrameLayout {

    private BackupImageView avatarView;
    private TextView titleView;
    private AvatarDrawable avatarDrawable;
    private CheckBoxSquare checkBox;
    private TLRPC.User user;
    private boolean divider;

    /**
     * The checkbox flag picks the title colour (dialog or window theme) and is also passed to
     * CheckBoxSquare.
     */
    public UserCheckCell(Context context, boolean checkbox) {
        super(context);

        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor(checkbox ? "dialogTextBlack" : "windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The title fills the row with a 94dp leading margin to clear the checkbox and the avatar,
        // and its vertical centring comes from its gravity, not its position.
        addView(titleView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 17 : 94, 0, LocaleController.isRTL ? 94 : 17, 0));

        avatarDrawable = new AvatarDrawable();
        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(36));
        addView(avatarView, LayoutHelper.createFrame(36, 36, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 48, 6, 48, 0));

        checkBox = new CheckBoxSquare(context, checkbox);
        addView(checkBox, LayoutHelper.createFrame(18, 18, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 0 : 17, 15, LocaleController.isRTL ? 17 : 0, 0));
    }

    public CheckBoxSquare getCheckBox() {
        return checkBox;
    }

    public TLRPC.User getUser() {
        return user;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * object must be non-null, since its names and photo are read directly; the checkbox is set
     * without animation so that binding does not animate, and only photo_small is used for the
     * avatar.
     */
    public void setUser(TLRPC.User object, boolean value, boolean divider) {
        user = object;
        titleView.setText(ContactsController.formatName(object.first_name, object.last_name));
        checkBox.setChecked(value, false);
        avatarDrawable.setInfo(user);

        TLRPC.FileLocation photo = null;
        if (user.photo != null) {
            photo = user.photo.photo_small;
        }

        avatarView.setImage(photo, "50_50", avatarDrawable);

        this.divider = divider;
        // Drawing is enabled only when a divider is wanted, so onDraw runs only then.
        setWillNotDraw(!divider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider) {
            // The line is drawn on the last pixel row, which the extra pixel added in onMeasure
            // reserves.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, at 2x density the height is 96px, or 97px with the divider.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (divider ? 1 : 0), MeasureSpec.EXACTLY));
    }
}
