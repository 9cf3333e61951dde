/*
 * Shows the account's privacy settings as one RecyclerView list and sends each tap to an editor
 * screen, a toggle or a guide dialog. onFragmentCreate resets the privacy state and starts loading
 * privacy rules. It then fixes every row index once, adding phone rows only if a phone is bound at
 * that moment, and registers ten notification observers that onFragmentDestroy removes. Rule rows
 * summarize the contacts controller's rules through getRulesText and open PrivacyRulesFragment
 * with the same rule type, while switch rows flip flags on the privacy state and set the tapped
 * switch from the result. Clicks on the moments rows open visibility screens with settingListener,
 * which stores, rebinds and saves the returned setting, and notifications rebind rows or show and
 * dismiss a connecting dialog.
 */
package org.normebex.ui.settings;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.FileLog2;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.ToastUtils2;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.AccountInfoActivity;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ThemeDescription;
import org.normebex.ui.Cells.TextDetailCell;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.Cells.ShadowSectionCell;
import org.normebex.ui.Cells.RoundedIconTextCell;
import org.normebex.ui.Cells.SessionsHeaderCell;
import org.normebex.ui.Cells.ProfileCell;
import org.normebex.ui.Cells.HintTextCell;
import org.normebex.ui.UsernameEditFragment;
import org.normebex.ui.BlockedUsersFragment;
import org.normebex.ui.FriendVisibilityFragment;
import org.normebex.ui.ListViewHelper;
import org.normebex.ui.PrivacyRulesFragment;
import org.normebex.ui.PrivacySettingsFragment.SettingCallback;
import org.normebex.ui.VisibilityRangeFragment;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.db.dbmodel.SettingDM;

import srv.contact.Contact;

