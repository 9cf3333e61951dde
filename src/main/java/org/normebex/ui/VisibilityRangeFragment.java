/*
 * Shows one list of three cells, either the friend ranges or the stranger ranges, with the range
 * passed in switched on; a tap on a cell calls choose. choose starts from the setting it was
 * given, or from a new one with default codes, and writes the chosen code into only the friend or
 * the stranger field. It then builds a PrivateSetting for the current user from all four fields of
 * that setting.
 */
package org.normebex.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.RoundedIconTextCell;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.db.dbmodel.SettingDM;

import srv.contact.Contact;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * How far back the moments may be seen: by friends (all, half a year, a month: codes 1 to 3 of
 * the setting's visible range) or by strangers (seven days, half a month, none: codes 10 to 12 of
 * its stranger view). A choice goes back through the callback as the whole setting, the other
 * fields carried over, and the screen closes.
 */
public class VisibilityRangeFragment extends BaseFragment {

    /**
     * Each range carries the code stored in the setting, plus the locale key and string resource
     * of its label.
     */
    public enum VisibilityRange {
        all(1, "FriendSettingAll", R.string.FriendSettingAll),
        halfYear(2, "FriendSettingHalfYear", R.string.FriendSettingHalfYear),
        oneMon(3, "FriendSettingOneMon", R.string.FriendSettingOneMon),
        sevenDay(10, "StrangerSettingSevenDay", R.string.StrangerSettingSevenDay),
        halfMon(11, "StrangerSettingHalfMon", R.string.StrangerSettingHalfMon),
        allNot(12, "StrangerSettingAllNot", R.string.StrangerSettingAllNot);

        final int code;
        final String key;
        final int res;

        VisibilityRange(int code, String key, int res) {
            this.code = code;
            this.key = key;
            this.res = res;
        }
    }

    /**
     * Its cell is the one shown switched on; a null range switches on none.
     */
    private final VisibilityRange range;
    /**
     * Chooses the three ranges shown, the title, and the field of the setting that a choice
     * writes.
     */
    private final boolean friend;
    /**
     * May be null, in which case choose builds a new setting.
     */
    private final SettingDM setting;
    private final PrivacySettingsFragment.SettingCallback callback;

    public VisibilityRangeFragment(VisibilityRange range, boolean friend, SettingDM setting, PrivacySettingsFragment.SettingCallback callback) {
        this.range = range;
        this.friend = friend;
        this.setting = setting;
        this.callback = callback;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(friend ? LocaleController.getString("FriendSettingAllowScope", R.string.FriendSettingAllowScope)
                : LocaleController.getString("StrangerSettingAllowScope", R.string.StrangerSettingAllowScope));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(list, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.NO_GRAVITY, 16, 16, 16, 0));
        // Friends get all, halfYear and oneMon; strangers get sevenDay, halfMon and allNot, in
        // that order.
        VisibilityRange[] choices = friend
                ? new VisibilityRange[]{VisibilityRange.all, VisibilityRange.halfYear, VisibilityRange.oneMon}
                : new VisibilityRange[]{VisibilityRange.sevenDay, VisibilityRange.halfMon, VisibilityRange.allNot};
        for (int a = 0; a < choices.length; a++) {
            VisibilityRange choice = choices[a];
            RoundedIconTextCell cell = new RoundedIconTextCell(context);
            // choice == range marks the range in effect; the last flag is false only for the final
            // cell, index 2 of 3.
            cell.setSwitchContent(LocaleController.getString(choice.key, choice.res), choice == range, null, null, false, a != choices.length - 1);
            cell.setOnClickListener(v -> choose(choice));
            list.addView(cell);
        }
        fragmentView = frameLayout;
        return fragmentView;
    }

    private void choose(VisibilityRange choice) {
        // A given setting is changed in place, so the caller's object already holds the new code
        // when the callback runs.
        SettingDM result = setting != null ? setting : new SettingDM();
        // A new setting gets 1 (all) as its friend range and 10 (sevenDay) as its stranger view,
        // so the field not chosen here still holds a valid code.
        if (setting == null) {
            result.setVisibleRange(1);
            result.setStrangerView(10);
        }
        if (friend) {
            result.setVisibleRange(choice.code);
        } else {
            result.setStrangerView(choice.code);
        }
        // Built from result, so the request carries the updated field and keeps the other one. For
        // example, picking halfYear on the friend screen for a setting whose stranger view is 11
        // sends visible range 2 and stranger view 11.
        Contact.PrivateSetting.Builder builder = Contact.PrivateSetting.newBuilder()
                .setUserId(getUserConfig().getClientUserId())
                .setInvisible(result.getInvisible())
                .setNotView(result.getNotView())
                .setVisibleRange(result.getVisibleRange())
                .setStrangerView(result.getStrangerView());
        // Without a callback the choice is only written into the setting, and the screen closes
        // all the same.
        if (callback != null) {
            callback.onSettingResult(builder, result);
        }
        finishFragment();
    }
}
