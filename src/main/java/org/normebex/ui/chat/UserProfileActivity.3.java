package org.normebex.ui.chat;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import x260ky.m720gs.a2m0t.wz00h.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.FragmentFactory;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.LocaleFormatter;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserDetailInfo;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarLayout;
import org.normebex.ui.ActionBar.AlertDialog;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.InfoRowCell;
import org.normebex.ui.Cells.ListUtils;
import org.normebex.ui.Cells.MenuItemCell;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.ChatInfoActivity;
import org.normebex.ui.CommonGroupsActivity;
import org.normebex.ui.DefaultCallback;
import org.normebex.ui.EditContactFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.ProfileEditFragment;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.SharedMediaView;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.components.voip.VoipHelper;
import org.normebex.ui.Contact.CountryInfo;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.ui.MomentAlbumActivity;
import org.normebex.ui.moment.util.RxTransformers;

import srv.contact.Contact;

/**
 * Profile screen for one user. The int fields named ...Row, plus avatarRight and expandedHeight,
 * are matched against list positions in onProfileRowClick, so no two of them may hold the same
 * position.
 */
public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private float footerTranslation;

    androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    ProfileAdapter adapter;

    AvatarView avatarView;
    private HeaderLayout headerView;
    private ActionButtonsLayout actionButtons;

    /**
     * Indexed by the selected tab position in getCurrentTabView, so the page order has to match
     * the tab order.
     */
    private ArrayList<ViewGroup> pages = new ArrayList<>();

    private ProfileDividerView dividerView;
    private TextView titleView;
    private int editContactRow;

    private int avatarRight;
    private int cachedHeaderIndex;
    private GradientDrawable headerBackground;
    private GradientDrawable backgroundDrawable;

    private LinearLayout titleContainer;
    private float startY;
    private boolean isHeaderReady;
    private TLRPC.ChatInfo chatInfo2;

    private boolean friendRequestSent;
    private boolean hasMoments;

    private int groupsInCommonRow;
    private int blacklistRow;
    private int encryptedChatRow;
    private int callRow;
    private int addContactRow;
    private int addToGroupRow;
    private int messageRow;
    private int voiceCallRow;
    private int linkRow;
    private int addToMainPageRow;
    private int lastRow;
    private TLRPC.EncryptedChat chatInfo;
    private TLRPC.User user;
    private TLRPC.ChatFullInfo participant;
    private boolean isBlocked;
    private int chatRow;
    private boolean isBot;
    private long dialogId;
    private int userId;
    /**
     * Discards the throwable; nothing is logged.
     */
    public static void ignoreError(Throwable e) {
    }
    private int sendMessageRow;
    private int deleteRow;
    private int emptyRow;
    private int bioRow;
    private int expandedHeight;
    private TLRPC2.UserFull userFullInfo;
    private boolean pendingRefresh;

    /**
     * True only for the two creator participant types; null or any other participant type gives
     * false.
     */
    private boolean isSpecialPeer() {
        return participant != null && (participant instanceof TLRPC.TL_chatParticipantCreator2
                || participant instanceof TLRPC.TL_chatChannelParticipantCreator);
    }

    
    /**
     * Two separate if-chains test the same position. A position handled by the edit or blacklist
     * branch still runs through the second chain. A position matching nothing there ends in
     * showCallMenu, which does nothing unless it equals callRow.
     */
    private void onProfileRowClick(View view, int position) {
        if (getParentActivity() == null) return;
        if (position == editContactRow) {
            // The own account opens the profile editor; anyone else opens the contact editor keyed
            // by user_id.
            if (getContactsController().isSelfUser(userId)) {
                presentFragment(new ProfileEditFragment());
            } else {
                Bundle args = new Bundle();
                args.putInt("user_id", userId);
                presentFragment(new EditContactFragment(args));
            }
        } else if (position == blacklistRow) {
            // This guard runs before the bot split, so bots also need an InfoRowCell view to get
            // past it.
            if (user == null || !(view instanceof InfoRowCell)) return;
            if (!isBot) {
                InfoRowCell cell = (InfoRowCell) view;
                // Unblocking a non-bot happens at once; only blocking asks for confirmation.
                if (isBlocked) {
                    getMessagesController().unblockUser(userId);
                    return;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                    if (!isBlocked) {
                        builder.setMessage(LocaleController.getString("AddToBlackList", R.string.AddToBlackList));
                    }
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isBlocked is read again when OK is pressed, since it can change
                            // while the dialog is open.
                            if (!isBlocked) {
                                getMessagesController().blockUser(userId);
                            } else {
                                getMessagesController().unblockUser(userId);
                            }
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                    showDialog(builder.create());
                }
            } else {
                MenuItemCell cell = (MenuItemCell) view;
                if (!isBlocked) {
                    getMessagesController().blockUser(userId);
                } else {
                    getMessagesController().unblockUser(userId);
                    // Unblocking a bot also sends it "/start".
                    getSendMessagesHelper().sendMessage("/start", userId, null, null, false, null, null, null);
                }
                cell.showSwitch(isBlocked);
            }
        }

        if (position == messageRow) {
            Bundle args = new Bundle();
            if (userId != 0) {
                // dialogId falls back to userId when it is 0; with userId 0 no dialog_id is put at
                // all.
                args.putLong("dialog_id", dialogId == 0 ? userId : dialogId);
            }
            SharedMediaView fragment = new SharedMediaView(args);
            presentFragment(fragment);
        } else if (position == groupsInCommonRow) {
            presentFragment(new CommonGroupsActivity(userId));
        } else if (position == chatRow) {
            Bundle args = new Bundle();
            // The chat id sits in the upper 32 bits of dialogId. For example, dialogId 5L << 32
            // gives chat_id 5.
            args.putInt("chat_id", (int)(dialogId >> 32));
            presentFragment(new ChatInfoActivity(args));
        } else if (position == avatarRight) {
            showDialog(AlertsCreator.createChatAlert(appContext, getParentActivity(), chatInfo).create());
        } else if (position == expandedHeight) {
            MenuItemCell cell = (MenuItemCell) view;
            if (getNotificationsController().isMuted(userId)) {
                cell.showSwitch(false);
                getMessagesController().unmuteDialog(userId);
            } else {
                cell.showSwitch(true);
                getMessagesController().muteDialog(userId);
            }
        } else if (position == deleteRow) {
            if (user == null || getParentActivity() == null) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setPositiveButton(LocaleFormatter.formatString("AreYouSureDeleteContact", R.string.AreYouSureDeleteContact, builder, "AppName", R.string.AppName, "OK", R.string.OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArrayList<TLRPC.User> arrayList = new ArrayList<>();
                            arrayList.add(user);
                            getContactActions().deleteContacts(arrayList);
                            // The fragment closes right after the delete call, without waiting for
                            // its outcome.
                            finishFragment();
                        }
                    });
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            showDialog(builder.create());
        } else if (position == encryptedChatRow) {
            startSecretChat();
        } else if (position == linkRow) {
            showChatPicker();
        } else if (position == addToMainPageRow) {
            try {
                long did;
                if (chatInfo != null) {
                    // An encrypted chat is addressed by its id shifted into the upper 32 bits. For
                    // example, id 7 gives 30064771072. A plain user keeps its id in the lower
                    // bits.
                    did = ((long) chatInfo.id << 32);
                } else {
                    // This return is inside the try, so it leaves the method with neither shortcut
                    // nor dialog.
                    if (userId == 0) return;
                    did = userId;
                }
                // An existing shortcut leads to createShortcut plus the already-exists toast;
                // otherwise openDialog runs.
                if (AndroidUtilities.shortcutExists(appContext, did)) {
                    AndroidUtilities.createShortcut(appContext, getParentActivity(), did);
                    AndroidUtilities.showErrorToast(LocaleController.getString("CreateSortcutHasExsitsPleaseDelete", R.string.CreateSortcutHasExsitsPleaseDelete));
                } else {
                    openDialog(did);
                }
            } catch (Exception e) {
                // Any failure in shortcut handling is only logged; the click does nothing further.
                FileLog.e(e);
            }
        } else if (position == lastRow) {
            // While the app is locked this row ignores taps.
            if (AndroidUtilities.isLocked) {
                return;
            }
            // The user is looked up again in the controller rather than taken from the user field.
            TLRPC.User usser = getMessagesController().getUser(userId);
            if (usser == null) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            if (isBlocked) {
                builder.setPositiveButton(LocaleFormatter.formatString("AreYouSureUnblockContact", R.string.AreYouSureUnblockContact, builder, "AppName", R.string.AppName, "OK", R.string.OK),
                        this::unblockUser);
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                showDialog(builder.create());
            } else {
                // Assumes the hosting activity is a LaunchActivity; the cast fails otherwise.
                ActionBarLayout layout = ((LaunchActivity) getParentActivity()).getActionBarLayout();
                // An album already open in the fragment stack is returned to instead of opening a new one
                if (AndroidUtilities.isTablet()) {
                    if (layout.fragmentStack.get(layout.fragmentStack.size() - 1) instanceof MomentAlbumActivity) {
                        finishFragment();
                        return;
                    }
                } else if (layout.fragmentStack.get(layout.fragmentStack.size() - 2) instanceof MomentAlbumActivity) {
                    finishFragment();
                    return;
                }
                Bundle args = new Bundle();
                args.putInt("uid", userId);
                MomentAlbumActivity momentAlbumActivity = new MomentAlbumActivity(args);
                presentFragment(momentAlbumActivity);
            }
        } else if (position == addContactRow) {
            refreshUserStatus();
        } else if (position == addToGroupRow) {
            // The loading dialog is not shown here. It goes to the ProgressConsumer, and the
            // response handler gets it along with the disposable.
            LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
            TLRPC.ChatHistoryRequest chatHistoryRequest = new TLRPC.ChatHistoryRequest();
            chatHistoryRequest.user_id = getMessagesController().resolveUserResult(userId);
            // When the user cannot be resolved, no request is sent and the dialog is dismissed.
            if (chatHistoryRequest.user_id instanceof TLRPC.NullUserResult) {
                loadingDialog.dismiss();
                return;
            }
            chatHistoryRequest.limit = 100;
            chatHistoryRequest.max_id = 0;
            final io.reactivex.disposables.Disposable disposable = io.reactivex.Observable.timer(150L, TimeUnit.MILLISECONDS)
                    .compose(RxTransformers.ioMainTransformer())
                    .subscribe(new ProgressConsumer(this, loadingDialog),
                            Throwable::printStackTrace);
            int reqId = getConnectionsManager().sendRequest(chatHistoryRequest, (response, error) -> fetchAndShowGroupPicker(disposable, loadingDialog, response, error));
            // Ties the request to this fragment's classGuid.
            getConnectionsManager().bindRequestToGuid(reqId, classGuid);
        } else if (position == sendMessageRow) {
            openChat(false);
        } else if (position == voiceCallRow) {
            if (user != null)
                VoipHelper.startCall(this, user);
        } else {
            showCallMenu(position);
        }
    }

    /**
     * One-shot listener: it removes itself after the first pre-draw, so the header scroll and
     * layout are updated once per install, with measured positions.
     */
    private void installPreDrawListener() {
        if (listView == null) return;
        // A cachedHeaderIndex of -1 leaves actionButtons as it was.
        if (cachedHeaderIndex != -1 && layoutManager != null) {
            actionButtons = (ActionButtonsLayout) layoutManager.findViewByPosition(cachedHeaderIndex);
        }

        listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (listView != null) {
                    updateHeaderScroll();
                    updateHeaderLayout();
                    listView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the pending frame draw.
                return true;
            }
        });
    }

    /**
     * Only a SharedMediaLayout tab reacts; other pages are ignored.
     */
    private void onTabShown() {
        ViewGroup tabView = getCurrentTabView();
        if (tabView instanceof  SharedMediaLayout) {
            ((SharedMediaLayout) tabView).resetSearchAndRefresh();
        }
    }

    /**
     * The codes 0 to 10 are action codes shared with getRowTitle, not list positions. Any other
     * code gives 0, meaning no icon.
     */
    private int getRowIcon(int position) {
        switch (position) {
            case 10:
                return R.drawable.icon_info_videocall;
            case 5:
                return R.drawable.icon_info_voicecall;
            case 1:
                return R.drawable.icon_info_addfriend;
            case 4:
                return R.drawable.btn_info_send_massge_36;
            case 0:
                // Shows the mute icon while the dialog is not muted, and the unmute icon
                // otherwise.
                return !getNotificationsController().isMuted(userId) ? R.drawable.icon_info_mute : R.drawable.icon_info_unmute;
            case 7:
                return isBlocked ? R.drawable.icon_dropdown_menu_removeblacklist :
                        R.drawable.icon_dropdown_menu_blacklist;
            case 6:
                return R.drawable.icon_dropdown_menu_privatechat;
            case 3:
                return R.drawable.icon_info_more;
            case 2:
                return R.drawable.icon_dropdown_menu_forward;
            case 8:
                return R.drawable.icon_dropdown_menu_report;
            case 9:
                return R.drawable.icon_info_search;
            default:
                return 0;
        }
    }

    /**
     * Uses the same codes as getRowIcon; an unknown code yields an empty title.
     */
    private String getRowTitle(int position) {
        String title = "";
        switch (position) {
            case 10:
                title = LocaleController.getString("VideoCall", R.string.VideoCall);
                break;
            case 5:
                title = LocaleController.getString("VoiceCall", R.string.VoiceCall);
                break;
            case 1:
                title = LocaleController.getString("Add_Contact", R.string.Add_Contact);
                break;
            case 4:
                title = LocaleController.getString("SendMessages1", R.string.SendMessages1);
                break;
            case 0:
                title = LocaleController.getString("", getNotificationsController().isMuted(userId) ? R.string.Slience : R.string.cancelSlience);
                break;
            case 7:
                title = LocaleController.getString("", isBlocked ? R.string.DeleteUserBlockList : R.string.AddToBlackListRow);
                break;
            case 6:
                title = LocaleController.getString("IntroPrivateChat", R.string.IntroPrivateChat);
                break;
            case 3:
                title = LocaleController.getString("More", R.string.More);
                break;
            case 2:
                title = LocaleController.getString("ShareContact_v1", R.string.ShareContact_v1);
                break;
            case 8:
                title = LocaleController.getString("ReportUser", R.string.ReportUser);
                break;
            case 9:
                title = LocaleController.getString("Search", R.string.Search);
                break;
            default:
                break;
        }
        return title;
    }

    private void onTabResumed() {
        ViewGroup tabView = getCurrentTabView();
        if (tabView instanceof SharedMediaLayout) {
            ((SharedMediaLayout) tabView).startSearch();
        }
    }

    private void onTabHidden() {
        ViewGroup tabView = getCurrentTabView();
        if (tabView instanceof SharedMediaLayout) {
            ((SharedMediaLayout) tabView).closeSearch();
        }
    }

    /**
     * Created once and cached, so the theme color is read only on the first call. Colors run from
     * translucent at the top to transparent at the bottom, the GradientDrawable default direction.
     */
    private GradientDrawable getBottomGradient() {
        if (backgroundDrawable == null) {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            backgroundDrawable.setColors(new int[]{Theme.getColor("key_profile_translucent_bg"), 0x00000000});
        }
        return backgroundDrawable;
    }

    private void setSearchText(String query) {
        ViewGroup tabView = getCurrentTabView();
        if (tabView instanceof SharedMediaLayout) {
            ((SharedMediaLayout) tabView).filterSearch(query);
        }
    }

    /**
     * A new drawable on every call, with colors in reverse order to getBottomGradient: transparent
     * at the top, translucent at the bottom.
     */
    private GradientDrawable createTopGradient() {
        GradientDrawable d = new GradientDrawable();
        d.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        d.setColors(new int[]{0x00000000, Theme.getColor("key_profile_translucent_bg")});
        return d;
    }

    private void openChat(boolean openSearch) {
        if (getParentActivity() == null) return;
        if (userId != 0) {
            ChatActivity lastFragment = fragmentRegistry.findFragment(ChatActivity.class);
            // If a ChatActivity found in the registry already shows this id, this fragment just
            // closes to return to it. The search event is posted first so that chat opens its
            // search.
            if (lastFragment != null && lastFragment.getCurrentChat() != null && lastFragment.getCurrentChat().id == userId) {
                if (openSearch) {
                    getNotificationCenter().postNotificationName(NotificationCenter.chatOpenSearchEvent);
                }
                finishFragment();
            } else {
                TLRPC.User user = getMessagesController().getUser(userId);
                // Unsupported users never get a chat opened.
                if (user != null && !(user instanceof TLRPC.UnsupportedUser)) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", userId);
                    args.putBoolean("openSearch", openSearch);

                    if (getMessagesController().canOpenChat(args, this)) {
                        // The observer is registered before the fragment is created so the
                        // chatOpenEvent is not missed.
                        getNotificationCenter().addObserver(this, NotificationCenter.chatOpenEvent);
                        presentFragment(FragmentFactory.createFragment(getNotificationCenter(), NotificationCenter.chatOpenEvent, new Object[0], args), true);
                    }
                }
            }
        }
    }

    private TLRPC.FileLocation getFullUserInfo() {
        return UserObject.getUserPhoto(user, true);
    }

    /**
     * Returns true only when the dialog was shown. items and actions must stay aligned by index,
     * because the picked index is resolved through actions. Action codes: 2 is in-app call, 0 is
     * call, 1 is copy.
     */
    private boolean showCallMenu(final int position) {
        if (position == callRow) {
            TLRPC.User mUser = getMessagesController().getUser(userId);
            if (UserObject.isValid(mUser) && getParentActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                ArrayList<CharSequence> items = new ArrayList<>();
                ArrayList<Integer> actions = new ArrayList<>();
                TLRPC.TLUserFull tempInfo = getMessagesController().getUserFull(mUser.id);
                if (tempInfo != null && tempInfo.phone_calls_available) {
                    ListUtils.addLocalizedEntry("CallViaPotato", R.string.CallViaPotato, items, 2, actions);
                }
                if (!getContactsController().isCallAllowed(user)) {
                    ListUtils.addLocalizedEntry("Call", R.string.Call, items, 0, actions);
                }

                // Copy is always the last entry.
                items.add(LocaleController.getString("Copy", R.string.Copy));
                actions.add(Integer.valueOf(1));

                builder.setItems(items.toArray(new CharSequence[items.size()]),
                        (dialogInterface, i) -> onPhoneActionSelected(actions, mUser, dialogInterface, i));
                AlertDialog dlg = builder.create();
                showDialog(dlg);
                if (dlg != null) {
                    dlg.updateLayout();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" unless the bio is non-empty and a country is found in it. Otherwise the result is
     * the trimmed bio with emoji drawn at 20dp against the cell's right text metrics, then a
     * space, then the country name. For example, bio "Hi" and country name N give "Hi N".
     */
    private String buildSubtitle(MenuItemCell cell) {
        String subtitle = "";
        if (userFullInfo != null && userFullInfo.userDetailInfo != null
                && !TextUtils.isEmpty(userFullInfo.userDetailInfo.getBio())) {
            String bio = userFullInfo.userDetailInfo.getBio();
            CharSequence emojiedString = EmojiUtils.replaceEmoji(AndroidUtilities.trimBio(bio),
                    cell.getRightTextView().getPaint().getFontMetricsInt(),
                    AndroidUtilities.dp(20.0F), false);
            CountryInfo info = AndroidUtilities.findCountryInfo(bio);
            if (info != null) {
                subtitle = (emojiedString != null ? emojiedString : "") + " " + info.getName();
            }
        }
        return subtitle;
    }

    private void sendFriendRequest() {
        if (getParentActivity() == null) {
            return;
        }
        // After a successful request, repeat taps only show the toast.
        if (friendRequestSent) {
            AndroidUtilities.showInfoToast(LocaleController.getString("FriendRequestsSent", R.string.FriendRequestsSent));
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
        showDialog(loadingDialog);
        getContactActions().sendFriendRequest(user, new ResultCallback() {
            @Override
            public void onResult(Object... args) {
                // args[0] must be a non-null Boolean; anything else throws at this cast.
                boolean success = (boolean) args[0];
                if (success) {
                    AndroidUtilities.showInfoToast(LocaleController.getString("FriendRequestsSent",
                            R.string.FriendRequestsSent));
                    // Set only on success, so a failed request can be retried.
                    friendRequestSent = true;
                    if (adapter != null) {
                        adapter.notifyItemChanged(addContactRow);
                    }
                    loadingDialog.restartAnimation();
                }
            }
        });
    }

    /**
     * Returns null when there is no header or the selected tab index is past the last page.
     */
    private ViewGroup getCurrentTabView() {
        if (headerView == null) {
            return null;
        }
        if (headerView.tabLayout.getSelectedTabPosition() > pages.size() - 1) {
            return null;
        }
        return pages.get(headerView.tabLayout.getSelectedTabPosition());
    }

    private void applyPrivacySettings(Contact.PrivateSetting.Builder build) {
        getMomentRepository().savePrivacySettings(build,
                this::onSettingsChanged, new DefaultCallback());
    }

    private void loadMoments() {
        getMomentRepository().fetchMoments(
                userId,
                true,
                true,
                0,
                1,
                new Function1<List<MomentDM>, Unit>() {
                                @Override
                                public Unit invoke(List<MomentDM> momentDMS) {
                                    // hasMoments has to be set before updateRowPositions, and rows
                                    // must be recomputed before the adapter is notified. Otherwise
                                    // the list binds with stale positions.
                                    if(momentDMS.size() > 0) {
                                        hasMoments = true;
                                    } else {
                                        hasMoments = false;
                                    }
                                    updateRowPositions();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    return null;
                                }
                            },
                e -> onLoadFailed(e));
    }

    /**
     * Requires both photo variants (false and true) and a user that is not deleted.
     */
    final boolean hasUserInfo() {
        return UserObject.getUserPhoto(user, false) != null && UserObject.getUserPhoto(user, true) != null && !UserObject.isDeleted(user);
    }

    private TLRPC.FileLocation getCachedUserInfo() {
        return UserObject.getUserPhoto(user, false);
    }
}
