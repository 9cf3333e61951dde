/*
 * A settings screen with three on/off rows, each tied to one boolean key in the account's
 * notification SharedPreferences from AppConfigs2. createView stacks the rows in a scrollable
 * vertical list. addSwitch reads each key with its default for the first check state and writes
 * the flipped value on every tap.
 */
package org.normebex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.normebex.messenger.LocaleController;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.TextCheckCell;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Notifications and sounds: the account's switches that NotifyConfig reads (all notifications,
 * muting while a personalized status is set, muted chats in the badge count).
 */
public class NotificationsSettingsActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("NotificationsAndSounds", R.string.NotificationsAndSounds));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Preferences of currentAccount, so each account keeps its own switches.
        SharedPreferences preferences = AppConfigs2.Companion.getInstance(currentAccount).getNotificationsConfig();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // The default passed with each key is what the row shows until the key is first written:
        // on for the first two, off for the badge row.
        addSwitch(context, list, preferences, "EnableAll", true, LocaleController.getString("MessageNotifications", R.string.MessageNotifications));
        addSwitch(context, list, preferences, "closeNotifyWithPersonalizedStatus", true, LocaleController.getString("CloseNotifyWithStatus", R.string.CloseNotifyWithStatus));
        addSwitch(context, list, preferences, "includeMutedBadgeRow", false, LocaleController.getString("BadgeIncludeMuted", R.string.BadgeIncludeMuted));
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentView = frameLayout;
        return fragmentView;
    }

    private static void addSwitch(Context context, LinearLayout list, SharedPreferences preferences, String key, boolean def, String text) {
        TextCheckCell cell = new TextCheckCell(context);
        cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        cell.setTextAndValueAndCheck(text, null, preferences.getBoolean(key, def), true);
        cell.setOnClickListener(v -> {
            // Flips the stored value rather than the cell's check mark, so the row follows the
            // preference even if it was changed elsewhere; apply writes it in the background.
            boolean checked = !preferences.getBoolean(key, def);
            preferences.edit().putBoolean(key, checked).apply();
            cell.setChecked(checked);
        });
        list.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }
}
