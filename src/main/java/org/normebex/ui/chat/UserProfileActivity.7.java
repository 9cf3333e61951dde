package org.normebex.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;

import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.DialogTextHelper;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenu2;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarMenuSubItem;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.MenuItemCell;
import org.normebex.ui.Stories.ProfileStoriesView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SnackView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.components.voip.CallHelper;
import org.normebex.ui.components.voip.VoipHelper;
import org.normebex.ui.ShareFragment;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.moment.db.dbmodel.SettingDM;

public class UserProfileActivity extends BaseFragment implements
        NotificationCenter.NotificationCenterDelegate {

    private BottomSheet actionBarMenu;
    boolean extraActionsEnabled;
    private SharedMediaLayout.FileActionView profileHeader;
    private HeaderLayout headerView;
    private ActionButtonsLayout actionButtons;
    private TLRPC.EncryptedChat chatInfo;
    private int blacklistRow;
    private ProfileDividerView dividerView;
    private int userId;
    private long dialogId;
    private boolean canEdit;
    private boolean isBlocked;
    private boolean privateBanned;
    private int banChatId;
    boolean scrollLocked;
    int animationMode;
    private int lastTabCount;
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private ActionBarPopupWindow popupWindow;
    private float headerOffset;
    float animationStart;
    private int maxHeight;
    private TLRPC.User user;
    private boolean hasMoments;
    private float avatarTranslationY;
    private long mergeDialogId;
    private boolean selectionMode;
    private boolean isBot;
    private ProfileStoriesView storiesView;
    private ActionBarMenuItem editItem;
    RecyclerListView listView;
    LinearLayoutManager layoutManager;
    private GradientDrawable backgroundDrawable;
    boolean isActive;
    boolean isRefreshing;
    private int actionBarHeight;
    boolean animationDisabled;
    private TextView textView;
    private boolean animateTransition = true;
    private boolean isSelf = false;
    private boolean canShowAvatar = true;
    private ArrayList<ViewGroup> pages = new ArrayList<>();
    private int currentTab;
    private DialogMessages[] dialogStates;
    private boolean hideBlockActions;
    final int headerHeight;

    private void onUserFetched(TLObject response, TLRPC.RpcError error) {

        if (response != null) {
            UserProfileActivity instance = this;
            // Only a non-null response updates the profile; errors are dropped.
            AndroidUtilities.runOnUIThread(() -> instance.updateParticipant(response));
        }
    }

    private void updateActionBarAlpha(boolean animated){
        if(storiesView == null) return;
        if(actionBar == null) return;
        // The status bar height is counted only when the bar draws under it.
        float top = actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0;
        float width = actionBar.getWidth();
        float left = actionBar.getBackButton() != null ? Math.max(0, actionBar.getBackButton().getRight()) : 0;
        if(actionBar.rightMenu != null) {
            for (int i = 0; i < actionBar.rightMenu.getChildCount(); ++i) {
                View actionView = actionBar.rightMenu.getChildAt(i);
                // Menu items that are hidden or fully transparent do not narrow the space.
                if(actionView.getAlpha() <= 0 || actionView.getVisibility() != View.VISIBLE)
                    continue;
                float actionLeft = actionBar.rightMenu.getLeft() + (int) actionView.getX();
                if (actionLeft < width) {
                    // Each visible item pulls the right edge toward its left side in proportion to
                    // its alpha. For example, width 1080, left 900 and alpha 0.5 give 990.
                    width = AndroidUtilities.lerp(width, actionLeft, actionView.getAlpha());
                }
            }
        }
        // The last argument is the inverse of animated.
        storiesView.updatePosition(left, width, ((actionBar.getHeight() - top) / 2.0F + top), !animated);
    }



    private void unblockUser(DialogInterface d, int which) {
        // The cell is null when the blacklist row is scrolled off screen; then only the unblock
        // request is sent.
        MenuItemCell textCell = (MenuItemCell) layoutManager.findViewByPosition(blacklistRow);
        if (textCell != null) {
            // The switch is set from isBlocked as it is before the unblock completes.
            textCell.showSwitch(!isBlocked);
        }
        getMessagesController().unblockPeer(userId);
    }

    private void onDialogConfirmed(LoadingDialog progressDialog, Long did) throws Exception {
        showDialog(progressDialog);
    }

    private void addToGroupChats(LoadingDialog progressDialog, ArrayList<Long> dialogIds) {

        showDialog(progressDialog);

        for (Long chatId : dialogIds) {


            Bundle bundle = new Bundle();
            bundle.putBoolean("scrollToTopOnResume", true);
            // Chat dialog ids are negative, so negating gives the chat id; for example, -42 gives
            // 42. The int cast keeps only the low 32 bits.
            bundle.putInt("chat_id", -(int) (long) chatId);
            // The first chat that cannot be opened ends the whole loop: later chats are skipped
            // and the loading animation is not restarted.
            if (!getMessagesController().checkCanOpenChat(bundle, this))
                return;

            // The observer is removed before posting, so this fragment does not receive its own
            // result notification.
            getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_ACTION_RESULT);
            getNotificationCenter().postNotificationName(NotificationCenter.NOTIFY_ACTION_RESULT);

            getMessagesController().addUserToChat(-(int) (long) chatId, user, null, 0, null, this);

        }
        // This is reached only when every selected chat passed the open check.
        AndroidUtilities.runOnUIThread(progressDialog::restartAnimation);
    }


    private void showGroupPicker(Disposable d, LoadingDialog progressDialog, TLRPC.RpcError error, TLObject response) {

        // The subscription and the loader are always released, even on error; on error nothing
        // else is shown.
        d.dispose();
        progressDialog.dismiss();

        if (error == null) {
            TLRPC.ChatsResponse chatsResponse = (TLRPC.ChatsResponse) response;

            getMessagesController().putChats(chatsResponse.chats, false);

            ShareFragment fragment = new ShareFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("dialogsType", 4);
            bundle.putString("slogan", LocaleController.getString("addToGroup", R.string.addToGroup));
            bundle.putString("searchHint", LocaleController.getString("SearchGroup", R.string.SearchGroups));
            bundle.putString("sendText", LocaleController.getString("Add", R.string.Add));
            fragment.setArguments(bundle);

            // Chats returned by the request are excluded from the picker's choices.
            ArrayList<Integer> ignoredChatIds = new ArrayList<>();

            for (TLRPC.Chat chat : chatsResponse.chats) {
                ignoredChatIds.add(chat.id);
            }
            fragment.setIgnoreChatIds(ignoredChatIds);

            UserProfileActivity instance = this;
            fragment.setOnDialogsSelectedListener(e -> {
                instance.addToGroupChats(progressDialog, e);
            });
            presentFragment(fragment);
        }
    }

    private void fetchAndShowGroupPicker(Disposable d, LoadingDialog progressDialog, TLObject response, TLRPC.RpcError error) {
        UserProfileActivity instance = this;
        // Dialogs and fragments are touched only after hopping to the UI thread.
        AndroidUtilities.runOnUIThread(() -> {
            instance.showGroupPicker(d, progressDialog, error, response);
        });
    }

    private void onPhoneActionSelected(ArrayList arrayList, TLRPC.User user, DialogInterface dialogInterface, int i) {
        // The list maps the clicked row to an action code (0 dial, 1 copy, 2 call), so row order
        // and codes can differ.
        Integer item = (Integer) arrayList.get(i);
        if (item == 0) {
            try {
                // The stored phone has no leading plus, so one is added for both dialling and
                // copying.
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:+" + user.phone));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getParentActivity().startActivityForResult(intent, 500);
            } catch (Exception e) {
                FileLog.e(e);
            }
        } else if (item == 1) {
            try {
                ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", "+" + user.phone);
                clipboard.setPrimaryClip(clip);
                SnackView.SnackViewHelper.show(parentLayout, LocaleController.getString("phoneNumberCopied", R.string.phoneNumberCopied), SnackView.SnackAction.COPY_TEXT);
            } catch (Exception e) {
                FileLog.e(e);
            }
        } else if (item == 2) {
            VoipHelper.openCallScreen(this, this.user);
        }
    }


    private void onSettingsChanged(SettingDM  set) {
        getNotificationCenter().postNotificationName(NotificationCenter.NOTIFY_SETTINGS_CHANGED);
    }

    private static void ignoreError2(Throwable th) {
    }

    private void refreshUserStatus() {
        TLRPC.InputUser inputUser = new TLRPC.TL_inputUserContact();
        inputUser.user_id = user.id;
        inputUser.access_hash = user.access_hash;
        sendFriendRequest();

    }

    /**
     * A failed load clears hasMoments; the stack trace is printed only when logging is enabled.
     */
    private Unit onLoadFailed(Exception th) {
        if (BuildVars.LOGS_ENABLED)
            th.printStackTrace();
        hasMoments = false;

        return null;
    }


    private void addActionRow(int id, boolean divider) {
        ActionBarMenu2 item = new ActionBarMenu2(getParentActivity());
        // Row 7 opens the block confirmation and is drawn in the delete colour.
        if (id == 7) {
            item.setColors(Theme.getColor("key_profile_delete_group_text"), Theme.getColor("key_profile_delete_group_text"));
        }
        item.setTextAndIcon(getRowTitle(id), getRowIcon(id));
        item.setTag(id);
        item.setNeedDivider(divider);
        popupLayout.addView(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (Integer) v.getTag();
                maxHeight = id;

                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();

                // Ids other than 0, 2, 6, 7, 8 and 9 only close the popup.
                if (id == 0) {
                    showMuteMenu();
                } else if (id == 2) {
                    showChatPicker();
                } else if (id == 6) {
                    shareContact();
                } else if (id == 7) {
                    showBlockConfirm();
                } else if (id == 8) {
                    presentFragment(AndroidUtilities.createChatFragment(1, userId, 0));
                } else if (id == 9) {
                    openChat(true);
                }
            }
        });
    }

    private void shareToUsers(ArrayList<Long> dialogIds) {
        shareWithDialogs(dialogIds, 0);
    }

    private void addMuteOption(int id, int headerColor, String text) {
        ActionBarMenuSubItem cell3 = new ActionBarMenuSubItem(getParentActivity(), false, false, false);
        cell3.setTextColor(Theme.getColor("key_010101_ffffff"));
        cell3.setTextAndIcon(text, headerColor, null);
        cell3.setTag(id);
        // Row 5 gets an 8-pixel gray gap added above it, and row 4 keeps its divider. All other
        // rows hide theirs.
        if (id == 5) {
            // a gray gap separates the last option from the mute durations
            View zeroPaddingView = new FrameLayout(getContext());
            zeroPaddingView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
            popupLayout.addGap(zeroPaddingView, LayoutHelper.createLinear(-1, 8));
        } else if (id != 4) {
            cell3.hideDivider();
        }
        popupLayout.addView(cell3);
        cell3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int which = (Integer) v.getTag();
                maxHeight = which;
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                if (which == 0) {
                    getMessagesController().unmuteDialog(userId);
                    actionButtons.refreshButton(0);
                } else if (which == 1) {
                    // 60 * 2 = 120.
                    getMessagesController().muteDialogFor(userId, 60 * 2);
                    actionButtons.refreshButton(0);
                } else if (which == 2) {
                    // 60 * 60 = 3600.
                    getMessagesController().muteDialogFor(userId, 60 * 60);
                    actionButtons.refreshButton(0);
                } else if (which == 3) {
                    // 60 * 60 * 48 = 172800, which is 48 times the 3600 used above.
                    getMessagesController().muteDialogFor(userId, 60 * 60 * 48);
                    actionButtons.refreshButton(0);
                } else if (which == 4) {
                    getMessagesController().muteDialog(userId);
                    actionButtons.refreshButton(0);
                } else if (which == 5) {
                    showCustomNotificationsDialog();
                }
            }
        });
    }

    private void shareWithBotLink(ArrayList<Long> dialogIds) {
        // Non-bots are shared as a link (type 1); bots are shared as a contact (type 0).
        shareWithDialogs(dialogIds, !user.bot ? 1 : 0);
    }

    private void showBlockConfirm() {
        // An already blocked user is unblocked at once, with no confirmation.
        if (isBlocked) {
            getMessagesController().unblockPeer(userId);
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setPositiveButton(DialogTextHelper.resolveText("AppName", R.string.AppName, builder, "AddToBlackList", R.string.AddToBlackList, "OK", R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isBlocked is checked again at click time, because it may have changed while the
                // dialog was open.
                if (!isBlocked) {
                    getMessagesController().blockPeer(userId);
                } else {
                    getMessagesController().unblockPeer(userId);
                }
            }
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    private void onCallOptionClicked(int section, View v, int position, int option) {
        actionBarMenu.dismiss();
        // In section 0, options 1 and 2 are passed through as the call type. Other sections hand
        // the option to the action buttons.
        if (section == 0) {
            if (option == 1) {
                CallHelper.startCall(currentAccount, user, getParentActivity(), getMessagesController().getUserFull(userId), 1);
            } else if (option == 2) {
                CallHelper.startCall(currentAccount, user, getParentActivity(), getMessagesController().getUserFull(userId), 2);
            }

        } else {
            actionButtons.performButtonAction(option);
        }
    }

    private void setChildAlphas(float res) {
        int buttonCnt = actionButtons.getVisibleCount();

        for (int i = 0; i < buttonCnt; i++) {
            int id = (Integer) actionButtons.buttonIds.get(i);
            // The button with id 0 keeps its alpha.
            if (id != 0)
                actionButtons.getChildAt(i).setAlpha(res);
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Both flags change before the delete request is sent.
        canEdit = true;
        canShowAvatar = false;
        getContactsController().deleteContact(getParentActivity(), getMessagesController().getUser(userId));
    }

    final void checkListViewScroll() {
        if (listView.getChildCount() > 0 && !scrollLocked) {
            View child = listView.getChildAt(0);
            RecyclerView.ViewHolder holder = listView.findContainingViewHolder(child);
            int top = child.getTop();
            int position = holder != null ? holder.getAdapterPosition() : -1;
            // The header follows the first row only while adapter position 0 is at the top and not
            // scrolled above it. For example, top 24 gives 24, and top -10 or a later position
            // gives 0.
            int newOffset = top < 0 || position != 0 ? 0 : top;
            if (headerOffset != newOffset) {
                headerOffset = newOffset;
                dividerView.invalidate();
                if (animationMode != 0) {
                    // When an animation mode is set, transitions animate only while the header is
                    // offset.
                    animateTransition = headerOffset != 0.0F;
                }
                needLayout();
            }
        }
    }

    private void loadUserInfo() {
        if (user == null) {
            return;
        }
        getMessagesController().loadFullUser(user, classGuid, true, null, true);
    }

    public void shareWithDialogs(ArrayList<Long> dialogIds, int type) {
        TLRPC.User fromUser = getMessagesController().getUser(userId);
        LoadingDialog loader = new LoadingDialog(getParentActivity());
        showDialog(loader);

        // A type other than 0 or 1 sends nothing but still shows and restarts the loader.
        if (type == 0) {
            for (Long did : dialogIds) {
                getSendMessagesHelper().sendContact(fromUser, did, null, null, null);
            }
        } else if (type == 1) {
            String id = "https://" + getMessagesController().linkPrefix + "/" + fromUser.username;
            for (Long did : dialogIds) {
                getSendMessagesHelper().sendMessage(id, did, null, null, false, null, null, null);
            }
        }

        loader.restartAnimation();
    }

    public long getUserId() {
        // A zero id stays 0; any other id is returned widened to long.
        return userId != 0 ? userId : 0;
    }

    public void setFooterVisible(boolean visible) {
        if (profileHeader != null && profileHeader.getDeleteButton() != null) {
            profileHeader.getDeleteButton().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBadgeCount(int count) {
        if (profileHeader != null) {
            profileHeader.setCount(count);
        }
    }

    public void setCurrentUser(TLRPC.User u) {
        user = u;
    }

    public void collapseHeader(boolean animated) {
        if (profileHeader != null) {
            profileHeader.collapse(animated);
        }
        setSelectionMode(false);
    }

    @Override
    public boolean onBackPressed() {
        if (isInPreviewMode()) {
            return false;
        }
        if (headerView != null && pages != null) {
            // pages must hold an entry for every pager index.
            ViewGroup page = pages.get(headerView.viewPager.getCurrentItem());
            if (selectionMode) {
                setSelectionMode(false);
            }
            // an open page may consume the back press itself
            if (page instanceof SharedMediaLayout && ((SharedMediaLayout) page).handleBackPress()) {
                // Returning false keeps the fragment open because the page consumed the press.
                return false;
            }
        }
        return super.onBackPressed();
    }

    public UserProfileActivity enableExtraActions() {
        // This can only switch extra actions on, never off.
        if (canEnableExtraActions()) {
            extraActionsEnabled = true;
        }
        return this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        fixLayout();
        if (isActive && animationDisabled) {
            View view = layoutManager.findViewByPosition(0);
            if (view != null) {
                // This moves the first row so its top lands at headerHeight; for example, top 300
                // with headerHeight 200 scrolls by 100.
                listView.scrollBy(0, view.getTop() - headerHeight);
            }
        }
        if (isActive) {
            resetHeaderState();
        }
        if (headerView != null) {
            headerView.updateLayout();
        }
        if (actionBarMenu != null) {
            actionBarMenu.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The layout is refreshed 100 ms later rather than inside this callback.
        fragmentView.postDelayed(this::refreshLayout, 100L);
    }

    @Override
    protected AnimatorSet createTransitionAnimator(boolean isOpen, Runnable callback) {
        // Returning null means no custom transition is run.
        if (animationMode == 0 || !animateTransition || animationDisabled) {
            return null;
        }else{
            AnimatorSet set = new AnimatorSet();
            set.setDuration(180);
            // The hardware layer lasts only for the animation and is removed in onAnimationEnd
            // before the callback.
            listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            if (isOpen) {
                // Opening animates from the full header height; closing starts from the current
                // scroll offset.
                animationStart = headerHeight;
                setAnimationProgress(0);
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(ObjectAnimator.ofFloat(this, "animationProgress", 0, 1));
                set.playTogether(animators);
            } else {
                animationStart = headerOffset;
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(ObjectAnimator.ofFloat(this, "animationProgress", 1, 0));
                set.playTogether(animators);
            }
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    listView.setLayerType(View.LAYER_TYPE_NONE, null);
                    callback.run();
                }
            });
            set.setInterpolator(new DecelerateInterpolator());
            // The set is returned at once but started 50 ms later; the callback runs only when it
            // ends.
            AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    set.start();
                }
            }, 50);
            return set;
        }
    }

    @Override
    protected void onDialogShown(Dialog dialog) {
        if(listView != null) {
            listView.invalidateViews();
        }
    }

    public void expandHeader(boolean animated) {
        if (profileHeader != null) {
            profileHeader.expand(animated);
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // arguments must be set before creation; a missing user_id is read as 0, and creation then
        // fails.
        userId = arguments.getInt("user_id", 0);
        privateBanned = arguments.getBoolean("privateBanned");
        banChatId = arguments.getInt("ban_chat_id", 0);
        mergeDialogId = arguments.getLong("mergeDialogId", 0L);
        hideBlockActions = arguments.getBoolean("hideAddAndBlackList");
        arguments.getInt("chat_id", 0);
        if (userId != 0) {
            dialogId = arguments.getLong("dialog_id", 0L);
            // Every slot is replaced with a fresh state for this dialog, so the array must already
            // be sized before this runs.
            for (int i = 0; i < dialogStates.length; i++) {
                dialogStates[i] = new DialogMessages(dialogId);
                // The cast keeps only the low 32 bits. For example, 5L << 32 gives 0 here, so that
                // state starts at Integer.MIN_VALUE; any non-zero low half starts at
                // Integer.MAX_VALUE.
                dialogStates[i].maxIds[0] = (int) dialogId == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
            }
            // Photo and video state starts as already at its end.
            dialogStates[SharedMediaType.PHOTO_VIDEO].endReached = true;
            if (dialogId != 0L) {
                // The upper 32 bits of the dialog id are used as the encrypted chat id, so a
                // dialog id whose upper half is zero looks up id 0.
                chatInfo = getMessagesController().getEncryptedChat((int) (dialogId >> 32));
            }
            if (user == null) {
                user = getMessagesController().getUser(userId);
            }
            // If the user is in neither the arguments nor the cache, creation fails before any
            // observer is registered.
            if (user == null) {
                return false;
            }
            extraActionsEnabled = canEnableExtraActions();
            isSelf = userId == getUserConfig().getClientUserId();
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_UPDATE_INTERFACES);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_CONTACTS_LOADED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_ENCRYPTED_CHAT_CREATED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_ENCRYPTED_CHAT_UPDATED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_BLOCKED_USERS_LOADED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_BOT_INFO_LOADED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_USER_INFO_LOADED);
            // New messages are observed only when an encrypted chat was found.
            if (chatInfo != null) {
                getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_NEW_MESSAGES);
            }
            isBlocked = getMessagesController().blockedPeers.contains(userId);
            if (user.bot) {
                isBot = true;
                getBotInfoController().loadBotInfo(user.id, true, classGuid);
            }
            loadUserInfo();
            getMediaDataController().getMediaCount(userId, SharedMediaType.FILES, classGuid, true);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_MEDIA_COUNT_LOADED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_UPDATE_INTERFACES);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_ACTION_RESULT);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_PROFILE_UPDATED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_PROFILE_STATE_CHANGED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_MEDIA_LOADED);
            updateRowsIds();
            loadExtraData();
            return true;
        }
        return false;
    }
}
