package org.normebex.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Recent calls. Calls go through the call engine, which is a stand-in here and places none, so
 * the list shows that there are no recent calls.
 */
public class CallLogActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("RecentCalls", R.string.RecentCalls));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        EmptyStateView emptyView = new EmptyStateView(context);
        emptyView.setText(LocaleController.getString("NoRecentCalls", R.string.NoRecentCalls));
        emptyView.showEmpty();
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(-1, -1));
        fragmentView = frameLayout;
        return fragmentView;
    }
}
