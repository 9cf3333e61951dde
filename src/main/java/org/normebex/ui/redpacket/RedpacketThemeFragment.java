/*
 * Lists the red packet themes from the wallet controller as a column of cells inside a scroll
 * view, marking the cell whose theme id equals the saved theme's id. Tapping a cell saves that
 * theme through the controller, hands it to the optional listener and closes the screen, so a
 * caller that wants the pick must set the listener before the fragment is shown.
 */
package org.normebex.ui.redpacket;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.Cells.RedPacketThemeCell;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The red packet themes, one cell each with the current one marked; a tap saves the theme as the
 * sender's pick, tells the listener and closes.
 */
public class RedpacketThemeFragment extends BaseFragment {

    public interface ThemeListener {
        void onThemeSelected(RedpacketPromptData data);
    }

    private ThemeListener themeListener;

    public void setThemeListener(ThemeListener listener) {
        themeListener = listener;
    }

    @Override
    public View createView(Context context) {
        actionBar = createActionBar(context);
        actionBar.setTitle(LocaleController.getString("RpmThemeChoose", R.string.RpmThemeChoose));
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Only item id -1 closes the screen; any other id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // The controller's prepare call runs before both the saved theme and the theme list are
        // read.
        getWalletController().prepareRpmTheme();
        String current = getWalletController().getRpmTheme().getId();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (RedpacketPromptData theme : getWalletController().getRpmThemes()) {
            RedPacketThemeCell cell = new RedPacketThemeCell(context);
            cell.bindTheme(theme);
            cell.setSelected(theme.getId().equals(current));
            cell.setOnClickListener(v -> {
                // The theme is saved before the listener hears of it and before the fragment
                // closes; with no listener set, the save and the close still happen.
                getWalletController().setRpmTheme(theme);
                if (themeListener != null) {
                    themeListener.onThemeSelected(theme);
                }
                finishFragment();
            });
            list.addView(cell);
        }
        // A ScrollView takes a single child, so the cells are stacked in the LinearLayout first
        // and that layout is what scrolls.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        fragmentView = scrollView;
        return fragmentView;
    }
}
