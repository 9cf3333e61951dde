package org.normebex.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.ChatInviteRequest;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.GroupCreateActivity;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.BaseFragment2;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.BulletinFactory;

public class ChannelProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, BaseFragment2.ChatSelectionCallback {

    private int lastAction;
    private boolean isFirstLayout;
    private boolean animateAvatar = true;

    private TLRPC.Chat chat;
    private TLRPC.ChatFull chatFull;

    private LinearLayout actionsLayout;

    private Drawable locationIcon;

    private ActionBarMenuItem actionBarContainer;
    ActionBarMenuItem editItem;
    GradientDrawable editBackground;

    private boolean hasPhoto;
    private int maxTitleWidth = 0;
    private int subtitleMaxWidth = 0;
    private int chatId;
    int chatTypeFlag;
    int expandState;
    boolean layoutReady;
    boolean isFullscreen;
    Context context;
    private DividerView divider;
    HashMap<Integer, Integer> colorCache = new HashMap<>();
    private boolean actionModeActive;

    private LongSparseArray<ArrayList<TLRPC.User>> participantsMap = new LongSparseArray<>();

    private LinearLayout avatarContainer;
    private TextView subtitleView;
    private TextView statusView;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private TextView titleView;
    private Point maxSize;
    private FrameLayout headerContainer;

    private float headerOffset2;
    private float bottomOffset;

    private SharedMediaLayout.FileActionView animationListener;

    private class ProfilePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        public ProfilePagerAdapter() {
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so identity is the right test.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A page view can have only one parent, so it is detached from any earlier container
            // first; adding it while it is still attached throws.
            View view = pages.get(position);
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    private FrameLayout createLabel(int type, String val, int icon) {
        int color = Color.parseColor("#007ee5");
        int bgColor = Theme.getColor("key_group_info_label_bg");
        FrameLayout group = new FrameLayout(context);
        group.setMinimumWidth(AndroidUtilities.dp(55));
        group.setPadding(AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4), 0);
        // Type 1 repeats the defaults. Any type other than 1 or 2 keeps the blue text on the label
        // background.
        switch (type) {
            case 1 -> {
                color = Color.parseColor("#007ee5");
                bgColor = Theme.getColor("key_group_info_label_bg");
            }
            case 2 -> {
                color = Theme.getColor("key_profile_tag_yellow");
                bgColor = Theme.getColor("key_profile_tag_bg_yellow");
            }
        }

