/*
 * Builds all of the bar's views once, with colours chosen by darkTheme. cancelButton and
 * sendButton are public so callers can attach their own click handling. setSelectedCount is the
 * only later update: it shows or hides the count badge inside sendButton and turns sendButton on
 * or off.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The bar under a photo picker: Cancel on the left, Send with the number picked on the right. */
public class PhotoBottomBar extends FrameLayout {

    public final TextView cancelButton;
    public final LinearLayout sendButton;
    private final TextView sendText;
    private final TextView countText;

    public PhotoBottomBar(Context context, boolean darkTheme) {
        super(context);
        // Only the Cancel text and the background follow darkTheme; the badge and the Send text
        // use the same colours in both themes.
        int textColor = darkTheme ? 0xffffffff : 0xff222222;
        setBackgroundColor(darkTheme ? 0xff1a1a1a : 0xffffffff);

        cancelButton = new TextView(context);
        cancelButton.setText(LocaleController.getString("Cancel", R.string.Cancel));
        cancelButton.setTextColor(textColor);
        cancelButton.setTextSize(15);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        addView(cancelButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));

        sendButton = new LinearLayout(context);
        sendButton.setOrientation(LinearLayout.HORIZONTAL);
        sendButton.setGravity(Gravity.CENTER_VERTICAL);
        sendButton.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        addView(sendButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP));

        countText = new TextView(context);
        countText.setTextColor(0xffffffff);
        countText.setTextSize(13);
        countText.setGravity(Gravity.CENTER);
        countText.setMinWidth(AndroidUtilities.dp(22));
        countText.setPadding(AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xff3d8ef7);
        // The 11dp radius is half the badge's 22dp height set below, so its short ends are fully
        // rounded.
        badge.setCornerRadius(AndroidUtilities.dp(11));
        countText.setBackground(badge);
        // All seven arguments are ints, so this resolves to the int-gravity createLinear: 22 is
        // the height, CENTER_VERTICAL the gravity and 8 a right margin before the Send text.
        sendButton.addView(countText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 22, Gravity.CENTER_VERTICAL, 0, 0, 8, 0));

        sendText = new TextView(context);
        sendText.setText(LocaleController.getString("Send", R.string.Send));
        sendText.setTextColor(0xff3d8ef7);
        sendText.setTextSize(15);
        sendButton.addView(sendText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    /** Shows count on the badge; with none picked the badge hides and, if disable, Send is off. */
    public void setSelectedCount(int count, boolean disable) {
        if (count == 0) {
            countText.setVisibility(GONE);
            // Taps on a disabled sendButton do not reach its click listener. Disabling it does not
            // dim its children, so sendText is faded by hand.
            sendButton.setEnabled(!disable);
            sendText.setAlpha(disable ? 0.5f : 1f);
        } else {
            // Any nonzero count lands here and enables Send whatever disable says, so
            // setSelectedCount(3, true) shows 3 with Send on.
            countText.setVisibility(VISIBLE);
            countText.setText(String.valueOf(count));
            sendButton.setEnabled(true);
            sendText.setAlpha(1f);
        }
    }
}
