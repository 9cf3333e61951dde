/*
 * Shows a five-row list of moment settings read from a SettingDM held in currentSetting.
 * onFragmentCreate registers for the two moment-settings notifications and lays out the row
 * positions. createView builds the list and starts observeSettings, whose load and update
 * callbacks replace currentSetting and queue a redraw on the UI thread. Tapping one of the four
 * value rows opens a child screen that receives currentSetting and settingCallback. That callback
 * lands in onSettingsSaved, which stores the new value, rebuilds the rows and, given a builder,
 * saves it through the moments controller, reloading the stored setting if the save fails.
 */
package org.normebex.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ThemeDescription;
import org.normebex.ui.Cells.HintTextCell;
import org.normebex.ui.Cells.ProfileCell;
import org.normebex.ui.Cells.RadioCell2;
import org.normebex.ui.Cells.SessionsHeaderCell;
import org.normebex.ui.Cells.TextDetailCell;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.db.dbmodel.SettingDM;

import srv.contact.Contact;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Implements the notification delegate so that both settings notifications can trigger a reload.
 */
public class PrivacySettingsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private RecyclerListView recyclerView;
    private PrivacyAdapter adapter;
    /**
     * Last setting received from a load, update, save result or child screen. It is null until the
     * first one arrives, and the bind and click paths check for that.
     */
    private SettingDM currentSetting;

    /**
     * Handed to each child screen, so every child reports its result back through onSettingsSaved.
     */
    SettingCallback settingCallback;
    public static void ignoreError(Throwable throwable) {}

    /**
     * The row count and row indexes are set only by updatePositions. Until then itemCount is 0 and
     * each index is -1.
     */
    private int itemCount;
    private int watchRulePosition = -1;
    private int noAllowWatchPosition = -1;
    private int noWatchPosition = -1;
    private int friendScopePosition = -1;
    private int strangerScopePosition = -1;
    public PrivacySettingsFragment() {
        // Routes every child screen result into onSettingsSaved.
        settingCallback = (privateSettingBuilder, setting) -> onSettingsSaved(privateSettingBuilder, setting);
    }

    /**
     * Redraws every row, and does nothing before createView has made the adapter.
     */
    private void notifyListChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the redraw to the UI thread instead of running it in the caller's thread.
     */
    private void scheduleRefresh() {
        AndroidUtilities.runOnUIThread(this::notifyListChanged);
    }

    /**
     * Maps the stored friend range code to its label: 1, 2 and 3 give the all, half-year and
     * one-month strings, and any other code gives an empty value.
     */
    private String getFriendScopeLabel(int scope) {
        switch (scope) {
            case 1:
                return LocaleController.getString("FriendSettingAll", R.string.FriendSettingAll);
            case 2:
                return LocaleController.getString("FriendSettingHalfYear", R.string.FriendSettingHalfYear);
            case 3:
                return LocaleController.getString("FriendSettingOneMon", R.string.FriendSettingOneMon);
            default:
                return "";
        }
    }

    /**
     * Stranger range codes start at 10: 10, 11 and 12 give the SevenDay, HalfMon and AllNot
     * strings, and anything else shows empty.
     */
    private String getStrangerScopeLabel(int scope) {
        switch (scope) {
            case 10:
                return LocaleController.getString("StrangerSettingSevenDay", R.string.StrangerSettingSevenDay);
            case 11:
                return LocaleController.getString("StrangerSettingHalfMon", R.string.StrangerSettingHalfMon);
            case 12:
                return LocaleController.getString("StrangerSettingAllNot", R.string.StrangerSettingAllNot);
            default:
                return "";
        }
    }

    /**
     * Asks the moments controller for the current user's settings and passes three callbacks: the
     * first result, later updates, and errors. It is called from createView, on both settings
     * notifications and after a failed save, so it can run many times while the fragment lives.
     */
    private void observeSettings() {
        getMomentsController().loadSettings(
            getUserConfig().getClientUserId(),
            this::onSettingsLoaded,
            this::onSettingsUpdated,
            PrivacySettingsFragment::logSettingsError
        );
    }

    /**
     * Positions are compared in order and the first match returns. A click on the hint row matches
     * none of them and has no effect.
     */
    private void onItemClick(View view, int position) {
        if (position == noAllowWatchPosition) {
            presentFragment(new FriendVisibilityFragment(
                FriendVisibilityFragment.VisibilityType.NoAllowWath,
                currentSetting,
                settingCallback
            ));
            return;
        }
        if (position == noWatchPosition) {
            presentFragment(new FriendVisibilityFragment(
                FriendVisibilityFragment.VisibilityType.NoWath,
                currentSetting,
                settingCallback
            ));
            return;
        }
        if (position == friendScopePosition) {
            // Preselects the range for the child screen: visible range 1 gives all, 2 gives
            // halfYear, and any other stored value, including 3, falls to oneMon. With no setting
            // yet, all is kept.
            VisibilityRangeFragment.VisibilityRange scopeType = VisibilityRangeFragment.VisibilityRange.all;
            if (currentSetting != null) {
                switch (currentSetting.getVisibleRange()) {
                    case 1:
                        scopeType = VisibilityRangeFragment.VisibilityRange.all;
                        break;
                    case 2:
                        scopeType = VisibilityRangeFragment.VisibilityRange.halfYear;
                        break;
                    default:
                        scopeType = VisibilityRangeFragment.VisibilityRange.oneMon;
                        break;
                }
            }
            // The boolean is true here and false for the stranger row; apart from the range passed
            // in, it is the only difference between the two calls.
            presentFragment(new VisibilityRangeFragment(
                scopeType,
                true,
                currentSetting,
                settingCallback
            ));
            return;
        }
        if (position == strangerScopePosition) {
            // Stranger code 10 selects sevenDay, 11 selects halfMon and every other code selects
            // allNot. For example, a stored 12 opens with allNot.
            VisibilityRangeFragment.VisibilityRange scopeType = VisibilityRangeFragment.VisibilityRange.all;
            if (currentSetting != null) {
                switch (currentSetting.getStrangerView()) {
                    case 10:
                        scopeType = VisibilityRangeFragment.VisibilityRange.sevenDay;
                        break;
                    case 11:
                        scopeType = VisibilityRangeFragment.VisibilityRange.halfMon;
                        break;
                    default:
                        scopeType = VisibilityRangeFragment.VisibilityRange.allNot;
                        break;
                }
            }
            presentFragment(new VisibilityRangeFragment(
                scopeType,
                false,
                currentSetting,
                settingCallback
            ));
        }
    }

    /**
     * Both load callbacks replace the setting and queue a redraw. Row positions stay as they are,
     * because updatePositions does not depend on the setting.
     */
    private void onSettingsLoaded(SettingDM setting) {
        currentSetting = setting;
        scheduleRefresh();
    }

    private void onSettingsUpdated(SettingDM setting) {
        currentSetting = setting;
        scheduleRefresh();
    }

    /**
     * Errors are written to the log only when logging is enabled in the build. Nothing on screen
     * changes.
     */
    private static void logSettingsError(Throwable throwable) {
        if (BuildVars.LOGS_ENABLED) {
            FileLog.e(throwable);
        }
    }

    /**
     * Adapter over the fixed rows. Row content is read from currentSetting at bind time, so any
     * redraw picks up the newest value.
     */
    private class PrivacyAdapter extends RecyclerListView.SelectionAdapter {

        private Context mContext;

        public PrivacyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only the four value rows respond to taps; the hint row at watchRulePosition stays
            // disabled.
            int position = holder.getAdapterPosition();

            return position == friendScopePosition ||
                    position == noAllowWatchPosition ||
                    position == noWatchPosition ||
                    position == strangerScopePosition;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a TextDetailCell value row and type 2 is the hint text. With the positions
            // from updatePositions, every index from 0 to 4 maps to 1 or 2.
            if (position == noAllowWatchPosition || position == noWatchPosition || position == friendScopePosition || position == strangerScopePosition) {
                return 1;
            } else if (position == watchRulePosition) {
                return 2;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {
                    break;
                }
                case 1: {
                    TextDetailCell textCell = (TextDetailCell) holder.itemView;
                    int noAllowPostion = noAllowWatchPosition;
                    if (position == noAllowPostion) {
                        ArrayList<Integer> rules = null;
                        // The invisible list is converted to ints and then pruned of ids the
                        // messages controller cannot resolve, so the count covers only known
                        // users.
                        if (currentSetting != null && !currentSetting.getInvisible().isEmpty()) {
                            rules = AndroidUtilities.toIntList(currentSetting.getInvisible());
                            // drop users that can no longer be resolved
                            for (int j = 0; j < rules.size(); j++) {
                                // Removing by index shifts the later ids down, so j is stepped
                                // back to test the element now at j. For example, [5, 7, 9] with 7
                                // unknown becomes [5, 9], and 9 is still tested.
                                if (getMessagesController().getUser(rules.get(j)) == null) {
                                    rules.remove(j);
                                    j--;
                                }
                            }
                        }
                        textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                        String detailText = "";
                        // The value is the bare count as text, such as "2". With no setting, an
                        // empty list or no resolvable ids, it stays empty.
                        if (rules != null && rules.size() != 0) {
                            detailText = ((detailText + rules.size())
                            );
                        }
                        textCell.setTextAndValue(LocaleController.getString("FriendSettingNoAllowWhoWatch", R.string.FriendSettingNoAllowWhoWatch), detailText, true);
                        return;
                    } else if (position == noWatchPosition) {
                        ArrayList<Integer> rules = null;
                        // Same pruning and count as the row above, using the not-view list.
                        if (currentSetting != null && !currentSetting.getNotView().isEmpty()) {
                            rules = AndroidUtilities.toIntList(currentSetting.getNotView());
                            // drop users that can no longer be resolved
                            for (int j = 0; j < rules.size(); j++) {
                                if (getMessagesController().getUser(rules.get(j)) == null) {
                                    rules.remove(j);
                                    j--;
                                }
                            }
                        }
                        textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                        String detailText = "";
                        if (rules != null && rules.size() != 0) {
                            detailText = ((detailText + rules.size())
                            );
                        }
                        textCell.setTextAndValue(LocaleController.getString("FriendSettingNoAWatchWho", R.string.FriendSettingNoAWatchWho), detailText, true);
                        return;
                    } else if (position == friendScopePosition) {
                        textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                        String scopeText = LocaleController.getString("FriendSettingAllowScope", R.string.FriendSettingAllowScope);
                        // Without a setting, the friend row shows the label for code 1.
                        String detailText = currentSetting != null ? getFriendScopeLabel(currentSetting.getVisibleRange()) : getFriendScopeLabel(1);
                        textCell.setTextAndValue(scopeText, detailText, true);
                    } else if (position == strangerScopePosition) {
                        textCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                        String scopeText = LocaleController.getString("StrangerSettingAllowScope", R.string.StrangerSettingAllowScope);
                        // Without a setting, the stranger row shows the label for code 10.
                        int scope = currentSetting != null ? currentSetting.getStrangerView() : 10;
                        String detailText = getStrangerScopeLabel(scope);
                        textCell.setTextAndValue(scopeText, detailText, true);
                    }
                    break;

                }
                case 2: {
                    HintTextCell cell = (HintTextCell) holder.itemView;
                    // The cell is reset on every bind before its text is set, because holders are
                    // reused.
                    cell.reset();
                    if (position == watchRulePosition) {
                        cell.setText(LocaleController.getString("FriendSettingWatchRule", R.string.FriendSettingWatchRule));
                    }
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                // Value cells get their background and text colour once here, and bind sets the
                // background again each time.
                case 1:
                    TextDetailCell cell = new TextDetailCell(mContext);
                    cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    cell.setTextColor(Theme.getColor("key_section_text_color2"));
                    cell.setDefaults();
                    view = cell;
                    break;
                case 2:
                    view = new HintTextCell(mContext);
                    break;

            }
            // Wraps whichever cell was built in the list's own holder type.
            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * A save result replaces currentSetting and rebuilds the rows; a failed save reloads the stored setting.
     */
    private void onSettingsChanged(SettingDM setting) {
        // updatePositions also notifies the adapter, so no separate redraw is queued here.
        currentSetting = setting;
        updatePositions();
    }

    /**
     * Sends the builder to the moments controller. On success the returned setting goes to
     * onSettingsChanged.
     */
    private void saveSettings(Contact.PrivateSetting.Builder builder) {
        getMomentsController().updateSettings(
            builder,
            this::onSettingsChanged,
            throwable -> {
                logSettingsError(throwable);
                // Rerun on the UI thread to fetch the stored setting again, replacing the value
                // onSettingsSaved already put in currentSetting.
                AndroidUtilities.runOnUIThread(this::observeSettings);
            }
        );
    }

    /**
     * Assigns fixed indexes in display order: hint 0, no-allow 1, no-watch 2, friend range 3 and
     * stranger range 4, giving itemCount 5. Reordering these lines reorders the rows. A new row
     * needs its own id++ here plus matching branches in the adapter and click handler.
     */
    private void updatePositions() {
        int id = 0;
        watchRulePosition = id++;
        noAllowWatchPosition = id++;
        noWatchPosition = id++;
        friendScopePosition = id++;
        strangerScopePosition = id++;
        itemCount = id;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Target of settingCallback. The setting is shown at once, before the save answers; a null
     * builder only updates the display, while a non-null one is also saved.
     */
    private void onSettingsSaved(Contact.PrivateSetting.Builder builder, SettingDM setting) {
        currentSetting = setting;
        updatePositions();
        if (builder != null) {
            saveSettings(builder);
        }
    }

    /**
     * Lists the views and theme colour keys this screen exposes to the theme system: list cells,
     * backgrounds, action bar, selectors, dividers and text views named by field.
     */
    @Override
    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[]{
                new ThemeDescription(recyclerView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{TextSettingsCell.class, SessionsHeaderCell.class, RadioCell2.class}, null, null, null, "windowBackgroundWhite"),
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundGray"),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(recyclerView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),

                new ThemeDescription(recyclerView, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "listSelectorSDK21"),

                new ThemeDescription(recyclerView, 0, new Class[]{View.class}, Theme.dividerPaint, null, null, "divider"),

                new ThemeDescription(recyclerView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{ProfileCell.class}, null, null, null, "windowBackgroundGrayShadow"),

                new ThemeDescription(recyclerView, 0, new Class[]{TextSettingsCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(recyclerView, 0, new Class[]{TextSettingsCell.class}, new String[]{"valueTextView"}, null, null, null, "windowBackgroundWhiteValueText"),

                new ThemeDescription(recyclerView, 0, new Class[]{ProfileCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteGrayText4"),

                new ThemeDescription(recyclerView, 0, new Class[]{SessionsHeaderCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlueHeader"),

                new ThemeDescription(recyclerView, 0, new Class[]{RadioCell2.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(recyclerView, ThemeDescription.FLAG_CHECKBOX, new Class[]{RadioCell2.class}, new String[]{"radioButton"}, null, null, null, "radioBackground"),
                new ThemeDescription(recyclerView, ThemeDescription.FLAG_CHECKBOXCHECK, new Class[]{RadioCell2.class}, new String[]{"radioButton"}, null, null, null, "radioBackgroundChecked"),

        };
    }

    @Override
    public boolean onFragmentCreate() {
        // Observers are registered here and removed in onFragmentDestroy. Positions are set before
        // createView, so the adapter has rows from the start.
        getNotificationCenter().addObserver(this, NotificationCenter.momentSettingsChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.momentSettingsReload);
        updatePositions();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Unregisters the same two notifications that onFragmentCreate added.
        getNotificationCenter().removeObserver(this, NotificationCenter.momentSettingsChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentSettingsReload);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setAllowTitleUpdates(true);
        actionBar.setTitle(LocaleController.getString("Moments", R.string.Moments));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Only menu id -1 is handled, and it closes this screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        actionBar.showDivider();

        // The adapter is created before the list and before the settings load, so
        // notifyListChanged and updatePositions redraw from here on.
        adapter = new PrivacyAdapter(context);

        fragmentView = new FrameLayout(context);
        ((FrameLayout) fragmentView).setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));

        recyclerView = new RecyclerListView(context, null, null);
        ListViewHelper.setLinearLayoutManager(context, 1, false, recyclerView);

        recyclerView.setVerticalScrollBarEnabled(false);
        ((FrameLayout) fragmentView).addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER, 0, 15, 0, 0));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this::onItemClick);

        // Loading starts only after the adapter is attached, so the first result can redraw the
        // list.
        observeSettings();
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Both settings notifications lead to a full reload through observeSettings, and the args
        // are not read.
        if (id == NotificationCenter.momentSettingsChanged) {
            observeSettings();
        } else if (id == NotificationCenter.momentSettingsReload) {
            observeSettings();
        }
    }

    /**
     * Result contract for child screens: the builder, when non-null, is what gets saved, and the
     * setting is what gets shown right away.
     */
    public interface SettingCallback {
        void onSettingResult(Contact.PrivateSetting.Builder builder,SettingDM setting);
    }
}
