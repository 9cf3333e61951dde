/*
 * Shows an auto-download settings screen for one network kind and one media kind, chosen by the
 * two constructor arguments. onFragmentCreate picks the download controller's presets and
 * preference key for that network, then numbers the rows. createView builds a single list whose
 * adapter renders a header, four per-chat-kind switches and, for media other than photos, a size
 * header and size slider. Switches and the slider read their starting state from activePreset but
 * write into pendingPreset, store its string form in the main settings under presetKey, and then
 * ask the controller to update its presets. onFragmentCreate must run before the list is shown,
 * because row positions and presets are set there.
 */
package org.normebex.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.DownloadController;
import org.normebex.messenger.LocaleController;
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

public class AutoDownloadSettingsFragment extends BaseFragment {
    private static final int DEFAULT_VALUE = 1;

    private int headerRow;
    private int contactRow;
    private int privateRow;

    private int groupRow;
    private int channelRow;
    private int sizeHeaderRow;
    private int sizeRow;
    private int rowCount;

    /**
     * Any netType other than 0 or 1 falls through to the roaming preset. A fileType outside 0..2
     * leaves the title and header text empty, and it gets the document bit when typeMask is
     * chosen.
     */
    private int netType;
    private int fileType;

    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    private AutoDownloadAdapter adapter;

    /**
     * activePreset supplies the values shown when rows bind; pendingPreset is the controller's
     * stored preset for this network, and every edit goes into it.
     */
    private DownloadController.Preset activePreset;
    private DownloadController.Preset pendingPreset;
    /**
     * Holds the most recently bound size slider; the slider's value-change callback reads from it
     * and does nothing until a bind has set it.
     */
    MemberRightsSheet sizeCell;

    /**
     * The single bit for this media kind inside each per-chat-kind mask entry; it is set when the
     * adapter is built, so it stays 0 until createView runs.
     */
    private int typeMask;
    /**
     * Names the main-settings entry that receives pendingPreset's string form after each change.
     */
    private String presetKey;
    private String currentPresetKey;

    public AutoDownloadSettingsFragment (int netType, int fileType) {
        super();

        // Positions start at -1 so that a row the layout does not use, such as the size rows for
        // photos, never equals a real adapter position.
        headerRow = -1;
        contactRow = -1;
        privateRow = -1;
        groupRow = -1;
        channelRow = -1;
        sizeHeaderRow = -1;
        sizeRow = -1;
        rowCount = -1;
        this.netType = netType;
        this.fileType = fileType;
    }