public class PrivacySettingsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Created in createView; the click listener and getThemeDescriptions refer to it.
     */
    private RecyclerListView listView;
    /**
     * Created in createView, but observers are registered earlier in onFragmentCreate, so
     * notifications and callbacks can arrive while it is still null; every handler checks for that
     * before notifying.
     */
    private PrivacySettingsFragment.PrivacyAdapter adapter;
    /**
     * Row indices: -1 means the row is not shown. onFragmentCreate gives shown rows consecutive
     * positions from 0, and since adapter positions are never negative, a -1 index matches no
     * position in the click, enable, bind or view-type checks.
     */
    private int privacyTitleRow = -1;
    private int blockedUsersRow = -1;
    private int lastSeenRow = -1;
    private int statusRow = -1;
    private int phoneNumberRow = -1;
    private int emailRow = -1;
    private int messageRow = -1;
    private int avatarRow = -1;
    private int callsRow = -1;
    private int groupsAndChannelsRow = -1;

    private int searchedWayRow = -1;
    private int lookupByUsernameRow = -1;
    private int lookupByPhoneRow = -1;
    private int recommendFriendRow = -1;
    private int recommendFriendDescribeRow = -1;
    private int businessCardRow = -1;
    private int emailLookupRow = -1;
    private int groupLookupRow = -1;
    private int qrCodeRow = -1;
    private int sensitiveTitleRow = -1;
    private int sensitiveFilterRow = -1;
    private int sensitiveDescribeRow = -1;
    private int momentsTitleRow = -1;
    private int noWatchAllowedRow = -1;
    private int noWatchRow = -1;
    private int allowScopeRow = -1;
    private int strangerScopeRow = -1;

    /**
     * Starts at -1 so the first pre-increment in onFragmentCreate yields position 0; getItemCount
     * returns its final value.
     */
    private int rowCount = -1;
    /**
     * Latest moments settings, null until loadSetting, settingListener or onSettingSaved supplies
     * one. The adapter and the range-row clicks handle null; the visibility screens receive it as
     * it is.
     */
    private SettingDM setting;
    /**
     * Connecting dialog opened on EVENT_CONNECTING; at most one is held at a time, and it is
     * dismissed on a connection state change or when the fragment is destroyed.
     */
    private AlertDialog2 progressDialog;

    /**
     * Requests the current user's moments settings. Both success callbacks only store the result
     * without rebinding, so the rows show it at the next rebind; errors go to logError.
     */
    private void loadSetting() {
        getMomentsController().loadSettings(getUserConfig().getClientUserId(), this::setSettingFromLoad,
                this::setSettingFromUpdate, PrivacySettingsFragment::logError);
    }

    /**
     * Writes the error to the file log only when logging is enabled in the build; otherwise it is
     * dropped.
     */
    private static void logError(Throwable error) {
        if (BuildVars.LOGS_ENABLED) {
            FileLog.logError(error);
        }
    }

    private static void ignoreError(Throwable error) {
    }

    /**
     * Stores the loaded setting only; no row is rebound here.
     */
    private void setSettingFromLoad(SettingDM setting) {
        this.setting = setting;
    }

    private void setSettingFromUpdate(SettingDM setting) {
        this.setting = setting;
    }

    /**
     * Error sink passed to saveSetting; the error is neither logged nor shown, and no rebind
     * follows.
     */
    public static void ignoreErrorQuietly(Throwable error) {
        // Do nothing.
    }


    /**
     * Handed to FriendVisibilityFragment and VisibilityRangeFragment. It stores the returned
     * setting and rebinds at once, so the rows show the choice before the save finishes. A
     * non-null builder is then sent through saveSetting, whose success replaces the setting again;
     * a null builder changes only the local copy.
     */
    SettingCallback settingListener = new SettingCallback() {
        @Override
        public void onSettingResult(Contact.PrivateSetting.Builder build, SettingDM settingDM) {
            PrivacySettingsFragment.this.setting = settingDM;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (build != null) {
                saveSetting(build);
            }
        }
    };

    /**
     * Flips lookupByPhone: the negated value goes to the setter and to the field, and is returned
     * so the click handler sets the switch to match. The adapter reads the same field when
     * binding, so a later rebind shows the same state.
     */
    private boolean togglePhone() {
        boolean onPhone = getPrivacyState().lookupByPhone;
        getPrivacyState().setLookupByPhone(!onPhone);
        getPrivacyState().lookupByPhone = !onPhone;
        return !onPhone;
    }

    /**
     * Flips lookupByUsername, the flag the lookup-by-username switch reads; the steps are the same
     * as in togglePhone.
     */
    private boolean toggleEmail() {
        boolean onEmail = getPrivacyState().lookupByUsername;
        getPrivacyState().setLookupByUsername(!onEmail);
        getPrivacyState().lookupByUsername = !onEmail;
        return !onEmail;
    }

    /**
     * Flips emailLookup through setEmail and the field; the email lookup row calls it only when
     * the account has an email.
     */
    private boolean toggleGroup() {
        boolean onGroup = getPrivacyState().emailLookup;
        getPrivacyState().setEmail(!onGroup);
        getPrivacyState().emailLookup = !onGroup;
        return !onGroup;
    }

    /**
     * Flips groupLookup, the flag bound to the group lookup switch.
     */
    private boolean toggleUsername() {
        boolean onUsername = getPrivacyState().groupLookup;
        getPrivacyState().setGroupLookup(!onUsername);
        getPrivacyState().groupLookup = !onUsername;
        return !onUsername;
    }

    /**
     * Flips recommendFriend and returns the new value for the tapped switch.
     */
    private boolean toggleRecommendFriend() {
        boolean onRecommend = getPrivacyState().recommendFriend;
        getPrivacyState().setRecommendFriend(!onRecommend);
        getPrivacyState().recommendFriend = !onRecommend;
        return !onRecommend;
    }

    /**
     * Flips businessCard and returns the new value for the tapped switch.
     */
    private boolean toggleBusinessCard() {
        boolean onBusiness = getPrivacyState().businessCard;
        getPrivacyState().setBusinessCard(!onBusiness);
        getPrivacyState().businessCard = !onBusiness;
        return !onBusiness;
    }

    /**
     * Flips sensitiveFilter and returns the new value for the tapped switch.
     */
    private boolean toggleSensitiveFilter() {
        boolean onSensitive = getPrivacyState().sensitiveFilter;
        getPrivacyState().setSensitiveFilter(!onSensitive);
        getPrivacyState().sensitiveFilter = !onSensitive;
        return !onSensitive;
    }

    /**
     * Flips qrCode and returns the new value for the tapped switch.
     */
    private boolean toggleQrCode() {
        boolean onQrCode = getPrivacyState().qrCode;
        getPrivacyState().setQrCode(!onQrCode);
        getPrivacyState().qrCode = !onQrCode;
        return !onQrCode;
    }

    /**
     * Returns twenty theme bindings, each pairing a view, a cell class or a cell field named by
     * string with a theme color key. They cover backgrounds, action bar icon, title and selector
     * colors, list glow and selector, dividers, texts in settings, header and profile cells, and
     * the switch thumb and track of ShadowSectionCell.
     */
    @Override
    public ThemeDescription[] getThemeDescriptions() {
        ThemeDescription themeDescriptions1 = new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUND, new Class[]{TextSettingsCell.class, SessionsHeaderCell.class, ShadowSectionCell.class}, null, null, null, "windowBackgroundWhite");
        ThemeDescription themeDescriptions2 = new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND_ALT, null, null, null, null, "windowBackgroundGray");
        ThemeDescription themeDescriptions3 = new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND_ALT, null, null, null, null, "actionBarDefault");
        ThemeDescription themeDescriptions4 = new ThemeDescription(listView, ThemeDescription.FLAG_LIST_GLOW, null, null, null, null, "actionBarDefault");
        ThemeDescription themeDescriptions5 = new ThemeDescription(actionBar, ThemeDescription.FLAG_ICON_COLOR, null, null, null, null, "actionBarDefaultIcon");
        ThemeDescription themeDescriptions6 = new ThemeDescription(actionBar, ThemeDescription.FLAG_TITLE_COLOR, null, null, null, null, "actionBarDefaultTitle");
        ThemeDescription themeDescriptions7 = new ThemeDescription(actionBar, ThemeDescription.FLAG_SELECTOR_COLOR, null, null, null, null, "actionBarDefaultSelector");
        ThemeDescription themeDescriptions8 = new ThemeDescription(listView, ThemeDescription.FLAG_LIST_SELECTOR, null, null, null, null, "listSelectorSDK21");
        ThemeDescription themeDescriptions9 = new ThemeDescription(listView, 0, new Class[]{View.class}, Theme.DIVIDER_PAINT, null, null, "divider");
        ThemeDescription themeDescriptions10 = new ThemeDescription(listView, 0, new Class[]{TextSettingsCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText");
        ThemeDescription themeDescriptions11 = new ThemeDescription(listView, 0, new Class[]{TextSettingsCell.class}, new String[]{"valueTextView"}, null, null, null, "windowBackgroundWhiteValueText");
        ThemeDescription themeDescriptions12 = new ThemeDescription(listView, 0, new Class[]{SessionsHeaderCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlueHeader");
        ThemeDescription themeDescriptions13 = new ThemeDescription(listView, ThemeDescription.FLAG_SHADOW, new Class[]{ProfileCell.class}, null, null, null, "windowBackgroundGrayShadow");
        ThemeDescription themeDescriptions14 = new ThemeDescription(listView, 0, new Class[]{ProfileCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteGrayText4");
        ThemeDescription themeDescriptions15 = new ThemeDescription(listView, 0, new Class[]{ShadowSectionCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteBlackText");
        ThemeDescription themeDescriptions16 = new ThemeDescription(listView, 0, new Class[]{ShadowSectionCell.class}, new String[]{"valueTextView"}, null, null, null, "windowBackgroundWhiteGrayText2");
        ThemeDescription themeDescriptions17 = new ThemeDescription(listView, 0, new Class[]{ShadowSectionCell.class}, new String[]{"checkBox"}, null, null, null, "switchThumb");
        ThemeDescription themeDescriptions18 = new ThemeDescription(listView, 0, new Class[]{ShadowSectionCell.class}, new String[]{"checkBox"}, null, null, null, "switchTrack");
        ThemeDescription themeDescriptions19 = new ThemeDescription(listView, 0, new Class[]{ShadowSectionCell.class}, new String[]{"checkBox"}, null, null, null, "switchThumbChecked");
        ThemeDescription themeDescriptions20 = new ThemeDescription(listView, 0, new Class[]{ShadowSectionCell.class}, new String[]{"checkBox"}, null, null, null, "switchTrackChecked");
        return new ThemeDescription[]{themeDescriptions1, themeDescriptions2, themeDescriptions3, themeDescriptions4, themeDescriptions5, themeDescriptions6, themeDescriptions7, themeDescriptions8, themeDescriptions9, themeDescriptions10, themeDescriptions11, themeDescriptions12, themeDescriptions13, themeDescriptions14, themeDescriptions15, themeDescriptions16, themeDescriptions17, themeDescriptions18, themeDescriptions19, themeDescriptions20};
    }

    /**
     * Row layout is fixed here once, so a phone bound after creation adds no phone rows until the
     * fragment is created again.
     */
    @Override
    public boolean onFragmentCreate() {
        getPrivacyState().resetState();

        getPrivacyState().clearPendingRules();
        getPrivacyState().clearBlockedUsers();
        // Rule loading starts here; rule rows show Loading while the privacy controller reports
        // loading, and contactSettingsLoaded, observed below, rebinds every row.
        getContactsController().loadPrivacyRules();
        getPrivacyState().clearUsernameRule();
        getPrivacyState().clearRecommendRule();
        getPrivacyState().clearEmailRule();
        getPrivacyState().clearGroupRule();
        getPrivacyState().clearPhoneRule();

        // Each row pre-increments rowCount and takes the new value. Without a bound phone:
        // privacyTitle 0, blockedUsers 1, lastSeen 2, status 3, calls 4, email 5,
        // groupsAndChannels 6, message 7, avatar 8.
        ++rowCount;
        privacyTitleRow = rowCount;
        ++rowCount;
        blockedUsersRow = rowCount;

        ++rowCount;
        lastSeenRow = rowCount;
        ++rowCount;
        statusRow = rowCount;
        ++rowCount;
        callsRow = rowCount;

        // With a bound phone, phoneNumberRow takes 5 and every later index shifts up by one.
        if (getUserConfig().isPhoneBound()) {
            ++rowCount;
            phoneNumberRow = rowCount;
        }
        ++rowCount;
        emailRow = rowCount;

        ++rowCount;
        groupsAndChannelsRow = rowCount;
        ++rowCount;
        messageRow = rowCount;
        ++rowCount;
        avatarRow = rowCount;

        // Search section without a phone: searchedWay 9, lookupByUsername 10, businessCard 11,
        // recommendFriend 12, emailLookup 13, groupLookup 14, qrCode 15, recommendFriendDescribe
        // 16, sensitiveTitle 17, sensitiveFilter 18, sensitiveDescribe 19, so 20 rows. With a
        // phone, lookupByPhone follows lookupByUsername and the total is 22.
        ++rowCount;
        searchedWayRow = rowCount;
        ++rowCount;
        lookupByUsernameRow = rowCount;

        if (getUserConfig().isPhoneBound()) {
            ++rowCount;
            lookupByPhoneRow = rowCount;
        }

        ++rowCount;
        businessCardRow = rowCount;
        ++rowCount;
        recommendFriendRow = rowCount;
        ++rowCount;
        emailLookupRow = rowCount;
        ++rowCount;
        groupLookupRow = rowCount;
        ++rowCount;
        qrCodeRow = rowCount;
        ++rowCount;
        recommendFriendDescribeRow = rowCount;
        ++rowCount;
        sensitiveTitleRow = rowCount;
        ++rowCount;
        sensitiveFilterRow = rowCount;
        ++rowCount;
        sensitiveDescribeRow = rowCount;
        // rowCount now holds the number of rows
        ++rowCount;

        // Ten observers are registered here and onFragmentDestroy removes the same ten, so a new
        // event must be added in both places.
        getNotificationCenter().addObserver(this, NotificationCenter.EVENT_SETTINGS_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.EVENT_USER_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.contactSettingsLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.EVENT_USERNAME_ENABLED);
        getNotificationCenter().addObserver(this, NotificationCenter.EVENT_PHONE_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.EVENT_CONNECTION_STATE);
        getNotificationCenter().addObserver(this, NotificationCenter.EVENT_CONNECTING);
        getNotificationCenter().addObserver(this, NotificationCenter.EVENT_PRIVACY_RELOAD);
        getNotificationCenter().addObserver(this, NotificationCenter.EVENT_CALLS_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.EVENT_GROUPS_CHANGED);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_USER_UPDATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_SETTINGS_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactSettingsLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_USERNAME_ENABLED);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_PHONE_UPDATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_CONNECTION_STATE);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_CONNECTING);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_PRIVACY_RELOAD);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_CALLS_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.EVENT_GROUPS_CHANGED);
        // Dismisses any connecting dialog so it does not outlive the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Builds the action bar, a full-size list inside a FrameLayout, and the row click handler; the
     * returned FrameLayout becomes fragmentView.
     */
    @Override
    public View createView(Context context) {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setAllowTitleUpdates(true);
        actionBar.setTitle(LocaleController.getString("PrivacyPermission", R.string.PrivacyPermission));
        actionBar.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Only id -1 is handled, and it finishes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Created before the list so setAdapter below receives it.
        adapter = new PrivacyAdapter(context);
        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));

        listView = new RecyclerListView(context,null,null);
        ListViewHelper.setLinearLayoutManager(context, 1, false, listView);
        listView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView.setAdapter(adapter);
        // Dispatches by comparing position with each row index in turn; the first match wins, and
        // unshown rows at -1 never match.
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on a view that reports itself disabled are ignored.
                if (!view.isEnabled()) {
                    return;
                }
                // Rule rows open PrivacyRulesFragment with a type number, and each row passes the
                // same number its binding gives getRulesText: lastSeen 0, groups 1, calls 2,
                // message 3, phone 4, status 5, avatar 6, email 7. The editor and the row summary
                // therefore refer to the same rules.
                if (position == blockedUsersRow) {
                    presentFragment(new BlockedUsersFragment());
                } else if (position == lastSeenRow) {
                    presentFragment(new PrivacyRulesFragment(0));
                } else if (position == statusRow) {
                    presentFragment(new PrivacyRulesFragment(5));
                } else if (position == callsRow) {
                    presentFragment(new PrivacyRulesFragment(2));
                } else if (position == groupsAndChannelsRow) {
                    presentFragment(new PrivacyRulesFragment(1));
                } else if (position == phoneNumberRow) {
                    // The bound check runs again at tap time; without a phone, a bind prompt is
                    // shown instead of the editor.
                    if (getUserConfig().isPhoneBound()) {
                        presentFragment(new PrivacyRulesFragment(4));
                    } else {
                        AndroidUtilities.showBindPrompt(PrivacySettingsFragment.this, false, true,
                                false, false, false, false, null);
                    }
                } else if (position == emailRow) {
                    // Email rules open only when the account has an email; otherwise a bind prompt
                    // asks for one.
                    if (getUserConfig().hasEmail()) {
                        presentFragment(new PrivacyRulesFragment(7));
                    } else {
                        AndroidUtilities.showBindPrompt(PrivacySettingsFragment.this, false, false,
                                 false, true, false, false, null);
                    }

                } else if (position == messageRow) {
                    presentFragment(new PrivacyRulesFragment(3));
                } else if (position == avatarRow) {
                    presentFragment(new PrivacyRulesFragment(6));
                } else if (position == lookupByUsernameRow) {
                    // Both lookup switches go through onSetupRowClicked, which may show a guide
                    // dialog instead of toggling.
                    onSetupRowClicked(view, position);
                } else if (position == lookupByPhoneRow) {
                    onSetupRowClicked(view, position);
                } else if (position == recommendFriendRow) {
                    // For switch rows, the toggle's return value sets the tapped cell's check
                    // directly, without a rebind; if the view is some other cell type, the toggle
                    // is skipped entirely.
                    if (view instanceof RoundedIconTextCell) {
                        ((RoundedIconTextCell) view).setChecked(toggleRecommendFriend());
                    }
                } else if (position == businessCardRow) {
                    if (view instanceof RoundedIconTextCell) {
                        ((RoundedIconTextCell) view).setChecked(toggleBusinessCard());
                    }
                } else if (position == emailLookupRow) {
                    // The flag flips only when the account has an email; otherwise the bind prompt
                    // is shown and the switch keeps its state.
                    if (view instanceof RoundedIconTextCell) {
                        if (getUserConfig().hasEmail()) {
                            ((RoundedIconTextCell) view).setChecked(toggleGroup());
                        } else {
                            AndroidUtilities.showBindPrompt(PrivacySettingsFragment.this, false, false,
                                    false, true, false, false, null);
                        }
                    }
                } else if (position == groupLookupRow) {
                    if (view instanceof RoundedIconTextCell) {
                        ((RoundedIconTextCell) view).setChecked(toggleUsername());
                    }
                } else if (position == qrCodeRow) {
                    if (view instanceof RoundedIconTextCell) {
                        ((RoundedIconTextCell) view).setChecked(toggleQrCode());
                    }
                } else if (position == sensitiveFilterRow) {
                    if (view instanceof RoundedIconTextCell) {
                        ((RoundedIconTextCell) view).setChecked(toggleSensitiveFilter());
                    }
                } else if (position == noWatchAllowedRow) {
                    // Both visibility screens get the current setting, which may be null, and
                    // settingListener, which stores and saves what they return.
                    presentFragment(new FriendVisibilityFragment(FriendVisibilityFragment.VisibilityType.NoAllowWath,setting,settingListener));
                } else if (position == noWatchRow) {
                    presentFragment(new FriendVisibilityFragment(FriendVisibilityFragment.VisibilityType.NoWath,setting,settingListener));
                } else if (position == allowScopeRow) {
                    // Maps the stored friend range to the screen's initial choice: 1 gives all, 2
                    // halfYear, any other value oneMon, and no setting gives all. For example, a
                    // stored 3 opens on oneMon, matching the label from getFriendRangeText(3).
                    VisibilityRangeFragment.VisibilityRange range = VisibilityRangeFragment.VisibilityRange.all;
                    if (setting != null) {
                        int rangeTime = setting.getVisibleRange();
                        switch (rangeTime){
                            case 1:
                                range = VisibilityRangeFragment.VisibilityRange.all;
                                break;
                            case 2:
                                range = VisibilityRangeFragment.VisibilityRange.halfYear;
                                break;
                            default:
                                range = VisibilityRangeFragment.VisibilityRange.oneMon;
                                break;
                        }
                    }
                    // true marks the friend range screen; the stranger row passes false.
                    presentFragment(new VisibilityRangeFragment(range,true,setting,settingListener));
                }else if ( position == strangerScopeRow){
                    // Stored stranger range 10 gives sevenDay, 11 halfMon, and any other value
                    // allNot; with no setting the switch is skipped, so the initial choice stays
                    // all, not allNot.
                    VisibilityRangeFragment.VisibilityRange range = VisibilityRangeFragment.VisibilityRange.all;
                    if (setting != null) {
                        int rangeTime = setting.getStrangerView();
                        switch (rangeTime){
                            case 10:
                                range = VisibilityRangeFragment.VisibilityRange.sevenDay;
                                break;
                            case 11:
                                range = VisibilityRangeFragment.VisibilityRange.halfMon;
                                break;
                            default:
                                range = VisibilityRangeFragment.VisibilityRange.allNot;
                                break;
                        }
                    }
                    presentFragment(new VisibilityRangeFragment(range,false,setting,settingListener));

                }
            }
        });

        // Runs after the list and its listener are set up, as the last step before the view is
        // returned.
        getPrivacyState().applyState();

        return fragmentView;
    }

    /**
     * Handles the two lookup switches that need a prerequisite. The confirm label reads ToBind for
     * the phone row and GoToSet otherwise; both it and the Cancel label are tinted with the global
     * theme color over their full length.
     */
    private void onSetupRowClicked(View view, int position) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if(position == lookupByPhoneRow){
            ssb.append(LocaleController.getString("ToBind", R.string.ToBind));
        }else{
            ssb.append(LocaleController.getString("GoToSet", R.string.GoToSet));
        }
        ssb.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_theme_color")), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder cancel = new SpannableStringBuilder(LocaleController.getString("Cancel", R.string.Cancel));
        cancel.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_theme_color")), 0, cancel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The switch only changes when a username exists. Otherwise the dialog's confirm opens
        // UsernameEditFragment.
        if (position == lookupByUsernameRow) {
            if (getUserConfig().hasUsername()) {
                boolean onOff = toggleEmail();
                if (view instanceof RoundedIconTextCell) {
                    ((RoundedIconTextCell) view).setChecked(onOff);
                }
            }else {
                showConfirmDialog(LocaleController.getString("GuideToSetUpUsername", R.string.GuideToSetUpUsername),
                        ssb, this::onSetUsernameConfirmed, cancel, null);
            }
        } else {
            // Phone lookup flips only when a phone is bound; otherwise the guide dialog's confirm
            // opens AccountInfoActivity(0).
            if (getUserConfig().isPhoneBound()) {
                boolean onOff = togglePhone();
                if (view instanceof RoundedIconTextCell) {
                    ((RoundedIconTextCell) view).setChecked(onOff);
                }
            } else {
                showConfirmDialog(LocaleController.getString("GuideToBindPhone", R.string.GuideToBindPhone),
                        ssb, this::onSetPhoneConfirmed, cancel, null);
            }
        }
    }

    /**
     * Guide dialog with plain OK and Cancel labels; its confirm opens AccountInfoActivity(0)
     * through onBindPhoneConfirmed.
     */
    private void showBindPhoneDialog() {
        showConfirmDialog(LocaleController.getString("GuideToBindPhone", R.string.GuideToBindPhone),
                LocaleController.getString("OK", R.string.OK),
                this::onBindPhoneConfirmed,
                LocaleController.getString("", R.string.Cancel),
                null);
    }


    /**
     * The dialog and button index are ignored; confirming opens AccountInfoActivity(0).
     */
    private void onBindPhoneConfirmed(android.content.DialogInterface dialog, int which) {
        presentFragment(new AccountInfoActivity(0));
    }

    /**
     * Same target as onBindPhoneConfirmed, used by the phone lookup guide in onSetupRowClicked.
     */
    private void onSetPhoneConfirmed(android.content.DialogInterface dialog, int which) {
        presentFragment(new AccountInfoActivity(0));
    }
    /**
     * Opens the username editor; when this fragment resumes, onResume rebinds every row.
     */
    private void onSetUsernameConfirmed(android.content.DialogInterface dialog, int which) {
        presentFragment(new UsernameEditFragment());
    }

    /**
     * Events either rebind rows or manage the connecting dialog; USER_UPDATED and PHONE_UPDATED
     * match no branch and are received without effect.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Rebinds every row, since any flag or rule may have changed.
        if (id == NotificationCenter.EVENT_SETTINGS_CHANGED || id == NotificationCenter.contactSettingsLoaded) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.EVENT_USERNAME_ENABLED) {
            // Shows a toast, then rebinds every row.
            ToastUtils2.showToast("EnableLookupByUsername", R.string.EnableLookupByUsername,
                    ApplicationLoader.applicationContext, 0);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.EVENT_CONNECTION_STATE) {
            // Logs the state and whether a dialog is held. A held dialog is dismissed as soon as
            // the state is anything other than 1, the only state in which EVENT_CONNECTING shows
            // one.
            FileLog2.logMessage(new StringBuilder("update ip state ").append(getConnectionManager().getConnectionState())
                    .append(" progressDialog null = "), progressDialog == null);
            if (progressDialog != null) {
                if (getConnectionManager().getConnectionState() != 1) {
                    FileLog.log("update ip ConnectionStateConnected");
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } else if (id == NotificationCenter.EVENT_CONNECTING) {
            // args[0] must be an Integer: an empty array throws an index error, null throws on
            // unboxing and any other type throws a cast error. Only type 2 is handled.
            int type = (Integer) args[0];
            if (type == 2) {
                FileLog.log("update ip activeCodeConnecting");
                // No dialog is shown unless the connection state is 1, matching the dismiss rule
                // for EVENT_CONNECTION_STATE.
                if(getConnectionManager().getConnectionState() != 1){
                    return;
                }
                // Any earlier dialog is dismissed before a new one is made, so only one is held
                // and onFragmentDestroy can dismiss it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = new AlertDialog2(getParentActivity(), 1);
                progressDialog.setMessage(LocaleController.getString("Connecting", R.string.Connecting));
                progressDialog.show();
            }
        } else if (id == NotificationCenter.EVENT_PRIVACY_RELOAD) {
            // This rebind runs before loadSetting's callbacks return; they only store the new
            // setting, so it appears at a later rebind.
            loadSetting();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.EVENT_CALLS_CHANGED) {
            // Only the calls row is rebound; callsRow is fixed at creation, so the position stays
            // valid.
            if (adapter != null) {
                adapter.notifyItemChanged(callsRow);
            }
        } else if (id == NotificationCenter.EVENT_GROUPS_CHANGED) {
            // Only the groups and channels row is rebound.
            if (adapter != null) {
                adapter.notifyItemChanged(groupsAndChannelsRow);
            }
        }
    }


    /**
     * Sends the builder to the server. On success onSettingSaved replaces the shown setting;
     * failures are dropped.
     */
    private void saveSetting(Contact.PrivateSetting.Builder build) {
        getMomentsController().updateSettings(build, this::onSettingSaved,
                PrivacySettingsFragment::ignoreErrorQuietly);
    }

    /**
     * Runs after a successful save, once settingListener has already stored the change locally, so
     * this second rebind shows the setting the save returned. The moments cache is invalidated
     * before rebinding.
     */
    private void onSettingSaved(SettingDM settingDM) {
        setting = settingDM;
        getMomentsCache().invalidate();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 1, 2 and 3 give the all, half-year and one-month labels; any other value yields an empty
     * string, leaving the row's value blank.
     */
    private String getFriendRangeText(int visibleRange) {
        switch (visibleRange) {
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
     * 10, 11 and 12 give the seven-day, half-month and all-not labels; any other value yields an
     * empty string. Binding with no setting passes 10.
     */
    private String getStrangerRangeText(int visibleRange) {
        switch (visibleRange) {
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
     * Turns the contacts controller's rules for one type into the short summary shown as the row's
     * value.
     */
    private String getRulesText(int type) {
        ArrayList<TLRPC.PrivacyRule> rules = getContactsController().getRules(type);
        if (rules == null || rules.size() == 0) {
            // A null or empty list reads as nobody.
            return LocaleController.getString("LastSeenNobody", R.string.LastSeenNobody);
        }
        // currentType records the last base rule seen: 0 for allow all, 1 for disallow all, 3 for
        // chat participants, 2 for any other rule, and -1 for none. publicCount sums users in
        // disallow-user rules and contactsCount sums users in allow-user rules; these two
        // exception rules never change currentType.
        int currentType = -1;
        int publicCount = 0;
        int contactsCount = 0;
        for (int a = 0; a < rules.size(); a++) {
            TLRPC.PrivacyRule rule = rules.get(a);
            if (rule instanceof TLRPC.TL_privacyValueAllowUsers) {
                contactsCount += rule.users.size();
            } else if (rule instanceof TLRPC.TL_privacyValueDisallowUsers) {
                publicCount += rule.users.size();
            } else if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
                currentType = 0;
            } else if (rule instanceof TLRPC.TL_privacyValueDisallowAll) {
                currentType = 1;
            } else if (rule instanceof TLRPC.TL_privacyValueAllowChatParticipants) {
                currentType = 3;
            } else {
                currentType = 2;
            }
        }
        if (currentType == 3) {
            // Example: a chat participants rule with 2 disallowed and 3 allowed users gives the
            // GroupAndContact text followed by (-2, +3); with only 3 allowed users it is (+3), and
            // with neither, no brackets.
            StringBuilder result = new StringBuilder(LocaleController.getString("GroupAndContact", R.string.GroupAndContact));
            if (publicCount > 0 || contactsCount > 0) {
                result.append("(");
                if (publicCount > 0) {
                    result.append("-").append(publicCount);
                }
                if (publicCount > 0 && contactsCount > 0) {
                    result.append(", ");
                }
                if (contactsCount > 0) {
                    result.append("+").append(contactsCount);
                }
                result.append(")");
            }
            return result.toString();
        } else if (currentType == 0 || currentType == 5 || currentType == -1 && publicCount > 0) {
            if (publicCount == 0) {
                return LocaleController.getString("LastSeenEverybody", R.string.LastSeenEverybody);
            }
            return LocaleController.formatString("LastSeenEverybodyMinus", R.string.LastSeenEverybodyMinus, publicCount);

        } else if (currentType == 2 || currentType == -1 && publicCount > 0 && contactsCount > 0) {
            // Contacts summary: the suffix depends on which counts are non-zero. For example, 1
            // disallowed and 3 allowed users give the minus-plus text with 1 and 3.
            if (publicCount == 0 && contactsCount == 0) {
                return LocaleController.getString("LastSeenContacts", R.string.LastSeenContacts);
            }
            if (publicCount != 0 && contactsCount != 0) {
                return LocaleController.formatString("LastSeenContactsMinusPlus", R.string.LastSeenContactsMinusPlus, publicCount, contactsCount);
            }
            if (publicCount != 0) {
                return LocaleController.formatString("LastSeenContactsMinus", R.string.LastSeenContactsMinus, publicCount);
            }
            return LocaleController.formatString("LastSeenContactsPlus", R.string.LastSeenContactsPlus, contactsCount);

        } else if (currentType == 1 || contactsCount > 0) {
            // Reached with disallow all, or with no base rule and only allowed users: [AllowUsers
            // with 4 users] gives the nobody-plus text with 4.
            if (contactsCount == 0) {
                return LocaleController.getString("LastSeenNobody", R.string.LastSeenNobody);
            }
            return LocaleController.formatString("LastSeenNobodyPlus", R.string.LastSeenNobodyPlus, contactsCount);

        }
        // Reached only when no base rule was seen and both counts are zero, that is, every rule is
        // an allow-user or disallow-user rule with no users.
        return "unknown";
    }

    /**
     * Callback pairing a settings builder with the resulting SettingDM; its parameters match
     * SettingCallback.onSettingResult, which settingListener implements.
     */
    public static interface SettingUpdateListener {
        void onSettingUpdated(Contact.PrivateSetting.Builder build, SettingDM settingDM);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on return, so changes made on screens opened from here are shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps row positions to cells: getItemViewType picks the cell kind, onCreateViewHolder builds
     * it, and onBindViewHolder fills it from the privacy controller, the privacy state and
     * setting. Each check compares the position with the fragment's row fields.
     */
    private class PrivacyAdapter extends RecyclerListView.SelectionAdapter {
        private Context context;

        public PrivacyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Blocked users, the switch rows and the moments rows are always enabled, each rule
            // row only while the privacy controller is not loading it, and header and description
            // rows never. && binds tighter than ||, so each loading check pairs with its own row.
            int position = holder.getAdapterPosition();
            return position == blockedUsersRow || position == phoneNumberRow && !getPrivacyController().isPhoneLoading() || position == emailRow && !getPrivacyController().isEmailLoading() ||
                    position == groupsAndChannelsRow && !getPrivacyController().isGroupsLoading() ||
                    position == lastSeenRow && !getPrivacyController().isLastSeenLoading() ||
                    position == statusRow && !getPrivacyController().isStatusLoading() ||
                    position == messageRow && !getPrivacyController().isMessageLoading() ||
                    position == avatarRow && !getPrivacyController().isAvatarLoading() ||
                    position == callsRow && !getPrivacyController().isCallsLoading() ||
                    position == lookupByUsernameRow || position == noWatchAllowedRow || position == noWatchRow ||
                    position == allowScopeRow || position == strangerScopeRow ||
                    position == lookupByPhoneRow || position == recommendFriendRow || position == businessCardRow ||
                    position == sensitiveFilterRow || position == emailLookupRow || position == groupLookupRow || position == qrCodeRow;
        }

        @Override
        public int getItemCount() {
            // The count fixed by onFragmentCreate.
            return rowCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 0 and 3 both build RoundedIconTextCell; 1 and 6 build ProfileCell, and only 1
            // gets the section background; 2 builds HintTextCell; 4 and any other value build a
            // 30dp ShadowCell with the section background.
            View view;
            switch (viewType) {
                case 0:
                    view = new RoundedIconTextCell(context);
                    break;
                case 1:
                    view = new ProfileCell(context);
                    view.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
                    break;
                case 2:
                    view = new HintTextCell(context);
                    break;
                case 6:
                    view = new ProfileCell(context);
                    break;
                case 3:
                    view = new RoundedIconTextCell(context);
                    break;
                case 4:
                default:
                    ShadowCell shadowCell = new ShadowCell(context);
                    view = shadowCell;
                    shadowCell.setHeight(AndroidUtilities.dp(30));
                    view.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Fills a recycled cell for its row; the view type selects the cell class it is cast
            // to.
            switch (holder.getItemViewType()) {
                case 0: {
                    RoundedIconTextCell textCell = (RoundedIconTextCell) holder.itemView;
                    // Cells are recycled among type-0 rows, so earlier content is reset before the
                    // new content is set.
                    textCell.reset();
                    // Corner calls follow row order: the first row of a group rounds its top,
                    // middle rows stay square and the last hides its divider. blockedUsers opens
                    // the rule group and avatar closes it.
                    if (position == blockedUsersRow) {
                        textCell.setContent(LocaleController.getString("BlockedUsers", R.string.BlockedUsers), null, R.drawable.icon_info_group_blacklist, null, false,
                                true, true);
                        textCell.roundTopCorners();
                    } else if (position == lastSeenRow) {
                        // Shows Loading while the controller loads these rules, otherwise
                        // getRulesText(0), the type that is also passed to PrivacyRulesFragment on
                        // click.
                        String value;
                        if (getPrivacyController().isLastSeenLoading()) {
                            value = LocaleController.getString("Loading", R.string.Loading);
                        } else {
                            value = getRulesText(0);
                        }
                        textCell.setContent(LocaleController.getString("PrivacyLastSeen", R.string.PrivacyLastSeen), value, R.drawable.icon_privacy_lasttime, null, false,
                                true, true);
                        textCell.squareCorners();
                    } else if (position == statusRow) {
                        String value;
                        if (getPrivacyController().isStatusLoading()) {
                            value = LocaleController.getString("Loading", R.string.Loading);
                        } else {
                            value = getRulesText(5);
                        }
                        textCell.setContent(LocaleController.getString("Status", R.string.Status), value, R.drawable.icon_privacy_state, null, false,
                                true, true);
                        textCell.squareCorners();
                    } else if (position == callsRow) {
                        String value;
                        if (getPrivacyController().isCallsLoading()) {
                            value = LocaleController.getString("Loading", R.string.Loading);
                        } else {
                            value = getRulesText(2);
                        }
                        textCell.setContent(LocaleController.getString("Calls", R.string.Calls), value, R.drawable.icon_privacy_voicecall, null, false,
                                true, true);
                        textCell.squareCorners();
                    } else if (position == groupsAndChannelsRow) {
                        String value;
                        if (getPrivacyController().isGroupsLoading()) {
                            value = LocaleController.getString("Loading", R.string.Loading);
                        } else {
                            value = getRulesText(1);
                        }
                        textCell.setContent(LocaleController.getString("PrivacyGroupsAndChannels", R.string.PrivacyGroupsAndChannels), value, R.drawable.icon_privacy_grouporchannel, null, false,
                                true, true);
                        textCell.squareCorners();

                    } else if (position == phoneNumberRow) {
                        String value;
                        if (getPrivacyController().isPhoneLoading()) {
                            value = LocaleController.getString("Loading", R.string.Loading);
                        } else {
                            value = getRulesText(4);
                        }
                        textCell.setContent(LocaleController.getString("PrivacyNumber", R.string.PrivacyNumber), value, R.drawable.icon_setting_call, null, false,
                                true, true);
                        textCell.squareCorners();
                    } else if (position == emailRow) {
                        String value;
                        if (getPrivacyController().isEmailLoading()) {
                            value = LocaleController.getString("Loading", R.string.Loading);
                        } else {
                            value = getRulesText(7);
                        }
                        textCell.setContent(LocaleController.getString("Email", R.string.Email), value, R.drawable.icon_setting_mail, null, false,
                                true, true);
                        textCell.squareCorners();

                    } else if (position == messageRow) {
                        String value;
                        if (getPrivacyController().isMessageLoading()) {
                            value = LocaleController.getString("Loading", R.string.Loading);
                        } else {
                            value = getRulesText(3);
                        }
                        textCell.setContent(LocaleController.getString("Message", R.string.Message), value, R.drawable.icon_privacy_message, null, false,
                                true, true);
                        textCell.squareCorners();
                    } else if (position == avatarRow) {
                        String value;
                        if (getPrivacyController().isAvatarLoading()) {
                            value = LocaleController.getString("Loading", R.string.Loading);
                        } else {
                            value = getRulesText(6);
                        }
                        textCell.setContent(LocaleController.getString("Avatar", R.string.Avatar), value, R.drawable.icon_privacy_profilepicture, null, false,
                                true, true);
                        textCell.hideDivider();
                    } else if (position == noWatchAllowedRow) {
                        String value;
                        ArrayList<Integer> userIds = null;
                        // Counts only ids in the invisible list for which the messages controller
                        // has a user. i-- after a removal keeps the id that shifted into slot i
                        // from being skipped: for [5, 7, 9] with 7 unknown, 7 is removed at i=1
                        // and 9 is checked next at i=1. Because i is an int, remove(i) removes by
                        // index, not by value.
                        if (setting == null || setting.getInvisible().isEmpty()) {
                        } else {
                            userIds = AndroidUtilities.copyIds(setting.getInvisible());
                            for (int i = 0; i < userIds.size(); i++) {
                                TLRPC.User user = getMessagesController().getUser(userIds.get(i));
                                if (user == null) {
                                    userIds.remove(i);
                                    i--;
                                }
                            }
                        }
                        // With no known users the add prompt is shown; otherwise the count, such
                        // as 2.
                        value = LocaleController.getString("AddMomentSettingUser", R.string.AddMomentSettingUser);
                        if (userIds != null && userIds.size() != 0) {
                            value = "" + userIds.size();
                        }

                        textCell.setTextContent(LocaleController.getString("FriendSettingNoAllowWhoWatch", R.string.FriendSettingNoAllowWhoWatch), value,
                                true, true);
                        textCell.roundTopCorners();
                    } else if (position == noWatchRow) {
                        String value;
                        ArrayList<Integer> userIds = null;
                        // Same filtering over the not-view list.
                        if (setting == null || setting.getNotView().isEmpty()) {
                        } else {
                            userIds = AndroidUtilities.copyIds(setting.getNotView());
                            for (int i = 0; i < userIds.size(); i++) {
                                TLRPC.User user = getMessagesController().getUser(userIds.get(i));
                                if (user == null) {
                                    userIds.remove(i);
                                    i--;
                                }
                            }
                        }
                        value = LocaleController.getString("AddMomentSettingUser", R.string.AddMomentSettingUser);
                        if (userIds != null && userIds.size() != 0) {
                            value = "" + userIds.size();
                        }
                        textCell.setTextContent(LocaleController.getString("FriendSettingNoAWatchWho", R.string.FriendSettingNoAWatchWho), value,
                                true, true);
                        textCell.squareCorners();
                    } else if (position == allowScopeRow) {
                        String value;
                        value = LocaleController.getString("FriendSettingAllowScope", R.string.FriendSettingAllowScope);
                        String rangeValue;
                        // With no setting yet, the friend row shows the label for 1, the all range
                        // the click also opens with.
                        if (setting != null) {
                            int rangeTime = setting.getVisibleRange();
                            rangeValue = getFriendRangeText(rangeTime);
                        } else {
                            rangeValue = getFriendRangeText(1);
                        }
                        textCell.setTextContent(value, rangeValue,
                                true, true);
                        textCell.squareCorners();
                    } else if (position == strangerScopeRow) {
                        String value;
                        value = LocaleController.getString("StrangerSettingAllowScope", R.string.StrangerSettingAllowScope);
                        String rangeValue;
                        // With no setting, the stranger row shows the label for 10.
                        if (setting != null) {
                            int rangeTime = setting.getStrangerView();
                            rangeValue = getStrangerRangeText(rangeTime);
                        } else {
                            rangeValue = getStrangerRangeText(10);
                        }
                        textCell.setTextContent(value, rangeValue,
                                true, true);
                        textCell.hideDivider();
                    }
                    break;
                }
                case 2: {
                    HintTextCell cell = (HintTextCell) holder.itemView;
                    // Every header gets 16dp start padding, the gray background and no divider;
                    // the text is chosen by row.
                    cell.getTextView().setPadding(AndroidUtilities.dp(16), 0, 0, 0);
                    cell.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
                    cell.setShowDivider(false);
                    if (position == privacyTitleRow) {
                        cell.setText(LocaleController.getString("PrivacyTitle", R.string.PrivacyTitle));
                    } else if (position == momentsTitleRow) {
                        cell.setText(LocaleController.getString("MomentsPermission", R.string.MomentsPermission));
                    } else if (position == searchedWayRow) {
                        cell.setText(LocaleController.getString("searchedWay", R.string.searchedWay));
                    } else if (position == sensitiveTitleRow) {
                        cell.setText(LocaleController.getString("SensitiveContentTitle", R.string.SensitiveContentTitle));
                    }
                    break;
                }
                case 3: {
                    // Each switch shows the privacy state flag its toggle method flips, so a
                    // rebind after a tap keeps the same checked state. lookupByUsername opens the
                    // search group with rounded top corners, and qrCode, its last switch, hides
                    // its divider.
                    RoundedIconTextCell cell = (RoundedIconTextCell) holder.itemView;
                    if (position == lookupByUsernameRow) {
                        cell.setSwitchContent(LocaleController.getString("lookupByUserNameRow", R.string.LookupByUserName), getPrivacyState().lookupByUsername, null,
                                null, false, true);
                        cell.roundTopCorners();
                    } else if (position == lookupByPhoneRow) {
                        cell.setSwitchContent(LocaleController.getString("LookupByPhone", R.string.LookupByPhone), getPrivacyState().lookupByPhone, null,
                                null, false, true);
                        cell.squareCorners();
                    } else if (position == recommendFriendRow) {
                        cell.setSwitchContent(LocaleController.getString("RecommendFriend", R.string.RecommendFriend), getPrivacyState().recommendFriend, null,
                                null, false, true);
                        cell.squareCorners();
                    } else if (position == businessCardRow) {
                        cell.setSwitchContent(LocaleController.getString("ChatBusinessCard", R.string.ChatBusinessCard), getPrivacyState().businessCard, null,
                                null, false, true);
                        cell.squareCorners();
                    } else if (position == sensitiveFilterRow) {
                        cell.setSwitchContent(LocaleController.getString("SensitiveCloseFilter", R.string.SensitiveCloseFilter), getPrivacyState().sensitiveFilter, null,
                                null, false, false);
                    } else if (position == emailLookupRow) {
                        cell.setSwitchContent(LocaleController.getString("Email", R.string.Email), getPrivacyState().emailLookup, null,
                                null, false, true);
                        cell.squareCorners();
                    } else if (position == groupLookupRow) {
                        cell.setSwitchContent(LocaleController.getString("Group", R.string.Group), getPrivacyState().groupLookup, null,
                                null, false, true);
                        cell.squareCorners();
                    } else if (position == qrCodeRow) {
                        cell.setSwitchContent(LocaleController.getString("QrCode", R.string.QrCode), getPrivacyState().qrCode, null,
                                null, false, false);
                        cell.hideDivider();
                    }
                    break;
                }
                case 4: {
                    ShadowCell cell = (ShadowCell) holder.itemView;
                    break;
                }
                case 5: {
                    TextDetailCell cell = (TextDetailCell) holder.itemView;
                    if (position == noWatchAllowedRow) {
                        ArrayList<Integer> userIds = null;
                        if (setting != null && !setting.getInvisible().isEmpty()) {
                            userIds = AndroidUtilities.copyIds(setting.getInvisible());
                            for (int i = 0; i < userIds.size(); i++) {
                                if (getMessagesController().getUser(userIds.get(i)) == null) {
                                    userIds.remove(i);
                                    i--;
                                }
                            }
                        }
                        cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                        String value = userIds != null && userIds.size() != 0 ? "" + userIds.size() : "";
                        cell.setTextAndValue(LocaleController.getString("FriendSettingNoAllowWhoWatch", R.string.FriendSettingNoAllowWhoWatch), value, true);
                    } else if (position == noWatchRow) {
                        ArrayList<Integer> userIds = null;
                        if (setting != null && !setting.getNotView().isEmpty()) {
                            userIds = AndroidUtilities.copyIds(setting.getNotView());
                            for (int i = 0; i < userIds.size(); i++) {
                                if (getMessagesController().getUser(userIds.get(i)) == null) {
                                    userIds.remove(i);
                                    i--;
                                }
                            }
                        }
                        cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                        String value = userIds != null && userIds.size() != 0 ? "" + userIds.size() : "";
                        cell.setTextAndValue(LocaleController.getString("FriendSettingNoAWatchWho", R.string.FriendSettingNoAWatchWho), value, true);
                    } else if (position == allowScopeRow) {
                        cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                        String value = LocaleController.getString("FriendSettingAllowScope", R.string.FriendSettingAllowScope);
                        String rangeValue;
                        if (setting != null) {
                            rangeValue = getFriendRangeText(setting.getVisibleRange());
                        } else {
                            rangeValue = getFriendRangeText(1);
                        }
                        cell.setTextAndValue(value, rangeValue, true);
                    } else if (position == strangerScopeRow) {
                        cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                        String value = LocaleController.getString("StrangerSettingAllowScope", R.string.StrangerSettingAllowScope);
                        int rangeTime;
                        if (setting != null) {
                            rangeTime = setting.getStrangerView();
                        } else {
                            rangeTime = 10;
                        }
                        cell.setTextAndValue(value, getStrangerRangeText(rangeTime), true);
                    }
                    break;
                }
                case 6: {
                    ProfileCell cell = (ProfileCell) holder.itemView;
                    // Description text under the search section and under the sensitive content
                    // switch.
                    if (position == recommendFriendDescribeRow) {
                        cell.setText(LocaleController.getString("RecommendFriendDescribe", R.string.RecommendFriendDescribe));
                    } else if (position == sensitiveDescribeRow) {
                        cell.setText(LocaleController.getString("SensitiveContentDescribe", R.string.SensitiveContentDescribe));
                    }
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Rule, blocked and moments rows give 0, headers 2, switches 3 and descriptions 6.
            // Calls, email, message and avatar are not listed but reach the final return of 0, so
            // they also get the type-0 cell.
            if (position == lastSeenRow || position == statusRow || position == phoneNumberRow || position == blockedUsersRow || position == groupsAndChannelsRow
                    || position == noWatchAllowedRow || position == noWatchRow || position == allowScopeRow || position == strangerScopeRow) {
                return 0;
            } else if ((position == privacyTitleRow) || position == momentsTitleRow
                    || position == searchedWayRow || position == sensitiveTitleRow) {
                return 2;
            } else if (position == lookupByUsernameRow || position == lookupByPhoneRow
                    || position == recommendFriendRow || position == businessCardRow
                    || position == sensitiveFilterRow || position == emailLookupRow
                    || position == groupLookupRow || position == qrCodeRow) {
                return 3;
            } else if (position == recommendFriendDescribeRow || position == sensitiveDescribeRow) {
                return 6;
            }
            return 0;
        }
    }
}
