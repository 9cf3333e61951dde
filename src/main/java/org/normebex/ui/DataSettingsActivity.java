/*
 * Builds a scrolling settings screen of four sections: one for each network, each with three rows
 * for images, videos and files, then a last section with a single auto-save row. Each download row
 * opens AutoDownloadSettingsFragment with the network index and the file kind index, both 0 to 2
 * in the order of the arrays below. The auto-save row opens AutoSaveSettingsFragment. addHeader
 * and addRow both append to the same vertical list, so the order of the calls is the order on
 * screen.
 */
package org.normebex.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.HintTextCell;
import org.normebex.ui.Cells.RoundedIconTextCell;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.settings.AutoDownloadSettingsFragment;
import org.normebex.ui.settings.AutoSaveSettingsFragment;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Data and storage: for each network (mobile data, Wi-Fi, roaming) the automatic download of
 * images, videos and files, and the saving of received photos.
 */
public class DataSettingsActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("DataSettings", R.string.DataSettings));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id. No other menu items are added here, so every other
                // id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Leaves 16 pixels under the last row, since setPadding takes raw pixels.
        list.setPadding(0, 0, 0, 16);
        String[] networks = {
                LocaleController.getString("WhenUsingMobileData", R.string.WhenUsingMobileData),
                LocaleController.getString("WhenConnectedOnWiFi", R.string.WhenConnectedOnWiFi),
                LocaleController.getString("WhenRoaming", R.string.WhenRoaming)};
        String[] kinds = {
                LocaleController.getString("Images", R.string.Images),
                LocaleController.getString("Videos", R.string.Videos),
                LocaleController.getString("MediaDocument", R.string.MediaDocument)};
        // Network and kind indexes pair up: net 1 (Wi-Fi) with kind 2 (files) opens
        // AutoDownloadSettingsFragment(1, 2).
        for (int net = 0; net < networks.length; net++) {
            addHeader(context, list, networks[net]);
            for (int kind = 0; kind < kinds.length; kind++) {
                // These are copies of the loop counters, because a lambda can only capture
                // effectively final locals. Capturing net or kind directly would not compile.
                int netType = net;
                int fileType = kind;
                addRow(context, list, kinds[kind], kind, kinds.length, v -> presentFragment(new AutoDownloadSettingsFragment(netType, fileType)));
            }
        }
        String autoSave = LocaleController.getString("AutoSavePhotos", R.string.AutoSavePhotos);
        addHeader(context, list, autoSave);
        // A section of one row: with count 1 none of addRow's shape branches run.
        addRow(context, list, autoSave, 0, 1, v -> presentFragment(new AutoSaveSettingsFragment()));

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        FrameLayout frameLayout = new FrameLayout(context);
        // Uses the same colour as the headers, so each header blends into the background between
        // the row groups.
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentView = frameLayout;
        return fragmentView;
    }

    private static void addHeader(Context context, LinearLayout list, String text) {
        HintTextCell header = new HintTextCell(context);
        header.setText(text);
        header.setShowDivider(false);
        header.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        list.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
    }

    /**
     * index and count place the row within its group and choose its shape. For count 3, index 0
     * gets rounded top corners, index 2 hides its divider and index 1 gets square corners. With
     * count 1 no branch runs.
     */
    private static void addRow(Context context, LinearLayout list, String text, int index, int count, View.OnClickListener listener) {
        RoundedIconTextCell cell = new RoundedIconTextCell(context);
        // The last flag is true for every row except the group's last, so for count 1 it is false.
        cell.setTextContent(text, "", true, index != count - 1);
        if (count > 1 && index == 0) {
            cell.roundTopCorners();
        } else if (count > 1 && index == count - 1) {
            cell.hideDivider();
        } else if (count > 1) {
            cell.squareCorners();
        }
        cell.setOnClickListener(listener);
        list.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 0));
    }
}
