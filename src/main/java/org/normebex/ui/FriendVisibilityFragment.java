/*
 * Shows and edits one user-id list from the moments privacy setting: the notView list for NoWath
 * or the invisible list for NoAllowWath. createView builds the list and its empty view and shows
 * the setting passed in. fetchSettings then loads a fresh setting, and its callbacks replace
 * setting and call reloadSelectedIds, which parses the chosen list on the UI thread. Picking users
 * through the plus menu or swiping a row away changes selectedIds and calls saveSettings, which
 * writes both lists into settingBuilder and setting. Nothing is sent from here: the builder and
 * setting go to the callback in onFragmentDestroy, and only after at least one save.
 */
package org.normebex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ThemeDescription;
import org.normebex.ui.Cells.ContactCell;
import org.normebex.ui.Cells.HeaderCell;
import org.normebex.ui.Cells.UserCell;
import org.normebex.ui.chat.ChatLauncher;
import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.db.dbmodel.SettingDM;
import org.normebex.ui.myviews.slidelayout.SlideHelper;
import org.normebex.ui.myviews.slidelayout.SlideLayout;

import srv.contact.Contact;

import x260ky.m720gs.a2m0t.wz00h.R;

public class FriendVisibilityFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * View type returned for the position equal to the id count; onCreateViewHolder builds a
     * HeaderCell for any type other than 0.
     */
    private static final int VIEW_TYPE_FOOTER = 1;
    private EmptyStateView emptyView;
    private SelectedUsersAdapter adapter;
    /**
     * User ids shown as rows, in list order. reloadSelectedIds and the picker callback replace the
     * whole list, while the swipe delete edits it in place.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * Receives settingBuilder and setting in onFragmentDestroy.
     */
    PrivacySettingsFragment.SettingCallback callback;
    /**
     * Accumulates the outgoing setting. Each saveSettings call overwrites the same five fields, so
     * the last save wins.
     */
    Contact.PrivateSetting.Builder settingBuilder = Contact.PrivateSetting.newBuilder();
    /**
     * Last known setting. It is null until given in the constructor or loaded, and saveSettings
     * creates it if it is still null.
     */
    private SettingDM setting;
    private VisibilityType visibilityType;
    private RecyclerListView listView;
    /**
     * Set by the first saveSettings call and never cleared; it gates the callback on destroy.
     */
    private boolean saveRequested;
    /**
     * True from fetchSettings until the next reloadSelectedIds run on the UI thread.
     */
    boolean loading;

    public FriendVisibilityFragment(VisibilityType actType, SettingDM setting, PrivacySettingsFragment.SettingCallback callback) {
        this.callback = callback;
        this.setting = setting;
        this.visibilityType = actType;
    }

    /**
     * Rebuilds selectedIds on the UI thread from the setting list that matches visibilityType,
     * then toggles the empty view and refreshes the rows. It dereferences emptyView without a
     * check, so it may only run after createView has built it.
     */
    private void reloadSelectedIds() {
        AndroidUtilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loading = false;
                if (visibilityType == VisibilityType.NoWath) {
                    selectedIds = AndroidUtilities.splitIds(setting != null ? setting.getNotView() : "");
                    for (int i = 0; i < selectedIds.size(); i++) {
                        // Ids with no cached user are dropped. remove(i--) keeps i on the element
                        // that shifted down: for [5, 7, 9] with 7 unknown, i goes 1, 0, 1, and 9
                        // is still checked.
                        if (getMessagesController().getUser(selectedIds.get(i)) == null)
                            selectedIds.remove(i--);
                    }
                }
                // The same filtering, applied to the invisible list instead.
                if (visibilityType == VisibilityType.NoAllowWath) {
                    selectedIds = AndroidUtilities.splitIds(setting != null ? setting.getInvisible() : "");
                    for (int i = 0; i < selectedIds.size(); i++) {
                        if (getMessagesController().getUser(selectedIds.get(i)) == null)
                            selectedIds.remove(i--);
                    }
                }
                if (!selectedIds.isEmpty()) {
                    emptyView.hide();
                } else {
                    emptyView.show();
                }
                // adapter only exists once createView has run.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Writes the edited ids into this type's list and carries the other list over from setting
     * unchanged, so a save never clears the list this screen does not show. It then mirrors both
     * lists into setting and reloads. The rows are re-parsed from the joined string, so their
     * order follows that string and ids without a known user drop out.
     */
    private void saveSettings() {
        saveRequested = true;
        settingBuilder.setUserId(getUserConfig().getClientUserId());
        if (visibilityType == VisibilityType.NoWath) {
            settingBuilder.setNotView(AndroidUtilities.joinIds(selectedIds));
            settingBuilder.setInvisible(setting == null ? "" : setting.getInvisible());
        }
        if (visibilityType == VisibilityType.NoAllowWath) {
            settingBuilder.setNotView(setting == null ? "" : setting.getNotView());
            settingBuilder.setInvisible(AndroidUtilities.joinIds(selectedIds));
        }
        // The defaults 1 and 10 apply only when no setting was ever known; otherwise the stored
        // values pass through.
        settingBuilder.setVisibleRange(setting == null ? 1 : setting.getVisibleRange());
        settingBuilder.setStrangerView(setting == null ? 10 : setting.getStrangerView());
        // A fresh SettingDM gives the two copies below a target; its other fields keep their
        // defaults.
        if (setting == null) {
            setting = new SettingDM();
        }
        setting.setNotView(settingBuilder.getNotView());
        setting.setInvisible(settingBuilder.getInvisible());
        reloadSelectedIds();
    }

    /**
     * Both SettingListener arguments do the same thing: they replace setting with the loaded one
     * and rebuild the rows from it, so the rows then follow the loaded data.
     */
    private void fetchSettings() {
        loading = true;
        getMomentsController().loadPrivacySettings(getUserConfig().getClientUserId(), new MomentsProtoController.SettingListener() {
            @Override
            public void onSettingLoaded(@NonNull SettingDM setting) {
                FriendVisibilityFragment.this.setting = setting;
                reloadSelectedIds();
            }
        }, new MomentsProtoController.SettingListener() {
            @Override
            public void onSettingLoaded(@NonNull SettingDM setting) {
                FriendVisibilityFragment.this.setting = setting;
                reloadSelectedIds();
            }
        }, new MomentsProtoController.ErrorCallback() {
            // Errors are ignored: the rows keep showing the previous setting and loading stays
            // true.
            @Override
            public void onError(@NonNull Throwable t) {
            }
        });
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {

        // Whenever any of the described colors changes, this resets the status color of each
        // visible UserCell to 0.
        ThemeDescription.ThemeDescriptionDelegate cellDelegate = new ThemeDescription.ThemeDescriptionDelegate() {
            @Override
            public void didSetColor(String key, int color) {
                int count = listView.getChildCount();
                for (int a = 0; a < count; a++) {
                    View child = listView.getChildAt(a);
                    if (child instanceof UserCell) {
                        ((UserCell) child).setStatusColor(0);
                    }
                }
            }
        };

        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundWhite"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_IMAGECOLOR, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "actionBarDefaultSelector"),

                new ThemeDescription(listView, ThemeDescription.FLAG_LISTSELECTOR, null, null, null, null, "listSelectorSDK21"),

                new ThemeDescription(emptyView, ThemeDescription.FLAG_PLACEHOLDER, null, null, null, null, "emptyListPlaceholder"),
                new ThemeDescription(emptyView, ThemeDescription.FLAG_PROGRESS, null, null, null, null, "progressCircle"),

                new ThemeDescription(listView, 0, new Class[]{HeaderCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteGrayText5"),
                new ThemeDescription(listView, 0, new Class[]{UserCell.class}, new String[]{"nameTextView"}, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(listView, 0, new Class[]{UserCell.class}, new String[]{"statusColor"}, null, null, cellDelegate, "windowBackgroundWhiteGrayText"),

                new ThemeDescription(listView, 0, new Class[]{UserCell.class}, null, new Drawable[]{Theme.AVATAR_ICON_1, Theme.AVATAR_ICON_2, Theme.AVATAR_ICON_3}, null, "avatar_text"),

                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundRed"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundOrange"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundViolet"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundGreen"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundCyan"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundBlue"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundPink"),
        };
    }

    @Override
    public boolean onFragmentCreate() {
        // Paired with the removal in onFragmentDestroy; each MOMENTS_UPDATED triggers a refetch.
        getNotificationCenter().addObserver(this, NotificationCenter.MOMENTS_UPDATED);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // The result is delivered before teardown, and only if a save happened while this screen
        // was alive.
        if (callback != null && saveRequested && settingBuilder != null)
            callback.onSettingResult(settingBuilder, setting);
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.MOMENTS_UPDATED);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setAllowTitleUpdates(true);
        // The title depends on which of the two lists is being edited.
        if (this.visibilityType == VisibilityType.NoAllowWath)
            actionBar.setTitle(LocaleController.getString("FriendSettingNoAllowWhoWatch", R.string.FriendSettingNoAllowWhoWatch));
        else
        if (this.visibilityType == VisibilityType.NoWath)
            actionBar.setTitle(LocaleController.getString("FriendSettingNoAWatchWho", R.string.FriendSettingNoAWatchWho));

        // Menu id -1 is the back button. Id 1 is the plus item added below, and it opens the user
        // picker.
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    // Picker arguments: friend mode, no groups, removal allowed, and this screen's
                    // title.
                    Bundle args = new Bundle();
                    args.putBoolean("isFriend", true);
                    args.putString("friendTitle", actionBar.getTitle());
                    args.putBoolean("isGroup", false);
                    args.putBoolean("isAllowRemove", true);
                    // Current ids are passed only when there are any, so an empty list sends no
                    // "ids" key.
                    if (selectedIds != null && !selectedIds.isEmpty())
                        args.putIntegerArrayList("ids", selectedIds);

                    MomentsVisibilityListActivity activity = new MomentsVisibilityListActivity(args);
                    activity.setMultiSelect(false);
                    activity.setOnSelectionListener(new MomentsVisibilityListActivity.OnSelectionListener() {
                        @Override
                        public void onSelected(final ArrayList<Integer> selected) {
                            AndroidUtilities.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A non-empty selection equal to the current list, in the
                                        // same order, returns early without saving. Otherwise the
                                        // own user id is dropped, though remove(Object) removes
                                        // only its first occurrence.
                                        if (selected != null && !selected.isEmpty()) {
                                            if (selected.equals(selectedIds)) {
                                                return;
                                            }

                                            // Remove self from the visibility list
                                            selected.remove(Integer.valueOf(getUserConfig().getClientUserId()));
                                        }
                                        // Example with own id 8: [3, 8, 3, 0] becomes [3, 3, 0],
                                        // then the set {3, 0}, then [3]. The HashSet copy drops
                                        // duplicates but leaves the order unspecified. An empty
                                        // selection is saved as an empty list.
                                        selectedIds = selected;
                                        HashSet<Integer> set = new HashSet<>(selectedIds);
                                        selectedIds = new ArrayList<>(set);
                                        // The set copy holds id 0 at most once, so one remove
                                        // clears it.
                                        selectedIds.remove(Integer.valueOf(0));
                                        saveSettings();
                                    } catch (Exception e) {
                                        FileLog.logException(e);
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    });
                    try {
                        presentFragment(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Id 1 matches the branch in the menu listener above.
        actionBar.getRightMenu().addItem(1, R.drawable.plus);
        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;

        emptyView = new EmptyStateView(context);
        emptyView.setText(LocaleController.getString("NoData", R.string.NoData));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));


        listView = new RecyclerListView(context, null, null);
        listView.setEmptyView(emptyView);
        ListViewHelper.setLinearLayoutManager(context, RecyclerView.VERTICAL, false, listView);


        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(adapter = new SelectedUsersAdapter(context));
        listView.setVerticalScrollbarPosition(LocaleController.isRTL ? RecyclerListView.SCROLLBAR_POSITION_LEFT : RecyclerListView.SCROLLBAR_POSITION_RIGHT);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Ignores positions that have no id behind them.
                if (position >= selectedIds.size()) return;

                Bundle args = new Bundle();
                // Opens a chat with the tapped user.
                args.putInt("user_id", selectedIds.get(position));
                try {
                    ChatLauncher.openChat(getContext(), args);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // Shows the setting given to the constructor at once, then asks for a fresh one that
        // replaces it when it arrives.
        reloadSelectedIds();
        fetchSettings();
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.MOMENTS_UPDATED) {
            // Any moments update reloads the setting and rebuilds the rows.
            fetchSettings();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows on return, so each row looks up its user again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * NoWath edits the notView list and NoAllowWath the invisible list, in both reloadSelectedIds
     * and saveSettings.
     */
    public enum VisibilityType {
        NoAllowWath, NoWath
    }

    /**
     * Each user row is a SlideLayout holding a ContactCell, with a delete button revealed by
     * swiping. Only the row at selectedPosition is left open on bind.
     */
    private class SelectedUsersAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;
        /**
         * Position of the row last swiped open. It starts at 0, so row 0 is not closed on its
         * first bind.
         */
        private int selectedPosition;

        public SelectedUsersAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only user rows respond to clicks.
            switch (holder.getItemViewType()) {
                case 0:
                    return true;
            }
            return false;
        }

        @Override
        public int getItemCount() {
            // One row per id; a null or empty list gives no rows.
            return selectedIds == null || selectedIds.isEmpty() ? 0 : selectedIds.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The index equal to the id count maps to the footer type, and every other index maps
            // to a user row.
            if (position == selectedIds.size()) {
                return VIEW_TYPE_FOOTER;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            switch (holder.getItemViewType()) {
                case 0:

                    // With no cached user the row is left as it was; reloadSelectedIds normally
                    // drops such ids first.
                    TLRPC.User user = getMessagesController().getUser(selectedIds.get(position));

                    if (user != null) {
                        SlideLayout layout = (SlideLayout) holder.itemView;

                        // Closing every row except selectedPosition on bind keeps at most one row
                        // open.
                        if (position != selectedPosition) layout.close();
                        layout.setOnOpenListener(new SlideLayout.OnOpenListener() {
                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void isOpen() {
                                // Opening a row records its position and rebinds all rows, which
                                // closes any other open row.
                                selectedPosition = position;
                                notifyDataSetChanged();
                            }
                        });

                        layout.setOnDeleteListener(new SlideLayout.OnDeleteListener() {
                            @Override
                            public void onDelete(int index) {
                                // position was captured at bind time, so it is range-checked
                                // again, and the fragment must still be attached. remove(int)
                                // takes the index overload and deletes that row; the save then
                                // rewrites both lists and reloads.
                                if (position < selectedIds.size() && getParentActivity() != null) {
                                    selectedIds.remove(position);
                                    saveSettings();
                                }
                            }
                        });
                        final ContactCell cell = (ContactCell) layout.getContentView();
                        cell.setData(user, null, null, 0);

                        // The status line is hidden in this list.
                        cell.getStatusView().setVisibility(View.GONE);
                    }

                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            switch (viewType) {
                case 0:

                    ContactCell cell = new ContactCell(context, 13, 0, false, true);
                    SlideLayout content = new SlideLayout(parent.getContext());
                    content.setContentView(cell);
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    content.setLayoutParams(lp);
                    content.setBackground(Theme.getSelectorDrawable(false));

                    SlideHelper sh = new SlideHelper();
                    content.setSlideHelper(sh);
                    content.setSlideEnabled(true);
                    TextView delete = new TextView(content.getContext());
                    delete.setGravity(Gravity.CENTER);
                    delete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    delete.setText(LocaleController.getString("FriendWathingListRemove", R.string.FriendWathingListRemove));
                    // The delete button is 120 dp wide and fills the row height.
                    LinearLayout.LayoutParams ldelete = new LinearLayout.LayoutParams(AndroidUtilities.dp(120), ViewGroup.LayoutParams.MATCH_PARENT);

                    delete.setLayoutParams(ldelete);
                    delete.setBackgroundColor(Theme.getColor("key_global_slide_item_delete_bg"));
                    delete.setTextColor(Theme.getColor("avatar_text"));
                    content.addMenuView(delete);

                    v = content;
                    break;
                // Any type other than 0, such as the footer, gets a HeaderCell.
                default:

                    v = new HeaderCell(context);
                    break;
            }
            return new RecyclerListView.ListViewHolder(v);
        }
    }
}
