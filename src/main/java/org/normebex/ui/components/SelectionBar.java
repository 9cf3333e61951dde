package org.normebex.ui.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The bar under a picker: the number of chosen items and the Send button at its right end;
 * screens add their own controls to it. Style 0 is the light bar.
 */
public class SelectionBar extends FrameLayout {

    private final TextView countView;
    private final TextView sendView;

    public SelectionBar(Context context, int style) {
        super(context);
        setBackgroundColor(style == 0 ? 0xfff7f7f7 : 0xff1e1e1e);
        LinearLayout sendLayout = new LinearLayout(context);
        sendLayout.setOrientation(LinearLayout.HORIZONTAL);
        sendLayout.setGravity(Gravity.CENTER_VERTICAL);

        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        countView.setGravity(Gravity.CENTER);
        GradientDrawable badge = new GradientDrawable();
        badge.setCornerRadius(AndroidUtilities.dp(10));
        badge.setColor(Theme.getColor("key_album_send_bar_count_bg_color"));
        countView.setBackground(badge);
        countView.setMinWidth(AndroidUtilities.dp(20));
        sendLayout.addView(countView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 20, 0, 0, 6, 0));

        sendView = new TextView(context);
        sendView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        sendView.setText(LocaleController.getString("Send", R.string.Send));
        sendLayout.addView(sendView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        addView(sendLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        setSendEnabled(false);
    }

    public TextView getCountView() {
        return countView;
    }

    /** Shows how many items are chosen; Send works while one or more is. */
    public void setSelectedCount(int count) {
        countView.setText(String.valueOf(count));
        setSendEnabled(count > 0);
    }

    public void setOnSendClickListener(OnClickListener listener) {
        sendView.setOnClickListener(listener);
    }

    /** An enabled Send takes taps and shows in the accent colour; a disabled one is grey. */
    public void setSendEnabled(boolean enabled) {
        sendView.setEnabled(enabled);
        sendView.setTextColor(enabled ? Theme.getColor("key_global_blue_color") : 0xff9e9e9e);
    }
}
