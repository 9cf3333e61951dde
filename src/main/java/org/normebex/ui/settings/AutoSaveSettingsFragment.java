/*
 * Shows the auto-save settings screen: a header row and four switches, one for each chat kind,
 * each bound to a flag of the media controller's auto-save settings. createView fetches that
 * settings object before building the adapter, since binding reads its four flags directly. A tap
 * on a switch row flips the cell, copies its new state into the matching flag and hands the whole
 * object back to the media controller to store. onFragmentCreate must run first so that the row
 * positions exist.
 */
package org.normebex.ui.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.HintTextCell;
import org.normebex.ui.Cells.MemberRightsSheet;
import org.normebex.ui.Cells.RoundedIconTextCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class AutoSaveSettingsFragment extends BaseFragment {
    private int headerRow;

    private int contactRow;
    private int privateRow;
    private int groupRow;
    private int channelRow;
    private int rowCount;

    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    private AutoSaveAdapter adapter;

    private MediaController.AutoSaveSettings autoSaveSettings;

    public AutoSaveSettingsFragment() {
        super();

        // Positions start at -1 so no adapter position matches a row before layout.
        headerRow 		= -1;
        contactRow 		= -1;
        privateRow  	= -1;
        groupRow 		= -1;
        channelRow 		= -1;
        rowCount 		= -1;
    }

    /**
     * Lays out five rows in order: the header at 0, then contacts, private chats, groups and
     * channels at 1 to 4.
     */
    private void assignRowPositions() {
        rowCount = 0;

        headerRow 	= rowCount ++;

        contactRow 	= rowCount ++;
        privateRow 	= rowCount ++;
        groupRow 	= rowCount ++;
        channelRow 	= rowCount ++;
    }

    @Override
    public boolean onFragmentCreate() {
        // Without this, rowCount stays -1 and the list has no valid item count.
        assignRowPositions();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("AutoSavePhotos", R.string.AutoSavePhotos));
        actionBar.setAllowTitleUpdates(true);
        actionBar.setBackgroundColor(Theme.getColor("fragmentBackground"));
        // An item id of -1 closes the screen; other ids are ignored.
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int itemId) {
                if (itemId == -1) {
                    finishFragment();
                }
            }
        });

        // Fetched before the adapter is set, because binding reads the flags straight from this
        // object and would hit a null reference without it.
        autoSaveSettings = MediaController.getInstance().getAutoSaveSettings();

        adapter = new AutoSaveAdapter(context);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.getColor("fragmentBackground"));

        listView = new RecyclerListView(context, null, null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setLayoutManager(layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
        listView.setAdapter(adapter);
        // Switch clicks are handled here by position, not by listeners on the cells as in the
        // download screen.
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == contactRow) {
                    // The instanceof check keeps a click on some other cell type from being cast.
                    if (view instanceof RoundedIconTextCell) {
                        RoundedIconTextCell cell = (RoundedIconTextCell) view;
                        cell.setChecked(!cell.isChecked());
                        // The flag takes the cell's new state, so the stored value matches what
                        // the switch shows.
                        autoSaveSettings.contacts = cell.isChecked();
                    }
                } else if (position == privateRow) {
                    if (view instanceof RoundedIconTextCell) {
                        RoundedIconTextCell cell = (RoundedIconTextCell) view;
                        cell.setChecked(!cell.isChecked());
                        autoSaveSettings.privateChats = cell.isChecked();
                    }
                } else if (position == groupRow) {
                    if (view instanceof RoundedIconTextCell) {
                        RoundedIconTextCell cell = (RoundedIconTextCell) view;
                        cell.setChecked(!cell.isChecked());
                        autoSaveSettings.groups = cell.isChecked();
                    }
                } else if (position == channelRow) {
                    if (view instanceof RoundedIconTextCell) {
                        RoundedIconTextCell cell = (RoundedIconTextCell) view;
                        cell.setChecked(!cell.isChecked());
                        autoSaveSettings.channels = cell.isChecked();
                    }
                }

                // Runs after the position checks for every click that reaches this listener,
                // storing the whole settings object even when no flag changed.
                MediaController.getInstance().saveAutoSaveSettings(autoSaveSettings);
            }
        });

        return fragmentView;
    }

    /**
     * Renders rows only from autoSaveSettings and keeps no state beyond the context; all writes
     * happen in the list's click listener.
     */
    private class AutoSaveAdapter extends RecyclerListView.SelectionAdapter {
        private Context context;

        public AutoSaveAdapter (Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only the four switch rows can be selected; the header cannot.
            int position = holder.getAdapterPosition();
            return position == contactRow || position == privateRow
                    || position == groupRow || position == channelRow;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Switch rows use type 1; the header and any position that matches no row use type 0.
            if (position == headerRow) {
                return 0;
            }
            if (position == contactRow || position == privateRow ||
                    position == groupRow || position == channelRow) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 1:
                    RoundedIconTextCell cell = (RoundedIconTextCell) holder.itemView;
                    // Each row shows one flag. Contacts rounds the card's top corners, the middle
                    // rows square theirs, and channels, the last row, hides its divider.
                    if (position == contactRow) {
                        String text = LocaleController.getString("AutoDownloadContact", R.string.AutoDownloadContact);
                        boolean value = autoSaveSettings.contacts;
                        cell.setSwitchContent(text, value, null, null, false, true);
                        cell.roundTopCorners();
                    } else if (position == privateRow) {
                        String text = LocaleController.getString("AutoDownloadPrivate", R.string.AutoDownloadPrivate);
                        boolean value = autoSaveSettings.privateChats;
                        cell.setSwitchContent(text, value, null, null, false, true);
                        cell.squareCorners();
                    } else if (position == groupRow) {
                        String text = LocaleController.getString("AutoDownloadGroup", R.string.AutoDownloadGroup);
                        boolean value = autoSaveSettings.groups;
                        cell.setSwitchContent(text, value, null, null, false, true);
                        cell.squareCorners();
                    } else if (position == channelRow) {
                        String text = LocaleController.getString("AutoDownloadChannel", R.string.AutoDownloadChannel);
                        boolean value = autoSaveSettings.channels;
                        cell.setSwitchContent(text, value, null, null, false, false);
                        cell.hideDivider();
                    }
                    break;
                case 0:
                    HintTextCell headerHintCell = (HintTextCell) holder.itemView;
                    // Header styling is applied again on each bind: 20 dp left text padding, a
                    // grey background and no divider.
                    headerHintCell.getTextView().setPadding(AndroidUtilities.dp(20), 0, 0, 0);
                    headerHintCell.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
                    headerHintCell.setShowDivider(false);
                    if (position == headerRow) {
                        headerHintCell.setText(LocaleController.getString("AutoSavePhotos", R.string.AutoSavePhotos));
                    }
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new HintTextCell(context);
                    break;
                case 1:
                    view = new RoundedIconTextCell(context);
                    break;
                case 2:
                    view = new MemberRightsSheet(context);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    break;
                default:
                    view = new ShadowCell(context);
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }
    }
}
