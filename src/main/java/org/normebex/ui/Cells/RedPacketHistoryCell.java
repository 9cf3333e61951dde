/*
 * Renders one entry of a red packet history list. The row holds an optional round avatar on the
 * left, a text column with a title line and a time line, a count centred in the cell, and a
 * right-aligned column with a best-luck tag, a primary amount and a secondary amount. setData
 * switches the row between a per-user form (type 0, with avatar and user name) and a summary form
 * (any other type, with count and packet kind), moving the text column's left margin to suit. Row
 * height never follows the content: onMeasure fixes it at 60dp, or 61dp while setDividerVisible
 * has left the divider shown.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Locale;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.time.DateFormatter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class RedPacketHistoryCell extends FrameLayout {
    private final BackupImageView avatarView;
    private final LinearLayout textLayout;
    private final TextView nameView, countView, infoView;
    private final TextView amountView, secondaryAmountView, bestLuckView;

    private final AvatarDrawable avatarDrawable;
    /**
     * Mirrors the divider's visibility so onMeasure can add 1dp of height for it; it starts true,
     * matching the divider being visible after construction.
     */
    private boolean showDivider = true;
    private final View dividerView;

    public RedPacketHistoryCell(@NonNull Context context) {
        super(context);
        setWillNotDraw(false);

        avatarDrawable = new AvatarDrawable();
        avatarView = new BackupImageView(context);
        // A 19dp radius on a 37dp avatar rounds it to roughly a circle.
        avatarView.setRoundRadius(AndroidUtilities.dp(19));
        addView(avatarView, LayoutHelper.createFrame(37, 37, Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0));

        textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // The 67dp left margin is the 20dp avatar inset plus the 37dp avatar plus a 10dp gap;
        // setData replaces it with 20dp when the avatar is hidden.
        addView(textLayout, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 67, 0, 0, 0));

        nameView = new TextView(context);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setMaxLines(1);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setTextColor(Theme.getColor("key_global_general_text_color"));

        // LayoutUtils.addTextView receives the column and the name view and returns the view used
        // as the time line, which is then styled below.
        infoView = LayoutUtils.addTextView(textLayout, nameView, LayoutHelper.createLinearWithGravityAndMargins(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 0, 100, 5), context);
        infoView.setTextColor(Theme.getColor("key_global_hint_text_color"));
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textLayout.addView(infoView, LayoutHelper.createLinearWithGravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT));

        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        countView.setTextColor(Theme.getColor("key_global_general_text_color"));
        // The count is centred across the whole cell, independent of the text column, and is shown
        // only in the summary form.
        addView(countView, LayoutHelper.createFrameWithGravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout amountLayout = new LinearLayout(context);
        amountLayout.setOrientation(LinearLayout.VERTICAL);
        // The amount lines are right-aligned to the cell edge.
        amountLayout.setGravity(Gravity.RIGHT);
        addView(amountLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0));

        bestLuckView = new TextView(context);
        bestLuckView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        bestLuckView.setTextColor(Theme.getColor("key_rpm_best_luck_color"));
        bestLuckView.setText(LocaleController.getString("BestLuckText", R.string.BestLuckText));
        bestLuckView.setCompoundDrawablePadding(AndroidUtilities.dp(3));
        bestLuckView.setCompoundDrawablesWithIntrinsicBounds(Theme.bestLuckDrawable, null, null, null);
        // The tag starts hidden, and setData shows it only for the luckiest entry; its icon sits
        // left of the text with a 3dp gap.
        bestLuckView.setVisibility(View.GONE);
        amountView = LayoutUtils.addTextView(amountLayout, bestLuckView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 3), context);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        amountView.setTextColor(Theme.getColor("key_global_general_text_color"));
        amountLayout.addView(amountView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.RIGHT,0, 0, 0, 3));

        secondaryAmountView = new TextView(context);
        secondaryAmountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        secondaryAmountView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
        amountLayout.addView(secondaryAmountView, LayoutHelper.createLinearWithGravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));

        dividerView = new View(context);
        dividerView.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
        addView(dividerView, LayoutHelper.createFrameWithGravity(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    /**
     * The hidden state persists across binds, because setData changes only this line's text and
     * never its visibility.
     */
    public void hideSecondaryAmount(){
        this.secondaryAmountView.setVisibility(GONE);
    }

    /**
     * Binds one entry: type 0 gives the per-user form, using uid; any other type gives the summary
     * form, using countStr. version picks the packet-kind label, and primaryOption 1 puts
     * coinAmount on the main line while any other value puts cashAmount there.
     */
    public void setData(int currentAccount, int type, int version, int primaryOption, int uid, String coinAmount, String cashAmount, String countStr, long createTimeMs, boolean luckiest) {
        // The column's existing params are edited in place; both branches set leftMargin, and the
        // params are reapplied after the branch.
        LayoutParams layoutParams = (LayoutParams) textLayout.getLayoutParams();

        if (luckiest){
            bestLuckView.setVisibility(View.VISIBLE);
        } else {
            bestLuckView.setVisibility(GONE);
        }

        if (type == 0) {
            avatarView.setVisibility(View.VISIBLE);
            // The user is looked up in this account's cache and may be absent, hence the null
            // check before reading the photo.
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(uid);
            avatarDrawable.setInfo(user);
            TLRPC.FileLocation photo = null;
            if (user != null && user.photo != null) {
                photo = user.photo.photo_small != null ? user.photo.photo_small : user.photo.photo_big;
            }
            avatarView.setImage(photo, "37_37", avatarDrawable);
            layoutParams.leftMargin = AndroidUtilities.dp(67);
            countView.setVisibility(View.GONE);
            String redPacketTypeSummary = "";
            // Only version 3 adds a suffix: the title becomes the name, a space, then the
            // localized Luck word in parentheses; other versions show the bare name.
            if (version == 3) {
                redPacketTypeSummary = " (" + LocaleController.getString("Luck", R.string.Luck) + ")";
            }
            nameView.setText(UserObject.getUserName(user) + redPacketTypeSummary);
        } else {
            avatarView.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);
            countView.setText(countStr);
            layoutParams.leftMargin = AndroidUtilities.dp(20);

            // The common-packet label is the default, versions 3 and 4 replace it, and every other
            // version keeps the default.
            String redPacketTypeSummary = LocaleController.getString("CommenRedpacket", R.string.CommenRedpacket);
            switch (version) {
                case 3:
                    redPacketTypeSummary = LocaleController.getString("LuckRedpacket", R.string.LuckRedpacket);
                    break;
                case 4:
                    redPacketTypeSummary = LocaleController.getString("CurrentExclusiveType", R.string.CurrentExclusiveType);
                    break;
            }
            nameView.setText(redPacketTypeSummary);
        }

        // Reapplying the params and requesting layout makes the new margin take effect on a
        // recycled row.
        textLayout.setLayoutParams(layoutParams);
        requestLayout();

        try {
            // The pattern gives the day and month followed by 24-hour time; Locale.US keeps the
            // digits and separators fixed whatever the device language.
            DateFormatter formatter = DateFormatter.getInstance("dd/MM HH:mm", Locale.US);
            infoView.setText(formatter.format(createTimeMs));
        } catch (Exception e) {
            // When formatting fails the time line is left unchanged and the rest of the row is
            // still bound.
            e.printStackTrace();
            FileLog.w("Red packet history time resolution failed");
        }

        // For example, primaryOption 1 with coinAmount "10" and cashAmount "2.5" shows 10 on the
        // main line and 2.5 beneath it, while primaryOption 2 swaps them.
        if (primaryOption == 1) {
            this.amountView.setText(coinAmount);
            this.secondaryAmountView.setText(cashAmount);
        } else {
            this.amountView.setText(cashAmount);
            this.secondaryAmountView.setText(coinAmount);
        }
    }

    public void setDividerVisible(boolean shouldShow) {
        this.showDivider = shouldShow;
        if (shouldShow) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
        // A layout pass is needed because the divider changes the measured height of the cell, not
        // just what is drawn.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the parent's specs first, and then only the cell's own height
        // is overridden: 61dp with the divider or 60dp without it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (showDivider) {
            setMeasuredDimension(getMeasuredWidth(), AndroidUtilities.dp(61));
        } else {
            setMeasuredDimension(getMeasuredWidth(), AndroidUtilities.dp(60));
        }
    }

}
