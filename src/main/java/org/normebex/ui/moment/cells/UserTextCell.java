/*
 * Draws a fixed-height list row with a single-line title on the leading side and one trailing
 * slot. The slot holds either a small round badge of text or a round avatar, and both views sit in
 * the same place: end side in left-to-right locales, start side in right-to-left. Each set*
 * binding method picks what the slot shows and whether a divider is drawn, so a row is rebound by
 * calling one of them. onMeasure and onDraw both read the divider flag those methods store.
 */
package org.normebex.ui.moment.cells;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class UserTextCell extends FrameLayout {

    /**
     * Fills the whole cell and is centered vertically, so it sits in the middle of the 48dp row.
     */
    private TextView titleView;
    private TextView subtitleView;
    private BackupImageView avatarView;
    private boolean showDivider;

    public UserTextCell(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Gravity follows the locale direction read when the cell is built, so a cell built before
        // a direction change keeps the old side.
        titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 17, 0, 17, 0));

        subtitleView = new TextView(context);
        subtitleView.setTextColor(0xffffffff);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subtitleView.setLines(1);
        subtitleView.setMaxLines(1);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        // A 20dp square badge with centered text; longer values are cut with an ellipsis.
        subtitleView.setBackgroundResource(R.drawable.unread_shape2);
        subtitleView.setGravity(Gravity.CENTER);
        addView(subtitleView, LayoutHelper.createFrame(20, 20, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 17, 0, 17, 0));

        avatarView = new BackupImageView(context);
        avatarView.setVisibility(INVISIBLE);
        // A radius of half of 28dp makes the avatar round.
        avatarView.setRoundRadius(AndroidUtilities.dp(14));
        addView(avatarView, LayoutHelper.createFrame(28, 28, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 17, 0, 17, 0));
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    /**
     * Builds the avatar from the small photo, or from the user alone when there is none, and shows
     * the avatar in the trailing slot in place of the badge.
     */
    public void setUser(String nameOrPepername, TLRPC.User user, boolean divider) {
        titleView.setText(nameOrPepername);
        TLRPC.FileLocation photo = null;
        if (user != null && user.photo != null) {
            photo = user.photo.photo_small;
        }
        AvatarDrawable avatarDrawable = new AvatarDrawable(user, false, true);
        avatarView.setImage(photo, "50_50", avatarDrawable);
        subtitleView.setVisibility(INVISIBLE);
        avatarView.setVisibility(VISIBLE);
        showDivider = divider;
        // Drawing is only turned on when a divider is shown, so onDraw runs only in that case.
        setWillNotDraw(!divider);
    }

    public void setAvatarVisible(boolean show) {
        avatarView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Dims the row to 0.5 alpha when disabled and restores 1.0 when enabled. With a list, the
     * changes are added as animators for the caller to start; with null they apply at once. Hidden
     * badge or avatar views keep their old alpha, so one shown later by another binding may still
     * look dimmed or bright from an earlier call.
     */
    public void setEnabledWithAnimators(boolean enabled, ArrayList<Animator> animators) {
        setEnabled(enabled);

        if (animators != null) {
            animators.add(ObjectAnimator.ofFloat(titleView, View.ALPHA, enabled ? 1.0f : 0.5f));
            if (subtitleView.getVisibility() == View.VISIBLE) {
                animators.add(ObjectAnimator.ofFloat(subtitleView, View.ALPHA, enabled ? 1.0f : 0.5f));
            }
            if (avatarView.getVisibility() == View.VISIBLE) {
                animators.add(ObjectAnimator.ofFloat(avatarView, View.ALPHA, enabled ? 1.0f : 0.5f));
            }
        } else {
            titleView.setAlpha(enabled ? 1.0f : 0.5f);
            if (subtitleView.getVisibility() == View.VISIBLE) {
                subtitleView.setAlpha(enabled ? 1.0f : 0.5f);
            }
            if (avatarView.getVisibility() == View.VISIBLE) {
                avatarView.setAlpha(enabled ? 1.0f : 0.5f);
            }
        }
    }

    public void setTitleOnly(String text, boolean divider) {
        titleView.setText(text);
        subtitleView.setVisibility(View.INVISIBLE);
        avatarView.setVisibility(View.INVISIBLE);
        showDivider = divider;
        setWillNotDraw(!divider);
    }

    /**
     * A resId of 0 means no icon and leaves the trailing slot empty.
     */
    public void setTitleWithIcon(String text, int resId, boolean divider) {
        titleView.setText(text);
        subtitleView.setVisibility(View.INVISIBLE);
        if (resId != 0) {
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setImageResource(resId);
        } else {
            avatarView.setVisibility(View.INVISIBLE);
        }
        showDivider = divider;
        setWillNotDraw(!divider);
    }

    /**
     * A null value hides the badge. The empty string still shows it.
     */
    public void setTitleAndValue(String text, String value, boolean divider) {
        titleView.setText(text);
        avatarView.setVisibility(View.INVISIBLE);
        if (value != null) {
            subtitleView.setText(value);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.INVISIBLE);
        }
        showDivider = divider;
        setWillNotDraw(!divider);
        // The new badge text may need a new measurement.
        requestLayout();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setSubtitleColor(int color) {
        subtitleView.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // The line sits on the last pixel row, inside the extra pixel onMeasure adds, and
            // spans the width minus horizontal padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always 48dp, plus 1 pixel when a divider is shown; the width takes the
        // parent's offered size exactly.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (showDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }
}
