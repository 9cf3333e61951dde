/*
 * Builds a settings row with a title, a right-aligned value and an optional right-pointing arrow.
 * onMeasure enforces a height set in dp, plus one pixel for the divider drawn in onDraw. Setters
 * change texts, colours, sizes, icons, a red badge dot and paddings; the text setters also decide
 * whether the value shows and whether the divider is drawn. setParticipants lazily adds a row of
 * up to three admin avatars for the group set with setChatId, and resetState returns a reused row
 * to its first look.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A settings row: a title on the left, a value on the right, an optional arrow and a divider. */
public class TextSettingsCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private final ImageView arrowView;
    private boolean needDivider;
    /**
     * Row height in dp, 50 by default; setCellHeight and setHeight change it, and onMeasure
     * converts it to pixels.
     */
    private int height = 50;

    public TextSettingsCell(Context context) {
        // Plain rows use the window colours and start without an arrow.
        this(context, false, false);
    }

    public TextSettingsCell(Context context, boolean dialog, boolean showArrow) {
        super(context);
        // Drawing is on from the start; setNeedDivider turns it off again when no divider is
        // wanted.
        setWillNotDraw(false);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // dialog picks the dialog text colours for both texts; otherwise the window colours are
        // used.
        textView.setTextColor(Theme.getColor(dialog ? "dialogTextBlack" : "windowBackgroundWhiteBlackText"));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 21, 0, 21, 0));
        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueTextView.setTextColor(Theme.getColor(dialog ? "dialogTextBlue" : "windowBackgroundWhiteValueText"));
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP, 21, 0, 21, 0));
        arrowView = new ImageView(context);
        arrowView.setScaleType(ImageView.ScaleType.CENTER);
        arrowView.setImageResource(R.drawable.ic_ab_back);
        // Turned by 180 degrees, the back-arrow image points right.
        arrowView.setRotation(180);
        arrowView.setColorFilter(Theme.getColor("windowBackgroundWhiteGrayIcon"));
        // Only the arrow's visibility depends on showArrow; the value's right margin stays at 21dp
        // until setShowArrow moves it.
        arrowView.setVisibility(showArrow ? VISIBLE : GONE);
        addView(arrowView, LayoutHelper.createFrame(16, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored: the row is height dp plus one pixel row for a
        // divider, so 50dp at density 2 is 100px, or 101px with the divider.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(height) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setText(CharSequence text, boolean divider) {
        textView.setText(text);
        // Hides the value so a reused row doesn't keep showing an earlier one.
        valueTextView.setVisibility(GONE);
        setNeedDivider(divider);
    }

    public void setTextAndValue(CharSequence text, CharSequence value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        // A null value hides the value view; an empty string keeps it shown but blank.
        valueTextView.setVisibility(value != null ? VISIBLE : GONE);
        setNeedDivider(divider);
    }

    public void setNeedDivider(boolean divider) {
        needDivider = divider;
        setWillNotDraw(!divider);
        // A new layout is needed because the divider changes the measured height by a pixel.
        requestLayout();
    }

    public void setShowArrow(boolean show) {
        arrowView.setVisibility(show ? VISIBLE : GONE);
        ((LayoutParams) valueTextView.getLayoutParams()).rightMargin = AndroidUtilities.dp(show ? 36 : 21);
        requestLayout();
    }

    /** An icon before the title; 0 for none. */
    public void setIcon(int resId) {
        // Sets all four compound drawables, so any badge dot from setShowBadge is removed too.
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        textView.setCompoundDrawablePadding(resId != 0 ? AndroidUtilities.dp(16) : 0);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Does the same as setTextColor.
     */
    public void setTitleColor(int color) {
        textView.setTextColor(color);
    }

    public void setValueTextColor(int color) {
        valueTextView.setTextColor(color);
    }

    /**
     * Does the same as setValueTextColor.
     */
    public void setValueColor(int color) {
        valueTextView.setTextColor(color);
    }

    public void setTextSize(int sizeDp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setTitleSize(int sizeDp) {
        // Does the same as setTextSize.
        setTextSize(sizeDp);
    }

    public void setValueTextSize(int sizeDp) {
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setTitleGravity(int gravity) {
        textView.setGravity(gravity);
    }

    /** The row's height in dp. */
    public void setCellHeight(int heightDp) {
        // Takes dp; the layout request makes onMeasure apply the new height.
        height = heightDp;
        requestLayout();
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn on the extra bottom pixel row from 20dp in; the cell's padding doesn't move
            // it.
            canvas.drawLine(AndroidUtilities.dp(20), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }

    /** Pixels kept free on the cell's left edge. */
    public void setLeftPadding(int px) {
        // FrameLayout lays its children out inside the padding, so this shifts the title, value
        // and arrow but not the divider.
        setPadding(px, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /** Pixels kept free on the cell's right edge. */
    public void setRightPadding(int px) {
        setPadding(getPaddingLeft(), getPaddingTop(), px, getPaddingBottom());
    }

    /** An icon before the title, tinted with the colour. */
    public void setIcon(int resId, int color) {
        // resId 0 removes the icon; otherwise the drawable that Theme.createTintedDrawable makes
        // from the colour and the resource is used.
        android.graphics.drawable.Drawable icon = resId == 0 ? null : Theme.createTintedDrawable(color, resId);
        // Like setIcon(int), this clears the right slot and so removes any badge dot.
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        textView.setCompoundDrawablePadding(resId != 0 ? AndroidUtilities.dp(16) : 0);
    }

    /** A red dot after the title, as the row's badge. */
    public void setShowBadge(boolean show) {
        android.graphics.drawable.GradientDrawable dot = null;
        if (show) {
            dot = new android.graphics.drawable.GradientDrawable();
            dot.setShape(android.graphics.drawable.GradientDrawable.OVAL);
            dot.setColor(0xffff3b30);
            dot.setSize(AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        }
        // Keeps the left icon, puts the dot on the right (or clears it when show is false) and
        // empties the top and bottom slots.
        textView.setCompoundDrawablesWithIntrinsicBounds(textView.getCompoundDrawables()[0], null, dot, null);
        // Compound padding is shared by all drawables, so after this the gap after the icon also
        // becomes 6dp instead of the 16dp that setIcon set.
        textView.setCompoundDrawablePadding(AndroidUtilities.dp(6));
    }

    /**
     * Group looked up by setParticipants; it is 0 until setChatId is called.
     */
    private int chatId;
    /**
     * Created by the first setParticipants call and null before then, which resetState and
     * setChatId check.
     */
    private android.widget.LinearLayout avatarsView;

    /** Puts a reused row back to its first look: the value shown, no icon, the arrow, no avatars. */
    public void resetState() {
        setIcon(0);
        // Shows the arrow and moves the value in, even on a row built without an arrow.
        setShowArrow(true);
        valueTextView.setVisibility(VISIBLE);
        if (avatarsView != null) {
            avatarsView.removeAllViews();
            avatarsView.setVisibility(GONE);
        }
    }

    /** The group whose members setParticipants shows. */
    public void setChatId(int chatId) {
        // Switching to another group drops the previous group's avatars; the same id keeps them.
        if (this.chatId != chatId && avatarsView != null) {
            avatarsView.removeAllViews();
        }
        this.chatId = chatId;
    }

    /**
     * Shows, before the value, the avatars of the group's admins among the members (at most three;
     * the creator, whom the admin count leaves out, isn't shown).
     */
    public void setParticipants(java.util.ArrayList<org.normebex.tgnet.TLRPC.ChannelParticipant> participants) {
        if (avatarsView == null) {
            avatarsView = new android.widget.LinearLayout(getContext());
            avatarsView.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            // Placed 100dp from the right edge so it sits left of the value, 24dp tall and centred
            // vertically.
            addView(avatarsView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 24, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 100, 0));
        }
        // Each call rebuilds the row from scratch.
        avatarsView.removeAllViews();
        org.normebex.messenger.MessagesController controller = org.normebex.messenger.MessagesController.getInstance(org.normebex.messenger.UserConfig.selectedAccount);
        org.normebex.tgnet.TLRPC.Chat chat = controller.getChat(chatId);
        for (org.normebex.tgnet.TLRPC.ChannelParticipant participant : participants) {
            // This check runs before the filtering, so the loop ends as soon as three avatars are
            // in. For example, creator, admin A, plain member, then admins B, C and D give A, B
            // and C, and D is never reached.
            if (avatarsView.getChildCount() >= 3) {
                break;
            }
            boolean creator = participant instanceof org.normebex.tgnet.TLRPC.ChannelParticipantCreator
                    || participant instanceof org.normebex.tgnet.TLRPC.TL_channelParticipantCreator;
            // Admin rights count even when the participant's type is not one of the admin types.
            boolean admin = participant.admin_rights != null || participant instanceof org.normebex.tgnet.TLRPC.ChannelParticipantAdmin
                    || participant instanceof org.normebex.tgnet.TLRPC.TL_channelParticipantAdmin;
            if (creator || !admin) {
                continue;
            }
            org.normebex.tgnet.TLRPC.User user = controller.getUser(participant.user_id);
            org.normebex.ui.components.AvatarDrawable drawable = new org.normebex.ui.components.AvatarDrawable();
            // A user missing from the controller still gets an avatar, using a drawable with no
            // info set.
            if (user != null) {
                drawable.setInfo(user);
            }
            org.normebex.ui.components.BackupImageView avatar = new org.normebex.ui.components.BackupImageView(getContext());
            // A 12dp radius on a 24dp avatar makes it round; each avatar keeps 4dp free on its
            // right.
            avatar.setRoundRadius(AndroidUtilities.dp(12));
            avatar.setImageDrawable(drawable);
            avatarsView.addView(avatar, LayoutHelper.createLinear(24, 24, 0, 0, 4, 0));
        }
        // The row stays hidden when no admin was found or the controller doesn't know the group,
        // even if avatars were built.
        avatarsView.setVisibility(avatarsView.getChildCount() > 0 && chat != null ? VISIBLE : GONE);
    }

    /** The row's height in pixels. */
    public void setHeight(int heightPx) {
        // Converts pixels to dp by the screen density, rounding to the nearest: at density 3 both
        // 150px and 151px give 50dp.
        setCellHeight(Math.round(heightPx / AndroidUtilities.density));
    }
}