    /**
     * Numbers the rows in display order. Photos (fileType 0) get five rows at positions 0 to 4;
     * video or documents add the size header at 5 and the slider at 6, for seven rows in all.
     */
    private void assignRowPositions(){
        rowCount = 0;

        headerRow 	= rowCount ++;

        contactRow 	= rowCount ++;
        privateRow 	= rowCount ++;
        groupRow 	= rowCount ++;
        channelRow 	= rowCount ++;

        if (fileType != 0) {
            sizeHeaderRow = rowCount++;
            sizeRow = rowCount++;
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // The presets and the key are all chosen in the same branch, so edits always go to the
        // network whose values the screen shows.
        if (netType == 0) { // is mobile network
            activePreset = getDownloadController().getCurrentMobilePreset();
            pendingPreset = getDownloadController().mobilePreset;
            presetKey = "mobilePreset";
            currentPresetKey = "currentMobilePreset";
        } else if (netType == 1) { // is wifi
            activePreset = getDownloadController().getCurrentWifiPreset();
            pendingPreset = getDownloadController().wifiPreset;
            presetKey = "wifiPreset";
            currentPresetKey = "currentWifiPreset";
        } else { // is roaming
            activePreset = getDownloadController().getCurrentRoamingPreset();
            pendingPreset = getDownloadController().roamingPreset;
            presetKey = "roamingPreset";
            currentPresetKey = "currentRoamingPreset";
        }

        // Must run before the list binds; otherwise every row position stays -1 and getItemCount
        // returns -1.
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
        // The title stays empty for a fileType outside 0..2.
        String title = "";
        if (fileType == 0) { // is photo
            title = LocaleController.getString("Images", R.string.Images);
        } else if (fileType == 1) { // is video
            title = LocaleController.getString("Videos", R.string.Videos);
        } else if (fileType == 2) { // is document
            title = LocaleController.getString("MediaDocument", R.string.MediaDocument);
        }
        actionBar.setTitle(title);
        actionBar.setAllowTitleUpdates(true);

        actionBar.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        // An item id of -1 closes the screen; other ids are ignored.
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int itemId) {
                if (itemId == -1) {
                    finishFragment();
                }
            }
        });

        // The adapter is built before the list is shown because its constructor sets typeMask,
        // which binding and the slider callback both read.
        adapter = new AutoDownloadAdapter(context);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.getColor("fragmentBackground"));

        listView = new RecyclerListView(context, null, null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setLayoutManager(layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
        listView.setAdapter(adapter);
        // The list's row click does nothing; each switch row handles its own click through a
        // listener attached when it binds.
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        return fragmentView;
    }

    /**
     * Renders the rows by position and writes each change straight to the preferences, so the
     * screen has no separate save step.
     */
    private class AutoDownloadAdapter extends RecyclerListView.SelectionAdapter {
        private Context context;
        /**
         * One editor, created with the adapter from the account's main settings, is reused for
         * every write; apply stores each change without blocking the click.
         */
        private SharedPreferences.Editor editor;

        public AutoDownloadAdapter (Context context) {
            this.context = context;
            this.editor = getAccountController().getMainSettings().edit();

            // bit of the current media type in the preset masks
            if (fileType == 0) { // is photo
                typeMask = 1;
            } else if (fileType == 1) { // is video
                typeMask = 4;
            } else {
                // Any fileType other than 0 or 1, not only 2, uses bit 8.
                typeMask = 8;
            }
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only the four switches and the slider respond to clicks; the header rows do not.
            int position = holder.getAdapterPosition();
            return position == contactRow || position == privateRow
                || position == groupRow || position == channelRow || position == sizeRow;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a header text cell, 1 a switch cell and 2 the size slider; a position that
            // matches no row also falls back to 0.
            if (position == headerRow || position == sizeHeaderRow) {
                return 0;
            }
            if (position == contactRow || position == privateRow ||
                    position == groupRow || position == channelRow) {
                return 1;
            }
            if (position == sizeRow) {
                return 2;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 1:
                    // Each switch row reads bit typeMask of one mask entry: index 0 for contacts,
                    // 1 private chats, 2 groups, 3 channels.
                    RoundedIconTextCell cell = (RoundedIconTextCell) holder.itemView;
                    if (position == contactRow) {
                        String text = LocaleController.getString("AutoDownloadContact", R.string.AutoDownloadContact);
                        boolean value = (activePreset.mask[0] & typeMask) != 0;
                        cell.setSwitchContent(text, value, null, null, false, true);
                        // Only the first switch rounds its top corners, the middle two square
                        // theirs, and the last hides its divider, so the four read as one card.
                        cell.roundTopCorners();

                        // The listener is set on every bind and replaces the earlier one, so a
                        // recycled cell edits the row it now shows.
                        cell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Flips the switch, then sets or clears only this media's bit. For
                                // video (typeMask 4) with mask[0] equal to 1, turning on gives 1 |
                                // 4 = 5 and turning off gives 5 & ~4 = 1, so other media bits are
                                // kept.
                                cell.setChecked(!cell.isChecked());
                                if (cell.isChecked()) {
                                    pendingPreset.mask[0] |= typeMask;
                                } else {
                                    pendingPreset.mask[0] &= ~typeMask;
                                }
                                // The whole pending preset is rewritten under presetKey, not just
                                // the changed bit.
                                editor.putString(presetKey, pendingPreset.toString());
                                editor.apply();

                                // Runs after apply, which updates the in-memory preferences at
                                // once, so the controller sees the new value.
                                getDownloadController().updatePresets();
                            }
                        });
                    } else if (position == privateRow) {
                        String text = LocaleController.getString("AutoDownloadPrivate", R.string.AutoDownloadPrivate);
                        boolean value = (activePreset.mask[1] & typeMask) != 0;
                        cell.setSwitchContent(text, value, null, null, false, true);
                        cell.squareCorners();
                        cell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cell.setChecked(!cell.isChecked());
                                if (cell.isChecked()) {
                                    pendingPreset.mask[1] |= typeMask;
                                } else {
                                    pendingPreset.mask[1] &= ~typeMask;
                                }
                                editor.putString(presetKey, pendingPreset.toString());
                                editor.apply();

                                getDownloadController().updatePresets();
                            }
                        });
                    } else if (position == groupRow) {
                        String text = LocaleController.getString("AutoDownloadGroup", R.string.AutoDownloadGroup);
                        boolean value = (activePreset.mask[2] & typeMask) != 0;
                        cell.setSwitchContent(text, value, null, null, false, true);
                        cell.squareCorners();
                        cell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cell.setChecked(!cell.isChecked());
                                if (cell.isChecked()) {
                                    pendingPreset.mask[2] |= typeMask;
                                } else {
                                    pendingPreset.mask[2] &= ~typeMask;
                                }
                                editor.putString(presetKey, pendingPreset.toString());
                                editor.apply();

                                getDownloadController().updatePresets();
                            }
                        });
                    } else if (position == channelRow) {
                        String text = LocaleController.getString("AutoDownloadChannel", R.string.AutoDownloadChannel);
                        boolean value = (activePreset.mask[3] & typeMask) != 0;
                        cell.setSwitchContent(text, value, null, null, false, false);
                        cell.hideDivider();
                        cell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cell.setChecked(!cell.isChecked());
                                if (cell.isChecked()) {
                                    pendingPreset.mask[3] |= typeMask;
                                } else {
                                    pendingPreset.mask[3] &= ~typeMask;
                                }
                                editor.putString(presetKey, pendingPreset.toString());
                                editor.apply();

                                getDownloadController().updatePresets();
                            }
                        });
                    }
                    break;
                case 2:
                    // Kept in sizeCell so the slider's change callback can read its value back.
                    sizeCell = (MemberRightsSheet) holder.itemView;
                    // Layout params and the rounded background are reset on every bind, giving the
                    // slider 16 dp side margins and 10 dp corners.
                    ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = AndroidUtilities.dp(16);
                    params.rightMargin = AndroidUtilities.dp(16);
                    sizeCell.setLayoutParams(params);
                    sizeCell.setBackground(Theme.createRoundRectDrawable(
                            AndroidUtilities.dp(10), Theme.getColor("windowBackgroundWhite")));

                    // typeToIndex maps this media's bit to its slot in sizes; the slider starts at
                    // the active preset's size for that slot.
                    int typeIndex = DownloadController.typeToIndex(typeMask);
                    sizeCell.setValue(activePreset.sizes[typeIndex]);
                    break;
                case 0:
                    HintTextCell headerHintCell = (HintTextCell) holder.itemView;
                    headerHintCell.getTextView().setPadding(AndroidUtilities.dp(20), 0, 0, 0);
                    headerHintCell.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
                    headerHintCell.setShowDivider(false);
                    // The main header text follows fileType; the size header only exists when
                    // fileType is not 0.
                    if (position == headerRow) {
                        if (fileType == 0) {
                            headerHintCell.setText(LocaleController.getString("AutoDownImage", R.string.AutoDownImage));
                        } else if (fileType == 1) {
                            headerHintCell.setText(LocaleController.getString("AutoDownGifVideo", R.string.AutoDownGifVideo));
                        } else if (fileType == 2) {
                            headerHintCell.setText(LocaleController.getString("AutoDownFile", R.string.AutoDownFile));
                        }
                    } else if (position == sizeHeaderRow) {
                        headerHintCell.setText(LocaleController.getString("AutoDownSize", R.string.AutoDownSize));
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
                    // An anonymous subclass, so that each value change writes this media's size
                    // into pendingPreset and persists it the same way the switches do.
                    view = new MemberRightsSheet(context) {
                        @Override
                        protected void onValueChanged(int newValue) {
                            // Skips changes that arrive before any bind has stored the slider; the
                            // value is read back from sizeCell and cast to int rather than taken
                            // from newValue.
                            if (sizeCell != null) {
                                int typeIndex = DownloadController.typeToIndex(typeMask);
                                pendingPreset.sizes[typeIndex] = (int) sizeCell.getValue();
                                editor.putString(presetKey, pendingPreset.toString());
                                editor.apply();

                                getDownloadController().updatePresets();
                            }
                        }
                    };
                    break;
                default:
                    view = new ShadowCell(context);
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }
    }
}
