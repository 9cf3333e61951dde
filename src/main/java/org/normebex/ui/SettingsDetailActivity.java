/*
 * createView builds a vertical list and adds three rows through addRow. Each row opens another
 * settings fragment with presentFragment when tapped.
 */
package org.normebex.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The "Me" tab's settings entry: the app's settings screens (chats, data, passcode), one row
 * each.
 */
public class SettingsDetailActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("settings", R.string.settings));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        // The order of the addRow calls is the order of the rows on screen.
        addRow(list, LocaleController.getString("ChatSettings", R.string.ChatSettings), () -> presentFragment(new ChatSettingsFragment()));
        addRow(list, LocaleController.getString("DataSettings", R.string.DataSettings), () -> presentFragment(new DataSettingsActivity()));
        addRow(list, LocaleController.getString("Passcode", R.string.Passcode), () -> presentFragment(new PasscodeSettingsFragment(0)));
        fragmentView = list;
        return fragmentView;
    }

    /**
     * Builds one styled row in the list's own context and appends it at the bottom. Each tap on
     * the row runs onClick, and the tapped view is not passed on.
     */
    private void addRow(LinearLayout list, String text, Runnable onClick) {
        TextView row = new TextView(list.getContext());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        row.setBackground(Theme.getSelectorDrawable(false));
        row.setOnClickListener(v -> onClick.run());
        // The row fills the width and is 56 high, the same row shape the report screen uses.
        list.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));
    }
}