        group.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(2), bgColor));
        TextView lab = new TextView(context);
        lab.setTextColor(color);
        lab.setTextSize(11);
        lab.setText(val);
        lab.setGravity(Gravity.CENTER);
        // An icon of -1 means the label shows text only.
        if (icon != -1) {
            Drawable mutate = Theme.getTintedDrawable(color, icon);
            // setCompoundDrawables draws with the bounds as set, so the icon is given a 12dp
            // square. Without bounds it would not appear.
            mutate.setBounds(0, 0, AndroidUtilities.dp(12), AndroidUtilities.dp(12));
            lab.setCompoundDrawables(mutate, null, null, null);
            lab.setCompoundDrawablePadding(AndroidUtilities.dp(4));
        }
        group.addView(lab, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return group;
    }

    private void refreshGroupHeader() {
        ViewGroup viewGroup = getCurrentPageView();
        // Like the next two helpers, this does nothing unless the current page is a
        // SharedMediaLayout.
        if (viewGroup instanceof SharedMediaLayout should) {
            should.refreshHeader();
        }
    }

    final boolean hasBigPhoto() {
        // False when the chat, its photo or the big photo is null.
        return chat != null && chat.photo != null && chat.photo.photo_big != null;
    }

    private void clearGroupSelection() {
        ViewGroup viewGroup = getCurrentPageView();
        if (viewGroup instanceof SharedMediaLayout should) {
            should.clearSelection();
        }
    }

    private void filterGroupView(String query) {
        ViewGroup viewGroup = getCurrentPageView();
        if (viewGroup instanceof SharedMediaLayout should) {
            should.filter(query);
        }
    }

    private void hideSearchView() {
        // Acts only while the search container is visible, and restores the header and title it
        // hid.
        if (actionBar.getSearchContainer() != null && actionBar.getSearchContainer().getVisibility() == View.VISIBLE) {
            actionBar.getSearchContainer().setVisibility(View.GONE);
            actionBar.getSearchContainer().reset();
            headerLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void addParticipantsToGroup() {
        boolean channelEnabled = ChatObject.isGroup(chat) && ChatObject.canSeeHistory(chat);
        ArrayList<Integer> users = new ArrayList<>();
        // The already-present members are passed to the picker by id; the list stays empty if any
        // part of the participant data is null.
        if (chatFull != null && chatFull.participants != null && chatFull.participants.participants != null) {
            for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                users.add(chatFull.participants.participants.get(a).user_id);
            }
        }
        Bundle args = new Bundle();
        // 1 when the chat is a group whose history can be seen, otherwise 2. The sync screen gets
        // the same value.
        args.putInt("tip_show_for", channelEnabled ? 1 : 2);
        args.putInt("chatType", 4);
        args.putInt("chatId", chatId);
        args.putIntegerArrayList("ids", users);
        args.putBoolean("addToGroup", true);
        args.putBoolean("singleSelect", !ChatObject.isChannel(chat));
        args.putBoolean("checkMessasgeSync", ChatObject.shouldSyncMessages(chat, chatFull));
        GroupCreateActivity fragment = new GroupCreateActivity(args);
        fragment.setDelegate((ids, isEnable, chatInfo) -> {
            // the users are added at once unless the history they may see has to be chosen first
            if ((chat.flags & 64) != 0 || (channelEnabled && !chatFull.hidden_prehistory && chatFull.pre_history_day != -1)) {
                ArrayList<TLRPC.InputUser> result = new ArrayList<>();
                ArrayList<TLRPC.User> usersToShare = new ArrayList<>();
                if (ids != null && ids.size() != 0) {
                    for (int a = 0; a < ids.size(); a++) {
                        int id = ids.get(a);
                        TLRPC.User user = getMessagesController().getUser(id);
                        result.add(getMessagesController().getInputUser(user));
                        usersToShare.add(user);
                    }
                }
                // Only a non-channel chat passes a single user, the first selected id. A channel,
                // or an empty or null selection, passes null.
                TLRPC.User user = !ChatObject.isChannel(chat) && ids != null && !ids.isEmpty() ? getMessagesController().getUser(ids.get(0)) : null;
                long requestTime = System.currentTimeMillis();
                // Each request's users are stored under its start time in milliseconds. Two
                // requests started in the same millisecond share one key, and the later put
                // replaces the earlier list.
                participantsMap.put(requestTime, usersToShare);
                getMessagesController().addUsersToChat(chatId, user, result, chatFull, 0, null, true, this, chatFull.pre_history_day, chatFull.pre_history_date, requestTime);
            } else {
                Bundle syncArgs = new Bundle();
                syncArgs.putInt("tip_show_for", channelEnabled ? 1 : 2);
                GroupMsgSyncFragment groupMsgSyncFragment = new GroupMsgSyncFragment(syncArgs);
                groupMsgSyncFragment.setCallback(args1 -> {
                    // With fewer than two values nothing is added and chatFull keeps its settings,
                    // but the picker below is still closed.
                    if (args1.length > 1) {
                        boolean show = true;
                        int preHistoryDay = (int) args1[0];
                        long preHistoryDate = (long) args1[1];
                        // A day value of -1 hides the earlier history from the new members. Any
                        // other value leaves it visible, and chatFull is updated to match before
                        // the request is sent.
                        if (preHistoryDay == -1) {
                            show = false;
                        }

                        if(chatFull != null) {
                            chatFull.hidden_prehistory = !show;
                            chatFull.pre_history_day = preHistoryDay;
                            chatFull.pre_history_date = preHistoryDate;
                        }

                        ArrayList<TLRPC.InputUser> result = new ArrayList<>();
                        ArrayList<TLRPC.User> usersToShare = new ArrayList<>();
                        if (ids != null && ids.size() != 0) {
                            for (int a = 0; a < ids.size(); a++) {
                                int id = ids.get(a);
                                TLRPC.User user = getMessagesController().getUser(id);
                                result.add(getMessagesController().getInputUser(user));
                                usersToShare.add(user);
                            }
                        }
                        TLRPC.User user = !ChatObject.isChannel(chat) && ids != null && !ids.isEmpty() ? getMessagesController().getUser(ids.get(0)) : null;
                        long requestTime = System.currentTimeMillis();
                        participantsMap.put(requestTime, usersToShare);
                        getMessagesController().addUsersToChat(chatId, user, result, chatFull, 0, null, show, this, preHistoryDay, preHistoryDate, requestTime);
                    }

                    // Closes the member picker 200 ms after the sync screen answers, whether or
                    // not any users were added.
                    AndroidUtilities.runOnUIThread(() -> fragment.finishFragment(), 200);

                });
                presentFragment(groupMsgSyncFragment);
            }
        });
        presentFragment(fragment);
    }

    private void setupActionBar() {
        setSearchMode(false);
        // With a big photo the items use -1, which as an ARGB int is opaque white; otherwise they
        // use the theme icon color.
        actionBar.setItemsColor(!hasBigPhoto() ? Theme.getColor("actionBarDefaultIcon")
                : -1, false);
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {


            @Override
            public void onMenuItemClick(int id) {
                // The ids match the menu items created in setSearchMode: 1 is the edit text item
                // and 2 is the search icon. While action mode is active, id 1 leaves it instead of
                // opening the editor.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (actionModeActive) {
                        handleBackPress();
                    } else {
                        openChannelEdit();
                    }
                } else if (id == 2) {
                    showSearch();
                }
            }
        });
    }

    private void openProfilePhoto() {
        if (hasBigPhoto()) {
            // The viewer needs the parent activity before a photo is opened.
            PhotoViewer.getInstance().setParentActivity(getParentActivity());
            PhotoViewer.getInstance().openPhoto(chat.photo.photo_big, photoInfo);
        }
    }


    private void buildHeaderViews(FrameLayout mainContainer) {
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // avatarContainer must already exist, since it is added as the first row.
        headerLayout.addView(avatarContainer, LayoutHelper.createFrameWithMargins(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 2));
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        subtitleView.setTextSize(14);
        subtitleView.setAlpha(1f);
        subtitleView.setMaxLines(1);
        // The text widths come from maxTitleWidth, so updateScreenSize has to run first. Until
        // then the value is 0.
        subtitleView.setMaxWidth(maxTitleWidth);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        headerLayout.addView(subtitleView, LayoutHelper.createFrameWithMargins(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 2));
        footerLayout = new LinearLayout(context);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The location row starts hidden.
        footerLayout.setVisibility(View.GONE);
        headerLayout.addView(footerLayout, LayoutHelper.createFrameWithMargins(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 2));
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(locationIcon);
        footerLayout.addView(imageView, LayoutHelper.createLinear(14, 14, Gravity.CENTER_VERTICAL));
        statusView = new TextView(context);
        statusView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        statusView.setTextSize(12);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        statusView.setMaxWidth(maxTitleWidth);
        statusView.setMaxLines(1);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        footerLayout.addView(statusView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        actionsLayout = new LinearLayout(context);
        headerLayout.addView(actionsLayout, LayoutHelper.createFrameWithMargins(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 4));
        mainContainer.addView(headerLayout, LayoutHelper.createFrameDefault(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void openChatLink(){
        // The chat id is passed as a string; channels use type 3 and other chats type 2.
        presentFragment(AndroidUtilities.createLinkFragment(new ChatInviteRequest(String.valueOf(chat.id),
                2, ChatObject.isChannel(chat) ? 3 : 2)));
    }

    private void buildPopupMenu(FrameLayout mainContainer) {
        animationListener = new SharedMediaLayout.FileActionView(context);
        animationListener.setOnShown(this::updateHeaderPadding);
        animationListener.setOnHidden(this::adjustBottomPadding);
        ImageView imageView = animationListener.getDeleteButton();
        // The delete and share buttons are shown only when the chat permits deleting or sharing
        // messages.
        if (imageView != null) {
            animationListener.getDeleteButton().setVisibility(ChatObject.canDeleteMessages(chat) ? View.VISIBLE : View.GONE);
        }

        if (animationListener.getShareButton() != null) {
            animationListener.getShareButton().setVisibility(ChatObject.canShareMessages(chat) ? View.VISIBLE : View.GONE);
        }

        animationListener.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewGroup viewGroup = getCurrentPageView();
                if (viewGroup instanceof SharedMediaLayout should) {
                    // The positions map to forward, delete, share and save. Any other position, or
                    // a current page that is not a SharedMediaLayout, does nothing.
                    switch (position) {
                        case 0:
                            should.forwardSelected();
                            break;
                        case 1:
                            should.deleteSelected();
                            break;
                        case 2:
                            should.shareSelected(null);
                            break;
                        case 3:
                            should.saveSelected();
                            break;
                    }
                }
            }
        });
        animationListener.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        mainContainer.addView(animationListener, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The bar is added collapsed; the listeners above react when it is shown or hidden.
        animationListener.collapse(false);
    }

    private void setSearchMode(boolean mode) {
        if (!mode) {
            // Leaving search mode closes the search view and notifies the group view only if the
            // search item was visible.
            if (actionBarContainer != null && actionBarContainer.getVisibility() == View.VISIBLE) {
                actionBarContainer.setVisibility(View.GONE);
                hideSearchView();
                notifyGroupChanged();
            }

            if (!ChatObject.hasLeft(chat)) {
                // The edit item is created once, and only when the chat's info may be edited;
                // later calls reuse it.
                if (editItem == null) {
                    if (ChatObject.canEditInfo(chat)) {
                        editBackground = new GradientDrawable();
                        editBackground.setCornerRadius(AndroidUtilities.dp(16));
                        editBackground.setColor(Color.parseColor("#33000000"));
                        // The edit background starts fully transparent.
                        editBackground.setAlpha(0);
                        editItem = actionBar.createMenu().addTextItem(1, LocaleController.getStringRes(x260ky.m720gs.a2m0t.wz00h.R.string.Edit));
                        editItem.getContentView().setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(4), AndroidUtilities.dp(12), AndroidUtilities.dp(4));
                        editItem.getContentView().setBackground(editBackground);
                    }
                }
            } else {
                if (editItem != null) {
                    editItem.setVisibility(View.GONE);
                }
            }
        } else {
            if (editItem != null) {
                editItem.setVisibility(View.GONE);
            }
            // The search item is created on the first call and only re-shown after that.
            if (actionBarContainer == null) {
                Drawable drawable = Theme.getThemedDrawable(context, x260ky.m720gs.a2m0t.wz00h.R.drawable.icon_information_search, Theme.getColor(Theme.key_searchIconColor));
                actionBarContainer = actionBar.createMenu().addIconItem(2, drawable);
            } else {
                actionBarContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void buildJoinButton(FrameLayout mainContainer) {
        TextView joinText = new TextView(context);
        joinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(30));
        joinText.setText(LocaleController.getString("JoinGroup", x260ky.m720gs.a2m0t.wz00h.R.string.JoinGroup));
        joinText.setTextColor(Color.WHITE);
        Drawable drawable =
                ContextCompat.getDrawable(
                        context,
                        x260ky.m720gs.a2m0t.wz00h.R.drawable.btn_group_info_add
                );
        if(drawable != null) {
            // setCompoundDrawables needs explicit bounds, so the intrinsic size is applied. If the
            // drawable is missing, the text has no icon.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            joinText.setCompoundDrawables(drawable, null, null, null);
        }
        headerContainer = new FrameLayout(context);
        headerContainer.setWillNotDraw(false);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(Theme.isDarkTheme() ? x260ky.m720gs.a2m0t.wz00h.R.drawable.btn_group_info_addgroup_bg_night : x260ky.m720gs.a2m0t.wz00h.R.drawable.btn_group_info_addgroup_bg);
        imageView.setOnClickListener(this::onAddClick);
        headerContainer.addView(imageView, LayoutHelper.createFrameSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerContainer.addView(joinText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The join button starts hidden.
        headerContainer.setVisibility(View.GONE);
        // Without a username and with chatTypeFlag 2, the button is pinned near the top. The
        // margin is larger in landscape.
        if(TextUtils.isEmpty(chat.username) && (chatTypeFlag == 2)){
            mainContainer.addView(headerContainer, LayoutHelper.createFrameWithMargins(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, !isFullscreen ? 550 : AndroidUtilities.dpf(800), 0, 0));
        }else{
            mainContainer.addView(headerContainer, LayoutHelper.createFrameWithMargins(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 20));
        }
    }

    private void showAutoDeleteToast(int autoDeleteValue) {
        long did = getDialogId();
        // The TTL is set even without chatFull; only the confirmation bulletin needs it.
        getMessagesController().setDialogHistoryTTL(did, autoDeleteValue);
        if (chatFull != null) {
            // A positive value reports the timer as enabled; zero or a negative value reports it
            // as disabled.
            if (autoDeleteValue > 0) {
                BulletinFactory.of(this).createSimpleBulletin(x260ky.m720gs.a2m0t.wz00h.R.raw.fire_on, AndroidUtilities.replaceTags(LocaleController.formatString("AutodeleteTimerEnabledForChats", x260ky.m720gs.a2m0t.wz00h.R.string.AutodeleteTimerEnabledForChats, LocaleController.formatDuration(autoDeleteValue), LocaleController.formatPluralString("Chats", 1, 1)))).show();
            } else {
                BulletinFactory.of(this).createSimpleBulletin(x260ky.m720gs.a2m0t.wz00h.R.raw.fire_off, LocaleController.formatString("AutodeleteTimerDisabledForChats", x260ky.m720gs.a2m0t.wz00h.R.string.AutodeleteTimerDisabledForChats, LocaleController.formatPluralString("Chats", 1, 1))).show();
            }
        }
    }

    private void updateScreenSize() {
        Point size = new Point();
        getParentActivity().getWindowManager().getDefaultDisplay().getSize(size);
        maxSize = size;
        // Landscape is detected as width greater than height.
        isFullscreen = size.x > size.y;
        // For example, a 1080px-wide screen at density 3 gives 1080 - 360 = 720px for the title
        // and 1080 - 600 = 480px for the subtitle.
        maxTitleWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(120);
        subtitleMaxWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(200);
    }


    private void updateUserAccess(int result) {
        // A nonzero result is the id of a user to remove from the chat. Zero means the chat is
        // being left: everything is closed and the dialog is deleted.
        if (result != 0) {
            getMessagesController().deleteUserFromChat(chatId, getMessagesController().getUser(result), chatFull);
        } else {
            // Stops observing closeChats before posting it, so this fragment does not receive its
            // own broadcast while it is closing.
            getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
            if (!AndroidUtilities.isTablet()) {
                getNotificationCenter().postNotificationName(NotificationCenter.closeChats);
            } else {
                // On tablets the broadcast carries the dialog id, which is the negated chat id.
                // For example, chat 42 becomes -42.
                getNotificationCenter().postNotificationName(NotificationCenter.closeChats, -(long) chatId);
            }
            expandState = 0;
            finishFragment(false);
            getNotificationCenter().postNotificationName(NotificationCenter.needDeleteDialog, (long) -chatId, false, chatFull, false);
        }
    }

    private void handleJoinResponse(TLRPC.RpcError error, TLObject response, TLRPC.TLUpdateChatNickname req) {
        // The response is dropped if another fragment has been pushed on top since the request was
        // sent.
        if (getParentLayout().getLastFragment() != this) {
            return;
        }
        if (error == null) {
            TLRPC.TlResult res = (TLRPC.TlResult) response;
            if (res.chats.isEmpty() == false) {
                TLRPC.Chat ch = res.chats.get(0);
                // The returned chat is marked as joined before it is stored, so the cached copy no
                // longer shows it as left or kicked.
                ch.left = false;
                ch.kicked = false;
                getMessagesController().putUsers(res.users, false);
                getMessagesController().putChats(res.chats, false);

                Bundle bundle = new Bundle();
                bundle.putInt("chat_id", ch.id);
                // Stops here when the chat may not be opened; the users and chats above are
                // already stored.
                if (!getMessagesController().checkCanOpenChat(bundle, this)) {
                    return;
                }
                presentFragment(org.normebex.messenger.FragmentLauncher.createChatFragment(getNotificationCenter(), NotificationCenter.closeChats, new Object[]{}, bundle), true);
                getNotificationCenter().postNotificationName(NotificationCenter.chatOpened);
            }
        } else {
            // Restricted chats get the dedicated restriction dialog. Every other error goes
            // through the generic handler together with the original request.
            if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
                BottomSheet.showRestrictionError(currentAccount, error, 0);
            } else {
                BottomSheet.processError(currentAccount, error, this, req);
            }
        }
    }
}
