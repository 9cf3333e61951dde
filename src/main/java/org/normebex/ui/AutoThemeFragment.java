/*
 * Two rows, "Follow system" and "Disable", switch the account's "isAutoTheme" preference. A tap
 * writes the preference and then redraws both rows from it, so the preference alone decides which
 * row shows as on.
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

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Whether the theme follows the system's night mode ("Follow system") or not ("Disable"): the
 * account's "isAutoTheme" preference, which the chat settings show.
 */
public class AutoThemeFragment extends BaseFragment {

    private RoundedIconTextCell followSystemCell;
    /**
     * Always shows the opposite of followSystemCell, since both are drawn from the same flag.
     */
    private RoundedIconTextCell disableCell;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("AutoOpenTheme", R.string.AutoOpenTheme));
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
        followSystemCell = new RoundedIconTextCell(context);
        followSystemCell.setOnClickListener(v -> setAutoTheme(true));
        list.addView(followSystemCell);
        disableCell = new RoundedIconTextCell(context);
        disableCell.setOnClickListener(v -> setAutoTheme(false));
        list.addView(disableCell);
        updateCells();
        fragmentView = frameLayout;
        return fragmentView;
    }

    private void setAutoTheme(boolean autoTheme) {
        // apply() saves in the background, but SharedPreferences updates its in-memory value at
        // once, so the read in updateCells already sees the new flag.
        getUserConfig().getPreferences().edit().putBoolean("isAutoTheme", autoTheme).apply();
        updateCells();
    }

    private void updateCells() {
        // With no stored value the default is false, which shows "Disable" as on.
        boolean autoTheme = getUserConfig().getPreferences().getBoolean("isAutoTheme", false);
        followSystemCell.setSwitchContent(LocaleController.getString("FollowSystem", R.string.FollowSystem), autoTheme, null, null, false, true);
        disableCell.setSwitchContent(LocaleController.getString("Disable", R.string.Disable), !autoTheme, null, null, false, false);
    }
}
