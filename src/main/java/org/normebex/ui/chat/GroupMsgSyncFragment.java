/*
 * Builds a scrolling list with a tip line and three radio cells; select checks one cell and
 * unchecks the other two. Done turns the checked index into a day value through DAYS, works out a
 * start time in seconds of server time, and passes both to the callback. The tip text depends on
 * the tip_show_for argument, which defaults to 2.
 */
package org.normebex.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.RadioCell;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * How much of the history new members see ("tip_show_for": 1 a channel, 2 a group): none, the
 * last day, or all of it. Done hands the callback the day value (-1 none, 1 the last day, 0 all)
 * and the time from which messages show (0 for none or all), then closes.
 */
public class GroupMsgSyncFragment extends BaseFragment {

    private static final int done_button = 1;
    /**
     * Indexed by radio position: 0 (hidden) gives -1, 1 (last day) gives 1, and 2 (visible) gives
     * 0.
     */
    private static final int[] DAYS = {-1, 1, 0};

    private ResultCallback resultCallback;
    /**
     * Index 2, all history, is checked when the screen opens.
     */
    private int selected = 2;
    /**
     * Filled in createView; select expects all three cells to exist.
     */
    private final RadioCell[] cells = new RadioCell[DAYS.length];

    public GroupMsgSyncFragment(Bundle args) {
        super(args);
    }

    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("GroupHistoryVisibility", R.string.GroupHistoryVisibility));
        actionBar.createMenu().addItem(done_button, R.drawable.ic_done);
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    int day = DAYS[selected];
                    // Only a positive day gives a time. One day subtracts 86400 seconds from the
                    // server's current time, so 1000000 becomes 913600, while -1 and 0 both give
                    // 0. The 24L keeps the product in long arithmetic.
                    long date = day > 0 ? ConnectionsManager.getInstance(currentAccount).getCurrentTime() - day * 24L * 60 * 60 : 0;
                    if (resultCallback != null) {
                        resultCallback.onResult(day, date);
                    }
                    finishFragment();
                }
            }
        });
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0));
        TextView tip = new TextView(context);
        tip.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText4"));
        // Any value but 1, including a missing one, shows the group tip.
        tip.setText(getArguments().getInt("tip_show_for", 2) == 1
                ? LocaleController.getString("ChannelHistoryVisibilityTip", R.string.ChannelHistoryVisibilityTip)
                : LocaleController.getString("GroupHistoryVisibilityTip", R.string.GroupHistoryVisibilityTip));
        tip.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(12));
        list.addView(tip);
        String[] titles = {LocaleController.getString("HistoryHidden", R.string.HistoryHidden),
                LocaleController.getString("HistoryLastDay", R.string.HistoryLastDay),
                LocaleController.getString("HistoryVisible", R.string.HistoryVisible)};
        for (int a = 0; a < titles.length; a++) {
            final int index = a;
            cells[a] = new RadioCell(context);
            cells[a].setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            cells[a].setData(titles[a], null, a == selected);
            // index is a final copy of the loop variable, which the lambda could not capture.
            cells[a].setOnClickListener(v -> select(index));
            list.addView(cells[a], LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        fragmentView = scrollView;
        return fragmentView;
    }

    private void select(int index) {
        selected = index;
        for (int a = 0; a < cells.length; a++) {
            // Each cell is set explicitly, so exactly one is left checked.
            cells[a].setChecked(a == index, true);
        }
    }
}
