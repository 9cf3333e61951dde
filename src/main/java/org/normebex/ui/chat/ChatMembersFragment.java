/*
 * Shows a chat's member list and lets the user open, pick, restrict, promote or remove members,
 * add new ones, search, and pass ownership on, with the "type" argument choosing what a tap does.
 * For megagroups, loadParticipantPage fetches admins and then pages of recent members through
 * MembersLoadCallback and LoadResultRunnable, which fill participantsById and participantsList and
 * hand the list to chatFull. refreshParticipants then filters and sorts chatFull's list into
 * filteredIndexes, updateRowPositions turns that into row numbers, and MembersAdapter reads rows
 * back through the same indexes. Search combines a local match over loaded members with a server
 * query. chatInfoDidLoad notifications rebuild everything, and setChatInfo2 must run before
 * onFragmentCreate for the first load to start.
 */
package org.normebex.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import x260ky.m720gs.a2m0t.wz00h.R;

import io.dalberia.app.databinding.ItemMemberBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.normebex.messenger.FileLog;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.browser.DrawableUtils;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.RecyclableCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.Cells.ListUtils;
import org.normebex.ui.Contact.GroupListFragment;
import org.normebex.ui.GroupCreateActivity;
import org.normebex.ui.Stories.StoryController;
import org.normebex.ui.TowStep.PasscodeSetupFragment;
import org.normebex.ui.chat.profile.MemberItemView;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.UserFullCallback;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.MemberRightsSheet;
import org.normebex.ui.myviews.EmptyView;
import org.normebex.ui.nearby.NearbyCache;
import org.normebex.ui.SearchUtils;

public class ChatMembersFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Spinner shown while members are added or ownership is transferred; it is dismissed when chat
     * info reloads or a transfer fails or is cancelled. It is created in createView, so code that
     * runs before the view exists sees null.
     */
    private LoadingDialog progressDialog;
    /**
     * Bottom status view whose state is set once ownership has been transferred.
     */
    private SyncStatusView syncStatusView;
    private GroupListFragment groupList;
    /**
     * Empty view of the member list; LoadResultRunnable hides its loading spinner when a page
     * arrives, which is why it is package-visible.
     */
    EmptyStateView emptyState;
    private RecyclerListView searchList;
    private FrameLayout searchContainer;
    /**
     * Package-visible so LoadResultRunnable can redraw the list after a page is applied; null
     * until createView runs.
     */
    ChatMembersFragment.MembersAdapter membersAdapter;
    private SearchAdapter searchAdapter;
    /**
     * True while the search bar is expanded; updateRowPositions leaves out the add row while it is
     * set.
     */
    private boolean searchActive;
    private SearchView searchView;
    /**
     * One listener shared by the header search bar and any search cell bound by MembersAdapter, so
     * both drive the same searchAdapter.
     */
    private SearchView.SearchViewCallback searchListener;
    private Context context;

    private MemberPickListener pickListener;

    /**
     * Guards against overlapping requests. It is shared by member paging in loadParticipantPage
     * and the server search in requestSearch, so while one runs the other returns without asking.
     */
    boolean loading;
    /**
     * Set by LoadResultRunnable when a recent-members page returns a user count other than 200;
     * once true the scroll listener stops asking for pages.
     */
    boolean membersEnded;
    TLRPC.ChatFull chatFull;
    /**
     * From the "type" argument: 0 opens a member's chat on tap, 1 asks to transfer ownership, 2
     * opens the rights editor, 3 hands the user to pickListener. It also decides which members
     * refreshParticipants keeps and the action bar title.
     */
    int chatType;
    int chatId;
    TLRPC.Chat chat;
    /**
     * totalCount is the size of the last admin page; onlineCount is recomputed from 0 on every
     * refreshParticipants pass.
     */
    int totalCount = 0, onlineCount = -1;
    /**
     * Every loaded channel participant by user id. An admin page clears it, later pages only add
     * ids not yet present, and its size is the offset of the next recent-members page.
     */
    HashMap<Integer, TLRPC.ChatParticipant> participantsById = new HashMap<>();
    /**
     * Filled by LoadResultRunnable in step with participantsById and assigned to
     * chatFull.participants after each recent-members page, so chatFull's list grows page by page.
     */
    TLRPC.ChatParticipants participantsList = new TLRPC.TL_chatParticipants();
    private boolean transferAndDelete = false;
    private RecyclerListView membersList;
    /**
     * Members kept by the last refreshParticipants pass, in chatFull order rather than display
     * order; it is the local search corpus and the source of ids passed to the add screen.
     */
    private ArrayList<TLRPC.ChatParticipant> participants = new ArrayList<>();
    /**
     * Ids of kept members that are not channel participants, collected by refreshParticipants
     * alongside participants.
     */
    private ArrayList<Integer> userIds = new ArrayList<>();
    /**
     * Indexes into chatFull.participants.participants, sorted for display; member row i shows the
     * entry at filteredIndexes.get(i). It is created in onFragmentCreate before the first refresh,
     * which clears it.
     */
    private ArrayList<Integer> filteredIndexes;
    /**
     * Row count computed by updateRowPositions and returned by MembersAdapter.getItemCount.
     */
    private int itemCount = -1;

    /**
     * Member last tapped in either list; transferOwnership sends ownership to this user.
     */
    private TLRPC.User selectedUser;

    private LinearLayoutManager searchLayoutManager;
    private LinearLayoutManager membersLayoutManager;
    private EmptyView emptyView3;
    /**
     * Offset for follow-up server search pages; clearResults resets it to 0 together with
     * searchEnded.
     */
    private int searchOffset;
    /**
     * Set when a server search page is shorter than the page size or fails.
     */
    private boolean searchEnded;
    /**
     * Row indexes set by updateRowPositions, -1 meaning the row is absent; members fill
     * firstMemberPosition up to but excluding endMemberPosition.
     */
    private int searchPosition = -1;
    private int countPosition = -1;
    private int addPosition = -1;
    private int firstMemberPosition = -1;
    private int endMemberPosition = -1;

    /**
     * Receives the tapped user when chatType is 3; the fragment closes right after the call.
     */
    public interface MemberPickListener {
        void onMemberPicked(TLRPC.User user);
    }

    public ChatMembersFragment(Bundle args) {
        super(args);
    }

    /**
     * Opens the member picker with the ids of the members held now and adds the chosen users
     * through its delegate. If bit 64 of chat.flags is clear and the chat is not a broadcast
     * channel, or its history is hidden, or pre_history_day is -1, the users are added only after
     * GroupMsgSyncFragment answers; otherwise they are added at once with the picker's syncMessage
     * choice.
     */
    private void addMembers() {
        // Computed when the picker opens and captured by the delegate, so the later choice uses
        // the channel state of that moment.
        final boolean isBroadcastChannel = ChatObject.isChannel(chat) && ChatObject.hasChannelParticipants(chat);
        ArrayList<Integer> ids = getDisplayedUserIds();
        GroupCreateActivity createActivity;
        Bundle args = new Bundle();
        args.putInt("chatType", 4);
        args.putInt("chatId", chatId);
        args.putIntegerArrayList("ids", ids);
        args.putBoolean("addToGroup", true);
        // Basic groups, which are not supergroups, let the user pick only one member.
        args.putBoolean("singleSelect", !ChatObject.isSupergroup(chat));
        args.putBoolean("checkMessasgeSync", ChatObject.needsMessageSync(chat, chatFull));
        createActivity = new GroupCreateActivity(args);
        createActivity.setMessageSyncDelegate(new GroupCreateActivity.MessageSyncDelegate() {
            @Override
            public void onSyncChosen(final ArrayList<Integer> ids, final boolean syncMessage, TLRPC.ChatFull info) {
                // Ask how much history the new members may see before adding them
                if ((chat.flags & 64) == 0 && (!isBroadcastChannel || chatFull.hidden_prehistory || chatFull.pre_history_day == -1)) {
                    Bundle args = new Bundle();
                    // The tip argument is 1 for broadcast channels and 2 for other chats.
                    args.putInt("tip_show_for", isBroadcastChannel ? 1 : 2);
                    GroupMsgSyncFragment msgSync = new GroupMsgSyncFragment(args);
                    msgSync.setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(Object... obj) {
                            // The sync screen answers with a day count and a date; with fewer than
                            // two values nothing is added and only the picker closes.
                            if (obj.length > 1) {
                                int pre = (int) obj[0];
                                long sync_date = (long) obj[1];
                                // pre = -1 gives hidden = false and so hidden_prehistory = true;
                                // any other value, say 7, gives hidden = true, hidden_prehistory =
                                // false and pre_history_day 7.
                                boolean hidden = pre != -1;
                                if (chatFull != null) {
                                    chatFull.hidden_prehistory = !hidden;
                                    chatFull.pre_history_day = pre;
                                    chatFull.pre_history_date = sync_date;
                                }

                                final ArrayList<TLRPC.InputUser> inputUsers = new ArrayList<>();
                                // The progress dialog appears only when at least one user was
                                // chosen; a later chatInfoDidLoad dismisses it.
                                if (ids != null && ids.size() != 0) {
                                    for (int i = 0; i < ids.size(); i++) {
                                        final int id = ids.get(i);
                                        TLRPC.User user = getMessagesController().getUser(id);
                                        inputUsers.add(getMessagesController().getInputUser(user));
                                    }
                                    if (progressDialog != null) progressDialog.show();
                                }

                                TLRPC.User author = null;
                                // For basic groups the first chosen user is passed as author;
                                // supergroups pass null.
                                if (!ChatObject.isSupergroup(chat) && ids != null && !ids.isEmpty()) {
                                    author = getMessagesController().getUser(ids.get(0));
                                }
                                getMessagesController().addUsersToChatWithHistory(chatId, author, inputUsers, chatFull, 0, null, hidden, ChatMembersFragment.this, pre, sync_date, 0L);
                            }
                            // The picker closes 200 ms after the sync screen answers, whether or
                            // not the add ran.
                            AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    createActivity.finishFragment();
                                }
                            }, 200);
                        }
                    });
                    presentFragment(msgSync);
                } else {
                    final ArrayList<TLRPC.InputUser> inputUsers = new ArrayList<>();
                    if (ids != null && ids.size() != 0) {
                        for (int i = 0; i < ids.size(); i++) {
                            final int id = ids.get(i);
                            TLRPC.User user = getMessagesController().getUser(id);
                            inputUsers.add(getMessagesController().getInputUser(user));
                        }
                        if (progressDialog != null) progressDialog.show();
                    }

                    TLRPC.User author = null;
                    if (!ChatObject.isSupergroup(chat) && ids != null && !ids.isEmpty()) {
                        author = getMessagesController().getUser(ids.get(0));
                    }
                    // This path uses the picker's syncMessage flag in place of a day count and
                    // date.
                    getMessagesController().addUsersToChat(chatId, author, inputUsers, chatFull, 0, null, syncMessage, ChatMembersFragment.this, 0);
                }
            }
        });
        presentFragment(createActivity);
    }


    /**
     * Expands the search bar and hides the action bar; rebuilding the rows drops the add row while
     * searching.
     */
    private void showSearch() {
        searchView.showSearchAnimated(true);
        searchActive = true;
        actionBar.hide(true);
        updateRowPositions();
        if (membersAdapter != null) membersAdapter.notifyDataSetChanged();
    }

    private void onSearchClicked(View v) {
        if (!searchView.isSearchMode()) {
            showSearch();
        }
    }

    /**
     * Cancel handler of the transfer hint; it only closes the dialog.
     */
    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        dismissCurrentDialog();
    }

    private void onTransferConfirmed(DialogInterface dialog, int which) {
        transferOwnership();
    }

    /**
     * Asks to confirm passing ownership to selectedUser, naming them by their custom name in this
     * chat when one is set and by the given name otherwise; OK leads to transferOwnership.
     */
    private void showTransferHint(String name) {
        String u = !TextUtils.isEmpty(ChatObject.getCustomUserName(currentAccount, chatId, selectedUser.id, true)) ? ChatObject.getCustomUserName(currentAccount, chatId, selectedUser.id, true) : name;
        showAlertDialog(String.format(LocaleController.getString("TransferHint", R.string.TransferHint), u), LocaleController.getString("OK", R.string.OK), this::onTransferConfirmed, LocaleController.getString("Cancel", R.string.Cancel), this::onLeaveConfirmed);
    }

    /**
     * Rebuilds participants, userIds and filteredIndexes from chatFull's list, counts online
     * members, sorts and redraws. Only TL_chatFullLite or TL_chatFull with a non-null list is
     * processed; otherwise the three lists stay cleared and rows are not recomputed here.
     * filteredIndexes must already exist when this is called.
     */
    final void refreshParticipants() {
        FileLog.d("updateOnlineCount");
        onlineCount = 0;

        int currentTime = getConnectionsManager().getCurrentTime();
        filteredIndexes.clear();
        userIds.clear();
        participants.clear();

        if ((chatFull instanceof TLRPC.TL_chatFullLite || chatFull instanceof TLRPC.TL_chatFull) && chatFull.participants != null) {
            for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                TLRPC.ChatParticipant chatParticipant = chatFull.participants.participants.get(a);
                if (chatParticipant instanceof TLRPC.TL_chatChannelParticipant) {
                    TLRPC.ChannelParticipant participant = ((TLRPC.TL_chatChannelParticipant) chatParticipant).channelParticipant;

                    TLRPC.User user = getMessagesController().getUser(chatParticipant.user_id);
                    // A member counts as online when their status expires after now or they are
                    // the viewer, and the expiry value is above 10000.
                    if (user != null && user.status != null && (user.status.expires > currentTime || user.id == getUserConfig().getClientUserId()) && user.status.expires > 10000) {
                        onlineCount++;
                    }

                    boolean hidden = false;
                    // For chatType 2 banned members are hidden, and admins too unless the viewer
                    // created the chat.
                    if (chatType == 2 && (!chat.creator && participant instanceof TLRPC.TL_channelParticipantAdmin || participant instanceof TLRPC.TL_channelParticipantBanned)) {
                        hidden = true;
                    }

                    // Every type except 0 and 3 hides the creator.
                    if (chatType != 0 && chatType != 3) {
                        if (participant instanceof TLRPC.TL_channelParticipantCreator) {
                            hidden = true;
                        }
                    }

                    // Then members are dropped outright: type 1 skips bots, type 3 skips bots and
                    // the viewer, type 2 skips service users, and every type but 0 skips the
                    // viewer.
                    if (user != null && user.bot && chatType == 1) {
                        continue;
                    }

                    if (user != null && chatType == 3 && (user.bot || user.id == getUserConfig().getClientUserId())) {
                        continue;
                    }

                    if (chatType == 2 && UserObject.isServiceUser(currentAccount, chatParticipant.user_id)) {
                        continue;
                    }

                    if (chatParticipant.user_id == getUserConfig().getClientUserId() && chatType != 0) {
                        continue;
                    }

                    if (hidden) continue;

                    // filteredIndexes stores the position in chatFull's list, not in participants,
                    // so MembersAdapter must read the same list this pass read.
                    filteredIndexes.add(a);
                    participants.add(chatParticipant);
                } else if (chatParticipant != null) {

                    // Basic-group entries only get the type 3 filter, and their ids also go into
                    // userIds.
                    TLRPC.User user = getMessagesController().getUser(chatParticipant.user_id);
                    if (user != null && user.status != null && (user.status.expires > currentTime || user.id == getUserConfig().getClientUserId()) && user.status.expires > 10000) {
                        onlineCount++;
                    }

                    if (user != null && chatType == 3 && (user.bot || user.id == getUserConfig().getClientUserId())) {
                        continue;
                    }

                    userIds.add(chatParticipant.user_id);
                    participants.add(chatParticipant);
                    filteredIndexes.add(a);
                }
            }

            // An exception while sorting is logged and the rows are still rebuilt below.
            try {
                // Creators and admins first, then by last seen time
                Collections.sort(filteredIndexes, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer lhs, Integer rhs) {
                        // user1 and part1 come from rhs, user2 and part2 from lhs, so returning 1
                        // places rhs first and the order is descending; for example, with rhs the
                        // creator, 1 is returned and the creator moves ahead of lhs.
                        TLRPC.User user1 = getMessagesController().getUser(chatFull.participants.participants.get(rhs).user_id);
                        TLRPC.User user2 = getMessagesController().getUser(chatFull.participants.participants.get(lhs).user_id);
                        TLRPC.ChatParticipant part1 = chatFull.participants.participants.get(rhs);
                        TLRPC.ChatParticipant part2 = chatFull.participants.participants.get(lhs);

                        // The casts here require every entry to be a TL_chatChannelParticipant;
                        // two admins, like two plain members, fall through to the status
                        // comparison.
                        if (ChatObject.hasChannelParticipants(chat)) {
                            TLRPC.ChannelParticipant channelPart1 = ((TLRPC.TL_chatChannelParticipant) part1).channelParticipant;
                            if (!(channelPart1 instanceof TLRPC.TL_channelParticipantAdmin)
                                    || !(((TLRPC.TL_chatChannelParticipant) part2).channelParticipant instanceof TLRPC.TL_channelParticipantAdmin)) {
                                if (channelPart1 instanceof TLRPC.TL_channelParticipantCreator) {
                                    return 1;
                                }
                                TLRPC.ChannelParticipant channelPart2 = ((TLRPC.TL_chatChannelParticipant) part2).channelParticipant;
                                if (channelPart2 instanceof TLRPC.TL_channelParticipantCreator) {
                                    return -1;
                                }
                                if (channelPart1 instanceof TLRPC.TL_channelParticipantAdmin) {
                                    return 1;
                                }
                                if (channelPart2 instanceof TLRPC.TL_channelParticipantAdmin) {
                                    return -1;
                                }
                            }
                        } else {
                            boolean isAdmin1 = part1 instanceof TLRPC.TL_chatParticipantAdmin;
                            if (!isAdmin1 || !(part2 instanceof TLRPC.TL_chatParticipantAdmin)) {
                                if (part1 instanceof TLRPC.TL_chatParticipantCreator) {
                                    return 1;
                                }
                                if (part2 instanceof TLRPC.TL_chatParticipantCreator) {
                                    return -1;
                                }
                                if (isAdmin1) {
                                    return 1;
                                }
                                if (part2 instanceof TLRPC.TL_chatParticipantAdmin) {
                                    return -1;
                                }
                            }
                        }

                        // The viewer and anyone in onlineUsers score now + 50000, so they sort
                        // ahead of members whose expiry is lower than that; members with no user
                        // or status score 0.
                        int status1 = 0;
                        if (user1 != null && user1.status != null) {
                            if (user1.id == getUserConfig().getClientUserId() || getMessagesController().onlineUsers.containsKey(user1.id)) {
                                status1 = getConnectionsManager().getCurrentTime() + 50000;
                            } else {
                                status1 = user1.status.expires;
                            }
                        }
                        int status2 = 0;
                        if (user2 != null && user2.status != null) {
                            if (user2.id == getUserConfig().getClientUserId() || getMessagesController().onlineUsers.containsKey(user2.id)) {
                                status2 = getConnectionsManager().getCurrentTime() + 50000;
                            } else {
                                status2 = user2.status.expires;
                            }
                        }
                        // Two positive or two negative scores sort larger first; a zero or
                        // negative score goes behind a positive one, e.g. status1 = 0 and status2
                        // = 1700 returns -1, keeping rhs behind lhs.
                        if (status1 > 0 && status2 > 0) {
                            if (status1 > status2) {
                                return 1;
                            } else if (status1 < status2) {
                                return -1;
                            }
                            return 0;
                        } else if (status1 < 0 && status2 < 0) {
                            if (status1 > status2) {
                                return 1;
                            } else if (status1 < status2) {
                                return -1;
                            }
                            return 0;
                        } else if (status1 < 0 && status2 > 0 || status1 == 0 && status2 != 0) {
                            return -1;
                        } else if (status2 < 0 && status1 > 0 || status2 == 0 && status1 != 0) {
                            return 1;
                        }
                        return 0;
                    }
                });
            } catch (Exception e) {
                FileLog.e(e);
            }

            // Rows are rebuilt here only after the sort, so the adapter never sees unsorted
            // indexes.
            updateRowPositions();
            if (membersAdapter != null) membersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Assigns row numbers: for chatType 0 a count row at 0 and, when the viewer may add users,
     * search is closed and the chat is not anonymous, an add row at 1; members follow. Example:
     * type 0 with adding allowed and 5 kept members gives count 0, add 1, firstMemberPosition 2,
     * endMemberPosition 7, itemCount 7. Other types start members at row 0. Callers must notify
     * the adapter afterwards.
     */
    final void updateRowPositions() {
        searchPosition = -1;
        countPosition = -1;
        addPosition = -1;
        firstMemberPosition = -1;
        endMemberPosition = -1;

        itemCount = 0;
        if (chatType == 0) {
            countPosition = itemCount++;
            // getMyBannedRights reads the viewer's own entry from participantsById, so before the
            // first page arrives null is passed.
            if (ChatObject.canAddUsers(currentAccount, chat, chatFull, getMyBannedRights()) && !searchActive && !chat.anonymous) {
                addPosition = itemCount++;
            }
        }
        firstMemberPosition = itemCount;
        if (chatFull != null && (filteredIndexes != null && !filteredIndexes.isEmpty())) {
            FileLog.d("111--" + filteredIndexes.size());
            itemCount += filteredIndexes.size();
        }
        endMemberPosition = itemCount;
    }

    /**
     * Reverses showSearch and hides the results overlay; the add row can come back on the rebuild.
     */
    private void hideSearch() {
        searchView.showLabelAnimated(true);
        actionBar.show(true);
        searchActive = false;
        searchContainer.setVisibility(View.GONE);
        updateRowPositions();
        if (membersAdapter != null) membersAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the long-press menu and returns whether one was shown, so false leaves the long press
     * unconsumed. Codes in menu order go to onMemberOptionSelected: 0 set admin, 1 restrict, 2
     * remove. The viewer's own row and members with no allowed entry get no menu.
     */
    private boolean showMemberOptions(final TLRPC.ChatParticipant user, boolean isSearch) {
        final int userId = user.user_id;
        boolean canEdit;

        TLRPC.ChannelParticipant part;
        if (ChatObject.isSupergroup(chat)) {
            // In supergroups the entry must be a TL_chatChannelParticipant for this cast.
            part = ((TLRPC.TL_chatChannelParticipant) user).channelParticipant;
            if (user.user_id == getUserConfig().getClientUserId()) {
                return false;
            }
            if (!(part instanceof TLRPC.TL_channelParticipant)) {
                boolean banned = part instanceof TLRPC.TL_channelParticipantBanned;
            }
            boolean appAdmin = part instanceof TLRPC.TL_channelParticipantAdmin || part instanceof TLRPC.TL_channelParticipantCreator;
            // Editing is allowed for the chat creator, for any target that is not an admin or
            // creator, or where the server marked the entry can_edit.
            canEdit = chat.creator || !appAdmin || part.can_edit;
        } else {
            // In basic groups others may be removed by the creator, or for plain members by an
            // admin when admins are enabled, or by whoever invited them.
            boolean canRemove = user.user_id != getUserConfig().getClientUserId() && (chat.creator || user instanceof TLRPC.TL_chatParticipant && (chat.admin && chat.admins_enabled || user.inviter_id == getUserConfig().getClientUserId()));
            if (!canRemove) {
                return false;
            }
            part = null;
            canEdit = false;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        final ArrayList<Integer> order = new ArrayList<>();
        final ArrayList<String> items = new ArrayList<>();

        // Only megagroups that are not privacy groups offer admin and restrict entries; other
        // chats get a single remove entry labeled by the sign of chatId.
        if (chat.megagroup && !ChatObject.isPrivacyGroup(chat)) {
            if (ChatObject.canAddAdmins(chat) && canEdit) {
                ListUtils.addLocalizedEntry("SetAsAdmin", R.string.SetAsAdmin, items, 0, order);
            }
            // The restrict and remove entries are skipped when the creator looks at their own id
            // or the target is a service user.
            if (!chat.creator || userId != getUserConfig().getCurrentUserId()) {
                if (ChatObject.canBlockUsers(chat) && canEdit && !UserObject.isServiceUser(currentAccount, user.user_id)) {
                    items.add(LocaleController.getString("KickFromSupergroup", R.string.KickFromSupergroup));
                    order.add(1);
                    items.add(LocaleController.getString("KickFromGroup", R.string.KickFromGroup));
                    order.add(2);
                }
            }
        } else {
            items.add(chatId > 0 ? LocaleController.getString("KickFromGroup", R.string.KickFromGroup) : LocaleController.getString("KickFromBroadcast", R.string.KickFromBroadcast));
            order.add(2);
        }

        if (items.isEmpty()) {
            return false;
        }
        final TLRPC.ChannelParticipant finalPart = part;
        // order maps the picked position back to an action code, since positions shift with the
        // entries left out.
        builder.setItems(items.toArray(new CharSequence[items.size()]), (dialogInterface, i) -> onMemberOptionSelected(order, userId, isSearch, finalPart, user, dialogInterface, i));
        builder.setCancelable(true);
        showDialog(builder.create());
        return true;
    }

    /**
     * Menu for a channel participant given directly or wrapped in a TL_chatChannelParticipant; the
     * copy in participantsById replaces a passed participant when present. Returns false for the
     * viewer or when no entry applies.
     */
    private boolean showParticipantOptions(TLRPC.TL_chatChannelParticipant user, TLRPC.ChannelParticipant channelParticipant, boolean isSearch) {
        if (user == null && channelParticipant == null) {
            return false;
        }
        final int userId;
        TLRPC.ChannelParticipant participant;
        TLRPC.TL_chatChannelParticipant member;
        int currentUserId = getUserConfig().getClientUserId();
        if (channelParticipant != null) {
            userId = channelParticipant.user_id;
            if (currentUserId == userId) {
                return false;
            }
            member = (TLRPC.TL_chatChannelParticipant) participantsById.get(userId);
            if (member == null) {
                participant = channelParticipant;
            } else {
                participant = member.channelParticipant;
            }
        } else {
            if (user.user_id == getUserConfig().getClientUserId()) {
                return false;
            }
            userId = user.user_id;
            participant = user.channelParticipant;
            member = user;
        }
        getMessagesController().getUser(userId);
        // Set-as-admin is offered for plain and banned members; restrict and remove for everyone
        // except admins and creators whose entry lacks can_edit.
        boolean canEditAdmin = participant instanceof TLRPC.TL_channelParticipant || participant instanceof TLRPC.TL_channelParticipantBanned;
        boolean canEditBanned = participant instanceof TLRPC.TL_channelParticipantAdmin || participant instanceof TLRPC.TL_channelParticipantCreator;
        if (!canEditBanned || participant.can_edit) {
            canEditBanned = true;
        } else {
            canEditBanned = false;
        }

        final ArrayList<Integer> order = new ArrayList<>();
        final ArrayList<String> items = new ArrayList<>();

        if (canEditAdmin && ChatObject.canAddAdmins(chat)) {
            ListUtils.addLocalizedEntry("SetAsAdmin", R.string.SetAsAdmin, items, 0, order);
        }

        if (ChatObject.canBlockUsers(chat) && canEditBanned) {
            // Megagroups get restrict (1) and remove (2); other channels a single remove entry
            // (2).
            if (chat.megagroup) {
                items.add(LocaleController.getString("KickFromSupergroup", R.string.KickFromSupergroup));
                order.add(1);
                items.add(LocaleController.getString("KickFromGroup", R.string.KickFromGroup));
                order.add(2);
            } else {
                ListUtils.addLocalizedEntry("ChannelRemoveUser", R.string.ChannelRemoveUser, items, 2, order);
            }
        }

        if (items.isEmpty()) {
            return false;
        }

        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        final TLRPC.ChannelParticipant finalParticipant = participant;
        final TLRPC.TL_chatChannelParticipant finalUser = member;
        builder.setItems(items.toArray(new CharSequence[items.size()]), (dialogInterface, i) -> onChannelOptionSelected(order, userId, isSearch, finalParticipant, finalUser, dialogInterface, i));
        showDialog(builder.create());
        return true;
    }

    /**
     * Opens ChannelRightsEditor for a member, used on taps when chatType is 2; the viewer's own
     * row is ignored and participantsById's copy replaces a passed channel participant. Edits come
     * back through applyChannelRights.
     */
    private void showChannelRights(TLRPC.ChatParticipant user, TLRPC.ChannelParticipant channelParticipant, boolean resultOnly) {
        if (user == null && channelParticipant == null) {
            return;
        }
        final int userId;

        int currentUserId = getUserConfig().getClientUserId();
        if (channelParticipant != null) {
            userId = channelParticipant.user_id;
            if (currentUserId == userId) {
                return;
            }
            TLRPC.TL_chatChannelParticipant member = (TLRPC.TL_chatChannelParticipant) participantsById.get(userId);
            if (member != null) {
                channelParticipant = member.channelParticipant;
            }
        } else {
            if (user.user_id == getUserConfig().getClientUserId()) {
                return;
            }
            userId = user.user_id;
            if (user instanceof TLRPC.TL_chatChannelParticipant) {
                channelParticipant = ((TLRPC.TL_chatChannelParticipant) user).channelParticipant;
            } else {
                // A basic group's member: the group's default restrictions are where the editor starts.
                channelParticipant = new TLRPC.ChannelParticipant();
                channelParticipant.user_id = userId;
            }
        }
        getMessagesController().getUser(userId);
        // chatFull must be set here, since its defaultBannedRight seeds the editor.
        ChannelRightsEditor editor = new ChannelRightsEditor(currentAccount, channelParticipant.user_id, chatId, channelParticipant.admin_rights, channelParticipant.banned_rights, chatFull.defaultBannedRight, 1, true, true);
        final TLRPC.ChannelParticipant finalParticipant = channelParticipant;
        editor.setDelegate((rights, rightsAdmin, rightsBanned) -> applyChannelRights(finalParticipant, userId, rights, rightsAdmin, rightsBanned));
        presentFragment(editor);
    }

    /**
     * Stores the edited rights on the participant; when rights comes back 0 in a megagroup the
     * member also leaves chatFull. The first loop drops the matching channel entry and lowers
     * participants_count, the second drops one more entry with the same user_id without touching
     * the count. The casts require channel participant entries.
     */
    private void applyChannelRights(TLRPC.ChannelParticipant participant, int userId, int rights, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned) {
        participant.admin_rights = rightsAdmin;
        participant.banned_rights = rightsBanned;
        if (rights == 0) {
            if (chat.megagroup && chatFull != null && chatFull.participants != null) {
                boolean changed = false;
                for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                    TLRPC.TL_chatChannelParticipant participant2 = (TLRPC.TL_chatChannelParticipant) chatFull.participants.participants.get(a);
                    if (participant2.channelParticipant.user_id == userId) {
                        chatFull.participants_count--;
                        chatFull.participants.participants.remove(a);
                        changed = true;
                        break;
                    }
                }
                if (chatFull != null && chatFull.participants != null) {
                    for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                        if (chatFull.participants.participants.get(a).user_id == userId) {
                            chatFull.participants.participants.remove(a);
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) {
                    // The post returns through didReceivedNotification, which rebuilds the rows.
                    getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, chatFull, 0, true, null);
                }
            }
        }
    }

    /**
     * Same as applyChannelRights, but the member is removed only when the menu code at index was 1
     * and rights is 0. Posting true as the third argument keeps didReceivedNotification from
     * reloading pages.
     */
    private void applyBannedRights(TLRPC.ChannelParticipant participant, ArrayList actions, int index, int userId, int rights, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned) {
        participant.admin_rights = rightsAdmin;
        participant.banned_rights = rightsBanned;
        if ((Integer) actions.get(index) == 1 && rights == 0) {
            if (chat.megagroup && chatFull != null && chatFull.participants != null) {
                boolean changed = false;
                for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                    TLRPC.TL_chatChannelParticipant participant2 = (TLRPC.TL_chatChannelParticipant) chatFull.participants.participants.get(a);
                    if (participant2.channelParticipant.user_id == userId) {
                        chatFull.participants_count--;
                        chatFull.participants.participants.remove(a);
                        changed = true;
                        break;
                    }
                }
                if (chatFull != null && chatFull.participants != null) {
                    for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                        if (chatFull.participants.participants.get(a).user_id == userId) {
                            chatFull.participants.participants.remove(a);
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) {
                    getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, chatFull, 0, true, null);
                }
            }
        }
    }

    /**
     * actions holds the menu's codes in the order shown, and i is the picked dialog position. Code 2
     * removes, code 0 opens the admin sheet, and any other code opens the ban editor.
     */
    private void onChannelOptionSelected(ArrayList actions, int userId, boolean isSearch, TLRPC.ChannelParticipant finalParticipant, TLRPC.TL_chatChannelParticipant finalUser, DialogInterface dialogInterface, int i) {
        // Code 2 asks the server to remove the user, then updates locally; in search, results and
        // resultLabels lose the same index so the two lists stay parallel.
        if ((Integer) actions.get(i) == 2) {
            getMessagesController().deleteUserFromChat(chatId, getMessagesController().getUser(userId), chatFull);
            if (isSearch) {
                boolean changed = false;
                for (int a = 0; a < searchAdapter.results.size(); a++) {
                    TLRPC.TL_chatChannelParticipant p = (TLRPC.TL_chatChannelParticipant) searchAdapter.results.get(a);
                    if (p.channelParticipant.user_id == userId) {
                        searchAdapter.results.remove(a);
                        searchAdapter.resultLabels.remove(a);
                        changed = true;
                        break;
                    }
                }
                searchAdapter.notifyDataSetChanged();
                if (changed) {
                    refreshParticipants();
                }
            } else {
                // Outside search, the first matching loop index is removed from chatFull's list
                // and filteredIndexes and participants_count drops by one; refreshParticipants
                // then rebuilds the indexes.
                boolean changed = false;
                for (int a = 0; a < participants.size(); a++) {
                    TLRPC.TL_chatChannelParticipant p = (TLRPC.TL_chatChannelParticipant) chatFull.participants.participants.get(a);
                    if (p.channelParticipant.user_id == userId) {
                        chatFull.participants_count--;
                        chatFull.participants.participants.remove(a);
                        filteredIndexes.remove(a);
                        changed = true;
                        break;
                    }
                }
                if (changed) {
                    refreshParticipants();
                }
            }
        } else if ((Integer) actions.get(i) == 0) {
            // ChannelRightsCallback writes the sheet's answer back and, for a wrapped member,
            // swaps in a new admin or plain entry.
            MemberRightsSheet rightsSheet = new MemberRightsSheet(finalParticipant.user_id, chatId, finalParticipant.admin_rights, finalParticipant.banned_rights, (Integer) actions.get(i), true);
            rightsSheet.setDelegate(new ChannelRightsCallback(this, finalParticipant, actions, i, finalUser));
            presentFragment(rightsSheet);
        } else {
            // Any other code, 1 in practice, opens the ban editor with that code;
            // applyBannedRights removes the member when rights come back 0.
            ChannelRightsEditor editor = new ChannelRightsEditor(currentAccount, finalParticipant.user_id, chatId, finalParticipant.admin_rights, finalParticipant.banned_rights, chatFull.defaultBannedRight, (Integer) actions.get(i), true, false);
            editor.setDelegate((rights, rightsAdmin, rightsBanned) -> applyBannedRights(finalParticipant, actions, i, userId, rights, rightsAdmin, rightsBanned));
            presentFragment(editor);
        }
    }

    /**
     * Runs the choice from showMemberOptions with the same codes as onChannelOptionSelected, but
     * for plain ChatParticipant entries and with the current rank passed to the admin sheet.
     */
    private void onMemberOptionSelected(ArrayList actions, int userId, boolean isSearch, TLRPC.ChannelParticipant finalPart, TLRPC.ChatParticipant finalParticipant, DialogInterface dialogInterface, int i) {
        if ((Integer) actions.get(i) == 2) {
            getMessagesController().deleteUserFromChat(chatId, getMessagesController().getUser(userId), chatFull);
            if (isSearch) {
                boolean changed = false;
                for (int a = 0; a < searchAdapter.results.size(); a++) {
                    TLRPC.ChatParticipant p = searchAdapter.results.get(a);
                    if (p.user_id == userId) {
                        searchAdapter.results.remove(a);
                        searchAdapter.resultLabels.remove(a);
                        changed = true;
                        break;
                    }
                }
                searchAdapter.notifyDataSetChanged();
                if (changed) {
                    refreshParticipants();
                }
            } else {
                boolean changed = false;
                for (int a = 0; a < participants.size(); a++) {
                    TLRPC.ChatParticipant p = chatFull.participants.participants.get(a);
                    if (p.user_id == userId) {
                        chatFull.participants_count--;
                        chatFull.participants.participants.remove(a);
                        filteredIndexes.remove(a);
                        changed = true;
                        break;
                    }
                }
                if (changed) {
                    refreshParticipants();
                }
            }
        } else if ((Integer) actions.get(i) == 0) {
            MemberRightsSheet rightsSheet = new MemberRightsSheet(userId, chatId, finalPart.admin_rights, finalPart.banned_rights, finalPart.rank, false, (Integer) actions.get(i), true);
            // UserRightsCallback writes rights to finalPart and, for a wrapped member, replaces
            // its channel entry.
            rightsSheet.setDelegate(new UserRightsCallback(this, finalPart, actions, i, finalParticipant));
            presentFragment(rightsSheet);
        } else {
            ChannelRightsEditor editor = new ChannelRightsEditor(currentAccount, finalPart.user_id, chatId, finalPart.admin_rights, finalPart.banned_rights, chatFull.defaultBannedRight, (Integer) actions.get(i), true, false);
            // applyAdminRights removes the member when code 1 comes back with rights 0.
            editor.setDelegate((rights, rightsAdmin, rightsBanned) -> applyAdminRights(finalPart, actions, i, userId, rights, rightsAdmin, rightsBanned));
            presentFragment(editor);
        }
    }

    private void applyAdminRights(TLRPC.ChannelParticipant participant, ArrayList actions, int index, int userId, int rights, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned) {
        participant.admin_rights = rightsAdmin;
        participant.banned_rights = rightsBanned;
        if ((Integer) actions.get(index) == 1 && rights == 0) {
            if (chat.megagroup && chatFull != null && chatFull.participants != null) {
                boolean changed = false;
                for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                    TLRPC.TL_chatChannelParticipant participant2 = (TLRPC.TL_chatChannelParticipant) chatFull.participants.participants.get(a);
                    if (participant2.channelParticipant.user_id == userId) {
                        chatFull.participants_count--;
                        chatFull.participants.participants.remove(a);
                        changed = true;
                        break;
                    }
                }
                if (chatFull != null && chatFull.participants != null) {
                    for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                        if (chatFull.participants.participants.get(a).user_id == userId) {
                            chatFull.participants.participants.remove(a);
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) {
                    getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, chatFull, 0, true, null);
                }
            }
        }
    }

    /**
     * For a TL_chatFull, indexes its entries by user id and replaces participants with a copy of
     * the list.
     */
    private void cacheParticipants() {
        if (chatFull instanceof TLRPC.TL_chatFull && chatFull.participants != null) {
            for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                TLRPC.ChatParticipant participant = chatFull.participants.participants.get(a);
                participantsById.put(participant.user_id, participant);
            }
            participants = new ArrayList<>(chatFull.participants.participants);
        }
    }

    /**
     * reload also selects the admin pass, so true starts the admins-then-recent chain and false
     * asks for the next recent page.
     */
    private void loadParticipants(boolean reload) {
        loadParticipantPage(reload, reload);
    }

    /**
     * Requests one page of 200: admins when admin is set, otherwise recent members starting at
     * participantsById.size(), or at 0 when reloading. Nothing happens while loading or before
     * chatFull exists. Example: with 230 users held, a scroll asks for recent members from offset
     * 230. The request is bound to classGuid.
     */
    final void loadParticipantPage(boolean reload, boolean admin) {
        if (!loading) {
            HashMap<Integer, TLRPC.ChatParticipant> map = participantsById;
            if ((map != null || !admin) && chatFull != null) {
                loading = true;
                // A reload of admins over a non-empty map applies its result after 300 ms; first
                // loads and recent pages apply at once.
                int delay = !map.isEmpty() && reload && admin ? 300 : 0;
                int reqId = getMessagesController().loadChannelParticipants(chatId, admin ? new TLRPC.TL_channelParticipantsAdmins() : new TLRPC.TL_channelParticipantsRecent(), !admin && !reload ? participantsById.size() : 0, 200, new MembersLoadCallback(this, admin, reload, delay));
                getConnectionsManager().bindRequestToGuid(reqId, classGuid);
            }
        }
    }

    private ArrayList<Integer> getUserIds() {
        return userIds;
    }

    /**
     * User ids of participants in list order.
     */
    private ArrayList<Integer> buildUserIdList() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int a = 0; a < participants.size(); a++) {
            ids.add(participants.get(a).user_id);
        }

        return ids;
    }

    /**
     * Ids handed to the add screen: from participants when any were kept, otherwise userIds.
     */
    private ArrayList<Integer> getDisplayedUserIds() {
        if (participants.size() > 0) {
            return buildUserIdList();
        }
        return userIds;
    }

    /**
     * The viewer's own banned rights from their channel entry in participantsById, or null when
     * the viewer is not loaded or has a basic-group entry.
     */
    private TLRPC.ChatBannedRights getMyBannedRights() {
        if (participantsById != null) {
            TLRPC.ChatParticipant part = participantsById.get(getUserConfig().getClientUserId());
            if (part instanceof TLRPC.TL_chatChannelParticipant) {
                TLRPC.TL_chatChannelParticipant participant = (TLRPC.TL_chatChannelParticipant) part;
                TLRPC.ChannelParticipant myPart = participant.channelParticipant;
                if (myPart != null) {
                    return myPart.banned_rights;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onFragmentCreate() {
        chatId = arguments.getInt("chat_id", 0);
        chatType = arguments.getInt("type", 0);
        transferAndDelete = arguments.getBoolean("istransferAndDelete", false);
        chat = getMessagesController().getChat(chatId);
        if (chat.megagroup) loadParticipantPage(true, true);

        getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.ownershipTransferred);
        getNotificationCenter().addObserver(this, NotificationCenter.ownershipTransferFailed);
        getNotificationCenter().addObserver(this, NotificationCenter.ownershipTransferCancelled);

        // Created before refreshParticipants, which clears it on entry.
        filteredIndexes = new ArrayList<>();
        refreshParticipants();
        updateRowPositions();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        transferAndDelete = false;
        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.ownershipTransferred);
        getNotificationCenter().removeObserver(this, NotificationCenter.ownershipTransferFailed);
        getNotificationCenter().removeObserver(this, NotificationCenter.ownershipTransferCancelled);
    }

    @Override
    public View createView(Context context) {
        this.context = context;
        actionBar.setBackButtonDrawable(Theme.backButtonDrawable);
        if (chatType == 1) {
            actionBar.setTitle(LocaleController.getString("SelectNewCreator", R.string.SelectNewCreator));
        } else if (chatType == 2) {
            actionBar.setTitle(LocaleController.getString("AddException", R.string.AddException));
        } else if (chatType == 3) {
            actionBar.setTitle(LocaleController.getString("SpecificRecipient", R.string.SpecificRecipient));
        } else {
            actionBar.setTitle(LocaleController.getString("GroupMember", R.string.GroupMember));
        }

        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) finishFragment();
            }
        });

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor("fragmentBackground"));
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        emptyState = new EmptyStateView(context);
        emptyState.setText(LocaleController.getString("NoResult", R.string.NoResult));
        frameLayout.addView(emptyState, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        searchView = new SearchView(context);
        searchView.setHint(LocaleController.getString("Search", R.string.Search));
        searchView.setNeedCancelButton(true);
        searchView.setOnClickListener(this::onSearchClicked);
        // Non-empty text attaches searchAdapter and schedules a debounced search; empty text hides
        // the overlay but keeps the old results.
        searchListener = new SearchView.SearchViewCallback() {
            @Override
            public void onCancelClicked() {
                hideSearch();
            }

            @Override
            public void onQueryChanged(String query) {
                if (searchAdapter == null) {
                    return;
                }
                if (query.length() != 0) {
                    if (searchList != null) {
                        searchList.setAdapter(searchAdapter);
                        searchAdapter.notifyDataSetChanged();
                        searchList.setVerticalScrollBarEnabled(false);
                    }
                    if (emptyView3 != null) {
                        emptyView3.setMessage(LocaleController.getString("NoResult", R.string.NoResult));
                    }
                    searchAdapter.scheduleSearch(query);
                } else {
                    searchContainer.setVisibility(View.INVISIBLE);
                }
            }
        };
        searchView.setCallback(searchListener);
        frameLayout.addView(searchView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50)));
        // The member list sits 64 dp from the top, below the search bar, with 16 dp side margins
        // and an 8 dp rounded background.
        membersList = new RecyclerListView(context, null, null);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DrawableUtils.applyColorAndGetRadius("windowBackgroundWhite", drawable, 8));
        membersList.setBackground(drawable);
        membersAdapter = new MembersAdapter(context);
        membersLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        membersLayoutManager.setOrientation(RecyclerView.VERTICAL);
        membersList.setLayoutManager(membersLayoutManager);
        frameLayout.addView(membersList, LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT, -2f, Gravity.TOP | Gravity.LEFT, 16, 64, 16, 0));
        membersList.setAdapter(membersAdapter);
        membersList.setEmptyView(emptyState);
        syncStatusView = new SyncStatusView(context);
        frameLayout.addView(syncStatusView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        membersList.setOnItemClickListener((view, position) -> onItemClick(view, position));
        membersList.setOnItemLongClickListener(this::onItemLongClick);
        // When a megagroup's list is not exhausted and the last visible row is within 8 of
        // endMemberPosition, the next recent page loads. Example: endMemberPosition 207 and last
        // visible row 200 gives 200 > 199, so a page is asked for; the loading flag stops repeats
        // while it runs.
        membersList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (chat != null && chat.megagroup && participantsById != null && !membersEnded) {
                    if (membersLayoutManager.findLastVisibleItemPosition() > endMemberPosition - 8) {
                        loadParticipantPage(false, false);
                    }
                }
            }
        });

        // Results overlay starting 39 dp from the top; being clickable, it keeps taps from
        // reaching the list beneath.
        searchContainer = new FrameLayout(context);
        searchContainer.setClickable(true);
        searchContainer.setBackgroundColor(Theme.getColor("key_global_divider"));
        searchContainer.setVisibility(View.GONE);
        frameLayout.addView(searchContainer, LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT, -1f, Gravity.TOP, 0, 39, 0, 0));
        searchList = new RecyclerListView(context, null, null);
        searchList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        searchList.setSelectorType(1);
        searchList.setVerticalScrollBarEnabled(true);
        searchLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        searchList.setLayoutManager(searchLayoutManager);
        // A tap on a result acts as in the member list by chatType, except that type 0 also closes
        // the search and records nothing in NearbyCache.
        searchList.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TLRPC.ChatParticipant object = searchAdapter.getItem(position);
                int userId = 0;
                if (object instanceof TLRPC.ChatParticipant) {
                    TLRPC.ChatParticipant participant = object;
                    userId = participant.user_id;
                }

                // Tapping yourself does nothing; a null entry leaves userId at 0.
                if (userId == getUserConfig().getClientUserId()) {
                    return;
                }

                final TLRPC.User user = getMessagesController().getUser(userId);
                selectedUser = user;
                if (chatType == 0) {
                    if (!ChatObject.isPrivacyGroup(chat)) {
                        Bundle bundle = new Bundle();
                        if (ChatObject.hasChannelParticipants(chat) && !ChatObject.canOpenPrivateChat(chat) && !UserObject.isContactUser(getMessagesController().getUser(userId))) {
                            bundle.putBoolean("privateBanned", true);
                            bundle.putInt("chat_id", chat.id);
                        }
                        bundle.putInt("user_id", userId);
                        ChatLauncher.openChat(getContext(), bundle);
                        hideSearch();
                    }
                } else if (chatType == 1) {
                    showTransferHint(UserObject.getFirstName(user));
                } else if (chatType == 2) {
                    showChannelRights(object, null, false);
                } else if (chatType == 3) {
                    if (pickListener != null) {
                        pickListener.onMemberPicked(user);
                        finishFragment();
                    }
                }
            }
        });
        // Long presses in search use the member menu with isSearch set, so a removal also updates
        // the result lists.
        searchList.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                if (getParentActivity() == null) {
                    return false;
                }
                TLRPC.ChatParticipant part = searchAdapter.getItem(position);
                return showMemberOptions(part, true);
            }
        });
        emptyView3 = new EmptyView(context);
        searchList.setEmptyView(emptyView3);
        searchContainer.addView(searchList);
        searchContainer.addView(emptyView3);
        searchAdapter = new SearchAdapter(context);
        progressDialog = new LoadingDialog(this.context);

        // A load started in onFragmentCreate may still run when the view is built, so the spinner
        // state is copied from loading.
        if (loading) {
            emptyState.showLoading();
        } else {
            emptyState.hideLoading();
        }
        return fragmentView;
    }

    /**
     * Member rows act by chatType: 0 opens a private chat unless the chat is a privacy group, 1
     * asks to transfer ownership, 2 opens the rights editor, 3 returns the user to pickListener.
     * The add row opens addMembers; the viewer's own row and rows with no entry do nothing.
     */
    private void onItemClick(View view, int position) {
        if (position >= firstMemberPosition && position < endMemberPosition) {
            TLRPC.ChatParticipant participant = membersAdapter.getItem(position);
            if (participant == null || participant.user_id == getUserConfig().getClientUserId()) {
                return;
            }

            final TLRPC.User user = getMessagesController().getUser(participant.user_id);
            selectedUser = user;
            if (chatType == 0) {
                if (!ChatObject.isPrivacyGroup(chat)) {
                    Bundle bundle = new Bundle();
                    // privateBanned goes along when the chat has channel participants, forbids
                    // opening private chats, and the member is not a contact.
                    if (ChatObject.hasChannelParticipants(chat) && !ChatObject.canOpenPrivateChat(chat) && !UserObject.isContactUser(getMessagesController().getUser(participant.user_id))) {
                        bundle.putBoolean("privateBanned", true);
                        bundle.putInt("chat_id", chat.id);
                    }
                    bundle.putInt("user_id", participant.user_id);
                    NearbyCache.Companion.setDistanceInfo(participant.user_id, 6, chatId);
                    ChatLauncher.openChat(getContext(), bundle);
                }
            } else if (chatType == 1) {
                showTransferHint(UserObject.getFirstName(user));
            } else if (chatType == 2) {
                showChannelRights(participant, null, false);
            } else if (chatType == 3) {
                if (pickListener != null) {
                    pickListener.onMemberPicked(user);
                    finishFragment();
                }
            }
        } else if (position == addPosition) {
            addMembers();
        }
    }

    /**
     * Only chatType 0 member rows get a menu; the row maps into chatFull's list through
     * filteredIndexes as in MembersAdapter.getItem, and any index out of range returns false.
     */
    private boolean onItemLongClick(View view, int position) {
        if (position >= firstMemberPosition && chatType == 0) {
            if (getParentActivity() == null) {
                return false;
            }
            TLRPC.ChatParticipant user;
            if (!filteredIndexes.isEmpty()) {
                position -= firstMemberPosition;
                if (position < 0 || position >= filteredIndexes.size()) {
                    return false;
                }
                position = filteredIndexes.get(position);
                if (position < 0 || position >= chatFull.participants.participants.size()) {
                    return false;
                }
                user = chatFull.participants.participants.get(position);
            } else {
                // With no indexes the row maps straight to its offset from firstMemberPosition.
                user = chatFull.participants.participants.get(position - firstMemberPosition);
            }
            return showMemberOptions(user, false);
        }
        return false;
    }

    /**
     * Holds search results and their labels as parallel lists filled from two sources: a local
     * match over participants and a server search for users not yet loaded. publishResults appends
     * from either, so both accumulate until clearResults runs at the start of the next search.
     */
    private class SearchAdapter extends RecyclerListView.SelectionAdapter {
        private ArrayList<TLRPC.ChatParticipant> results = new ArrayList<>();
        private ArrayList<CharSequence> resultLabels = new ArrayList<>();
        /**
         * Timer of the pending search; each new query cancels it.
         */
        private Timer debounceTimer;
        private String query;
        /**
         * Server search page size; a shorter page sets searchEnded.
         */
        private int pageSize = 200;
        private Context context;

        public SearchAdapter(Context context) {
            this.context = context;
        }

        private void clearResults() {
            results.clear();
            resultLabels.clear();
            searchOffset = 0;
            searchEnded = false;
        }

        /**
         * Fallback for members whose full user is not cached: loads it, then matches the
         * userNameInfo prefix plus suffix against each query variant. A hit is published only if
         * query still equals the text captured at the call, so an answer for an older search is
         * dropped.
         */
        private void matchUsername(TLRPC.User user, String[] matched, TLRPC.ChatParticipant userHolder) {
            final String current = query;
            getMessagesController().loadFullUser(user, classGuid, true, new UserFullCallback() {
                @Override
                public void onUserFull(Object... o) {
                    if (o == null || o.length == 0) {
                        return;
                    }
                    TLRPC2.UserFull fullUser = (TLRPC2.UserFull) o[0];
                    String us = fullUser.userNameInfo.getPrefix() + fullUser.userNameInfo.getSuffix();
                    for (String search : matched) {
                        if (us.startsWith(search) || SearchUtils.matchesAfterSeparator(" ", search, us)) {
                            ArrayList<TLRPC.ChatParticipant> filtered = new ArrayList<>();
                            ArrayList<CharSequence> labels = new ArrayList<>();
                            filtered.add(userHolder);
                            labels.add(AndroidUtilities.generateSearchName(user.first_name, user.last_name, search));
                            AndroidUtilities.runOnUIThread(() -> {
                                if (TextUtils.equals(current, query)) {
                                    publishResults(filtered, labels);
                                }
                            });
                            break;
                        }
                    }
                }

                @Override
                public void onUserFullError(String messge) {

                }
            });
        }

        // Thực hiện tìm kiếm thành viên
        private void searchParticipants(final String query) {
            // Snapshots participants on the UI thread, clears old results, starts the server
            // search at offset 0, then matches locally on searchQueue. Each member is tried
            // against the name start or a word start, a custom name or chat alias containing the
            // text, the name's transliteration, then a username containing the text, and is added
            // at most once.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<TLRPC.ChatParticipant> participants = new ArrayList<>(ChatMembersFragment.this.participants);
                    clearResults();
                    requestSearch(query, true);
                    Utilities.searchQueue.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            String search = query.trim().toLowerCase();

                            // A blank query publishes an empty set, so the cleared results stay
                            // empty.
                            if (search.length() == 0) {
                                publishResults(new ArrayList<>(), new ArrayList<>());
                                return;
                            }

                            String translit = LocaleController.getInstance().getTranslitString(search);
                            // When the transliteration equals the query or is empty, only the
                            // query itself is searched.
                            if (search.equals(translit) || translit.length() == 0) translit = null;
                            String[] searched = new String[1 + (translit != null ? 1 : 0)];
                            searched[0] = search;
                            if (translit != null) searched[1] = translit;
                            ArrayList<TLRPC.ChatParticipant> newResults = new ArrayList<>();
                            ArrayList<CharSequence> newResultLabels = new ArrayList<>();
                            int resultsLength = searched.length;
                            for (int k = 0; k < participants.size(); k++) {
                                TLRPC.ChatParticipant part = participants.get(k);
                                TLRPC.User user = getMessagesController().getUser(part.user_id);
                                int result = 0;
                                String nm = ContactsController.formatNameWithSpace(user.first_name, user.last_name).toLowerCase();
                                String alias = ChatObject.getCustomUserName(currentAccount, chatId, user.id, false);
                                String chatAlias = "";
                                TLRPC2.UserFull fullUser = getMessagesController().getUserFull(user.id);
                                if (fullUser != null) {
                                    chatAlias = fullUser.userNameInfo.getPrefix() + fullUser.userNameInfo.getSuffix();
                                }
                                // translit is reused for the member's name and dropped when it
                                // equals the name, the alias or the chat alias.
                                translit = LocaleController.getInstance().getTranslitString(nm);
                                if (nm.equals(translit)) translit = null;
                                if (alias.equals(translit)) translit = null;
                                if (chatAlias.equals(translit)) translit = null;
                                for (int a = 0; a < resultsLength; a++) {
                                    String q = searched[a];
                                    if (nm.startsWith(q)
                                            || SearchUtils.matchesAfterSeparator(" ", q, nm)
                                            || (!TextUtils.isEmpty(alias) && (alias.startsWith(q) || alias.contains(q)))
                                            || (!TextUtils.isEmpty(chatAlias) && (chatAlias.startsWith(q) || chatAlias.contains(q)))) {
                                        result = 1;
                                    } else if (translit != null && (translit.startsWith(q)
                                            || SearchUtils.matchesAfterSeparator(" ", q, translit))) {
                                        result = 1;
                                    } else if (user.username != null && user.username.contains(q)) {
                                        // Username hits get an @ label, which onBindViewHolder
                                        // moves to the username slot.
                                        result = 2;
                                    }

                                    if (result != 0) {
                                        if (result == 1) {
                                            newResultLabels.add(AndroidUtilities.generateSearchName(user.first_name, user.last_name, q));
                                        } else {
                                            newResultLabels.add(AndroidUtilities.generateSearchName("@" + user.username, null, "@" + q));
                                        }
                                        newResults.add(part);
                                        break;
                                    }
                                }
                                // Members with no hit whose full user is not cached get the async
                                // check in matchUsername.
                                if (result == 0 && fullUser == null) {
                                    matchUsername(user, searched, part);
                                }
                            }
                            publishResults(newResults, newResultLabels);
                        }
                    });
                }
            });
        }

        /**
         * Appends on the UI thread; the overlay is shown and redrawn only while the search box has
         * text, so results landing after the text was cleared stay hidden.
         */
        private void publishResults(final ArrayList<TLRPC.ChatParticipant> results, final ArrayList<CharSequence> resultLabels) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    SearchAdapter.this.results.addAll(results);
                    SearchAdapter.this.resultLabels.addAll(resultLabels);
                    if (searchView.getText().length() != 0) {
                        searchContainer.setVisibility(View.VISIBLE);
                        SearchAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        public TLRPC.ChatParticipant getItem(int position) {
            return results.get(position);
        }

        /**
         * Server search, skipped while the fragment's loading flag is set by a member page or
         * another search. clearOld picks offset 0 over searchOffset. Users already in
         * participantsById are left to the local match; users are stored in MessagesController
         * first so labels can use their names. loading is reset on success and on error.
         */
        public void requestSearch(String query, boolean clearOld) {
            if (loading) {
                return;
            }
            loading = true;

            TLRPC.ChannelParticipantsFilter filter = new TLRPC.TL_channelParticipantsSearch();
            filter.q = query;

            getMessagesController().loadChannelParticipants(chatId, filter, clearOld ? 0 : searchOffset, pageSize, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    if (error == null) {
                        ArrayList<TLRPC.ChatParticipant> newResults = new ArrayList<>();
                        ArrayList<CharSequence> newResultLabels = new ArrayList<>();

                        final TLRPC.ParticipantsList res = (TLRPC.ParticipantsList) response;
                        getMessagesController().putUsers(res.users, false);

                        if (res.participants.size() < pageSize) {
                            searchEnded = true;
                        }

                        for (int i = 0; i < res.participants.size(); i++) {
                            TLRPC.TL_chatChannelParticipant member = new TLRPC.TL_chatChannelParticipant();
                            TLRPC.ChannelParticipant channelParticipant = res.participants.get(i);
                            member.channelParticipant = channelParticipant;
                            member.inviter_id = channelParticipant.inviter_id;
                            member.user_id = channelParticipant.user_id;
                            member.date = channelParticipant.date;

                            if (!participantsById.containsKey(member.user_id)) {
                                TLRPC.User user = getMessagesController().getUser(member.user_id);
                                newResults.add(member);
                                if (user != null) {
                                    // Users with a username are labeled by it, others by name;
                                    // unknown users get a bare @ label.
                                    if (user.username == null) {
                                        newResultLabels.add(AndroidUtilities.generateSearchName(user.first_name, user.last_name, query));
                                    } else {
                                        newResultLabels.add(AndroidUtilities.generateSearchName("@" + user.username, null, "@" + query));
                                    }
                                } else {
                                    newResultLabels.add(AndroidUtilities.generateSearchName("@", null, "@" + query));
                                }
                            }
                        }
                        publishResults(newResults, newResultLabels);
                    } else {
                        searchEnded = true;
                    }
                    loading = false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        /**
         * Debounces typing: each call cancels the pending timer and starts one that fires after
         * 200 ms. The task cancels its own timer on first run, so the 300 ms period never repeats
         * it, and clears debounceTimer only if no newer timer replaced it. A null query clears the
         * results at once.
         */
        public void scheduleSearch(final String query) {
            try {
                if (debounceTimer != null) {
                    debounceTimer.cancel();
                }
            } catch (Exception e) {
                FileLog.e(e);
            }

            this.query = query;
            if (query == null) {
                results.clear();
                resultLabels.clear();
                notifyDataSetChanged();
            } else {
                final Timer timer = new Timer();
                debounceTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            timer.cancel();
                            if (debounceTimer == timer) {
                                debounceTimer = null;
                            }
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                        searchParticipants(query);
                    }
                }, 200, 300);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TLRPC.ChatParticipant participant = getItem(position);
            TLRPC.User user = getMessagesController().getUser(participant.user_id);
            String username = user.username;
            CharSequence un = null;
            CharSequence result = resultLabels.get(position);
            // A label starting with @username goes to the username slot and the name label is
            // cleared.
            if (result != null && username != null && username.length() > 0 && result.toString().startsWith("@" + username)) {
                un = result;
                result = null;
            }

            MemberItemView userCell = (MemberItemView) holder.itemView;
            // Role 1 marks creators, 2 admins (in basic groups only when admins are enabled), 0
            // everyone else.
            if (participant instanceof TLRPC.TL_chatChannelParticipant) {
                TLRPC.ChannelParticipant part = ((TLRPC.TL_chatChannelParticipant) participant).channelParticipant;
                if (part instanceof TLRPC.TL_channelParticipantCreator) {
                    userCell.setRole(1);
                } else if (part instanceof TLRPC.TL_channelParticipantAdmin) {
                    userCell.setRole(2);
                } else {
                    userCell.setRole(0);
                }
            } else {
                if (participant instanceof TLRPC.TL_chatParticipantCreator) {
                    userCell.setRole(1);
                } else if (chat.admins_enabled && participant instanceof TLRPC.TL_chatParticipantAdmin) {
                    userCell.setRole(2);
                } else {
                    userCell.setRole(0);
                }
            }

            userCell.setTag(position);
            userCell.setData(user, result, un, 0, true);
            // A custom name in this chat is shown as the nickname over the bound data.
            if (!TextUtils.isEmpty(ChatObject.getCustomUserName(currentAccount, chatId, user.id, true))) {
                userCell.setNickname(ChatObject.getCustomUserName(currentAccount, chatId, user.id, true));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = new MemberItemView(context, 0, 0, true, false);
            view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            return new RecyclerListView.ListViewHolder(view);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            View view = holder.itemView;
            if (view instanceof RecyclableCell) {
                ((RecyclableCell) view).recycle();
            }
        }
    }

    /**
     * Adapter for the main list; row types are 1 search, 2 count, 3 add and 0 member, resolved
     * against the positions from updateRowPositions.
     */
    class MembersAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        public MembersAdapter(Context context) {
            this.context = context;
        }

        /**
         * Without indexes, rows map directly into chatFull's list; with them, the offset from
         * firstMemberPosition picks an index. Example: firstMemberPosition 2 and filteredIndexes
         * [4, 0, 3]: row 3 gives offset 1, index 0, the first entry. Values out of range give
         * null.
         */
        private TLRPC.ChatParticipant getItem(int position) {
            if (filteredIndexes == null || filteredIndexes.isEmpty()) {
                return chatFull.participants.participants.get(position - firstMemberPosition);
            } else {
                position -= firstMemberPosition;
                if (position >= 0 && position < filteredIndexes.size()) {
                    position = filteredIndexes.get(position);
                    if (position >= 0 && position < chatFull.participants.participants.size()) {
                        return chatFull.participants.participants.get(position);
                    }
                }
                return null;
            }
        }

        private void onSearchClick(View v) {
            if (!searchView.isSearchMode()) {
                showSearch();
            }
        }

        /**
         * Only the count row is not clickable.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            if (position == countPosition) {
                return false;
            }
            return true;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int i) {
            if (i == searchPosition) {
                return 1;
            } else if (i == countPosition) {
                return 2;
            } else if (i == addPosition) {
                return 3;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            switch (type) {
                case 3:
                    MemberItemView addView = (MemberItemView) holder.itemView;
                    addView.setTextAndIcon(LocaleController.getString("AddMember", R.string.AddMember), Theme.addMemberIcon, true);
                    break;
                case 2:
                    MemberCountView countView = (MemberCountView) holder.itemView;
                    if (chatFull != null) {
                        // participants_count is shown when positive, otherwise the size of the
                        // loaded list.
                        countView.setCount(chatFull.participants_count > 0 ? chatFull.participants_count : chatFull.participants.participants.size());
                    }
                    break;
                case 1:
                    // Binding a search cell makes it the fragment's searchView and wires it to the
                    // shared listener.
                    searchView = (SearchView) holder.itemView;
                    searchView.setHint(LocaleController.getString("Search", R.string.Search));
                    searchView.setNeedCancelButton(true);
                    searchView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    searchView.setOnClickListener(this::onSearchClick);
                    searchView.setCallback(searchListener);
                    break;
                case 0:
                    TLRPC.ChatParticipant part = getItem(position);
                    MemberViewHolder memberHolder = (MemberViewHolder) holder;
                    // The divider hides on the row whose one-based member number equals
                    // participants_count; e.g. firstMemberPosition 2 and 5 members hides it at row
                    // 6.
                    boolean needDivider = !(part != null && position - firstMemberPosition + 1 == chatFull.participants_count);
                    memberHolder.bind(part);
                    memberHolder.binding.vDivider.setVisibility(!needDivider ? View.GONE : View.VISIBLE);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 3:
                    view = new MemberItemView(context, 0, 0, false, true);
                    break;
                case 2:
                    view = new MemberCountView(context);
                    break;
                case 1:
                    view = new SearchView(context);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    break;
                case 0:
                    // Member rows use the view-bound MemberViewHolder; other types wrap plain
                    // views in ListViewHolder, with ShadowCell for unknown types.
                    return new MemberViewHolder(ItemMemberBinding.inflate(LayoutInflater.from(parent.getContext())));
                default:
                    view = new ShadowCell(context);
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * Asks for the account password through PasscodeSetupFragment, then sends the ownership change
     * for selectedUser with the password hash. The outcome arrives as ownershipTransferred,
     * ownershipTransferFailed or ownershipTransferCancelled in didReceivedNotification.
     */
    private void transferOwnership() {
        PasscodeSetupFragment fragment = new PasscodeSetupFragment(0);
        fragment.setCallback(new PasscodeSetupFragment.Callback() {
            @Override
            public void onPasswordEntered(byte[] currentPasswordHash) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
                TLRPC.InputChat inputChat = getMessagesController().getInputChat(chat);
                TLRPC.InputUser inputUser = new TLRPC.TL_inputUser();

                if (selectedUser == null) return;
                inputUser.user_id = selectedUser.id;
                inputUser.access_hash = selectedUser.access_hash;
                getMessagesController().transferChatOwnership(inputChat, inputUser, currentPasswordHash);
            }
        });
        presentFragment(fragment);
    }

    public void setPickListener(MemberPickListener delegate) {
        this.pickListener = delegate;
    }

    /**
     * Sets the full chat info the list is built from; call it before onFragmentCreate, since the
     * first load and refreshParticipants return early without it.
     */
    public void setChatInfo2(TLRPC.ChatFull chatInfo) {
        this.chatFull = chatInfo;
        FileLog.d("GroupMembers info = " + chatInfo);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.chatInfoDidLoad) {
            TLRPC.ChatFull full = (TLRPC.ChatFull) args[0];
            if (full.id == chatId) {
                boolean byChannelUsers = (Boolean) args[2];
                boolean firstTime = false;
                if (chatFull instanceof TLRPC.TL_chatFull) {
                    full.participants = chatFull.participants;
                }
                if (chatFull == null && full instanceof TLRPC.TL_chatFull) {
                    firstTime = true;
                }
                chatFull = full;
                TLRPC.Chat newChat = getMessagesController().getChat(chatId);
                if (newChat != null) {
                    chat = newChat;
                }
                refreshParticipants();
                updateRowPositions();
                if (membersAdapter != null) membersAdapter.notifyDataSetChanged();
                if (progressDialog != null) progressDialog.dismiss();

                if (chat.megagroup && (firstTime || !byChannelUsers)) {
                    loadParticipantPage(true, true);
                }
            }
        } else if (id == NotificationCenter.ownershipTransferred) {
            // After 500 ms: with transferAndDelete set, the viewer leaves the chat and on tablets
            // closeChats is posted with the negated chat id, and syncStatusView gets state 1;
            // otherwise it gets state 3.
            AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.restartAnimation();
                    if (syncStatusView != null) {
                        if (transferAndDelete) {
                            getMessagesController().leavingAfterTransfer = true;
                            getMessagesController().deleteUserFromChat(chatId, getMessagesController().getUser(getUserConfig().getClientUserId()), null);
                            if (AndroidUtilities.isTablet()) {
                                getNotificationCenter().postNotificationName(NotificationCenter.closeChats, -(long) chatId);
                            }
                            syncStatusView.setState(1);
                        } else {
                            syncStatusView.setState(3);
                        }
                    }
                }
            }, 500);
        } else if (id == NotificationCenter.ownershipTransferFailed) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.dismiss();
                }
            });
            TLRPC.TL_TLChannelResponse updates = (TLRPC.TL_TLChannelResponse) args[0];
            TLRPC.RpcError error = (TLRPC.RpcError) args[1];
            // Restricted-chat errors get their own alert; any other error is shown through
            // createErrorAlert.
            if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
                AlertsCreator.showRestrictedAlert(currentAccount, error, updates.channel.channel_id);
            } else {
                showErrorDialog(AlertsCreator.createErrorAlert(updates, error));
            }
        } else if (id == NotificationCenter.ownershipTransferCancelled) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Row for one member, built from ItemMemberBinding plus an avatar view added in code.
     */
    private class MemberViewHolder extends RecyclerView.ViewHolder {

        private ItemMemberBinding binding;
        private BackupImageView avatar;
        private AvatarDrawable avatarParams = new AvatarDrawable();
        private int userId;
        /**
         * Story state shared with StoryController for drawing the avatar and handling its touches.
         */
        public StoryController.StoryCallback dragState = new StoryController.StoryCallback(false, null) {
        };

        /**
         * When true the avatar is drawn through StoryController, otherwise as a plain image; bind
         * sets it from chat.anonymous.
         */
        private boolean showOnlineStatus;

        public MemberViewHolder(@NonNull ItemMemberBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            avatar = new BackupImageView(getParentActivity()) {
                @Override
                protected void onDraw(Canvas canvas) {
                    if (MemberViewHolder.this.showOnlineStatus) {
                        MemberViewHolder.this.dragState.avatarRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                        StoryController.drawAvatar(MemberViewHolder.this.userId, canvas, imageReceiver, MemberViewHolder.this.dragState);
                    } else {
                        super.onDraw(canvas);
                    }
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // Touches the story state handles are consumed before the view's own handling.
                    if (MemberViewHolder.this.dragState.checkTouch(event, this)) {
                        return true;
                    }
                    return super.onTouchEvent(event);
                }
            };
            avatar.setRoundRadius(AndroidUtilities.dp(25));
            // A 37 dp avatar pinned to the parent's start, centered vertically and ending at the
            // name with a 10 dp gap.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(AndroidUtilities.dp(37), AndroidUtilities.dp(37));
            params.startToStart = 0;
            params.topToTop = 0;
            params.bottomToBottom = 0;
            params.endToStart = binding.tvName.getId();
            params.setMarginEnd(AndroidUtilities.dp(10));
            avatar.setLayoutParams(params);
            binding.getRoot().addView(avatar);
            binding.tvName.setTextColor(Theme.getColor("key_global_general_text_color"));
            binding.tvStatus.setTextColor(0xFFB2B2B2);
            binding.tvRank.setTextColor(0xFFB2B2B2);
            binding.vDivider.setBackgroundColor(Theme.getColor("divider"));


            // Every member row is 59 dp tall.
            binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(59)));
        }

        /**
         * Shows badge and rank by participant type, then avatar, name and status. Channel entries
         * show a rank text, either the custom rank or the default creator or admin label;
         * basic-group rows never show a rank and mark admins only when admins are enabled.
         */
        public void bind(TLRPC.ChatParticipant part) {
            TLRPC.User user = null;
            if (part != null) {
                if (part instanceof TLRPC.TL_chatChannelParticipant) {
                    TLRPC.ChannelParticipant channelParticipant = ((TLRPC.TL_chatChannelParticipant) part).channelParticipant;
                    if (channelParticipant instanceof TLRPC.TL_channelParticipantCreator) {
                        binding.ivBadge.setVisibility(View.VISIBLE);
                        binding.ivBadge.setImageDrawable(Theme.creatorBadgeDrawable);
                        binding.tvRank.setVisibility(View.VISIBLE);
                        binding.tvRank.setText(TextUtils.isEmpty(channelParticipant.rank) ? LocaleController.getString("GroupCreator", R.string.GroupCreator) : channelParticipant.rank);
                    } else if (channelParticipant instanceof TLRPC.TL_channelParticipantAdmin) {
                        binding.ivBadge.setVisibility(View.VISIBLE);
                        binding.ivBadge.setImageDrawable(Theme.adminBadgeDrawable);
                        binding.tvRank.setVisibility(View.VISIBLE);
                        binding.tvRank.setText(TextUtils.isEmpty(channelParticipant.rank) ? LocaleController.getString("GroupAdmin", R.string.GroupAdmin) : channelParticipant.rank);
                    } else {
                        binding.ivBadge.setVisibility(View.GONE);
                        binding.tvRank.setVisibility(View.GONE);
                    }
                    user = getMessagesController().getUser(channelParticipant.user_id);
                } else {
                    binding.tvRank.setVisibility(View.GONE);
                    if (part instanceof TLRPC.TL_chatParticipantCreator) {
                        binding.ivBadge.setVisibility(View.VISIBLE);
                        binding.ivBadge.setImageDrawable(Theme.creatorBadgeDrawable);
                    } else if (chat.admins_enabled && part instanceof TLRPC.TL_chatParticipantAdmin) {
                        binding.ivBadge.setVisibility(View.VISIBLE);
                        binding.ivBadge.setImageDrawable(Theme.adminBadgeDrawable);
                    } else {
                        binding.ivBadge.setVisibility(View.GONE);
                    }
                    user = getMessagesController().getUser(part.user_id);
                }
            }

            avatarParams.setInfo(user);
            TLRPC.FileLocation photo = UserObject.getPhoto(user, false);

            // Set photo
            avatar.setImage(photo, "50_50", avatarParams);

            // Set name
            if (user != null && !TextUtils.isEmpty(ChatObject.getCustomUserName(currentAccount, chatId, user.id, true))) {
                // Name order: the custom name in this chat, then for privacy groups the name
                // followed by the member title in parentheses, otherwise the plain name.
                binding.tvName.setText(ChatObject.getCustomUserName(currentAccount, chatId, user.id, true));
            } else if (ChatObject.isPrivacyGroup(chat) && user != null) {
                String postHolder = ChatObject.getMemberTitle(currentAccount, chatId, user.id);
                if (TextUtils.isEmpty(postHolder)) {
                    binding.tvName.setText(UserObject.getUserName(user, true));
                } else {
                    binding.tvName.setText(UserObject.getUserName(user, true) + " (" + postHolder + ")");
                }
            } else {
                binding.tvName.setText(UserObject.getUserName(user, true));
            }
            if (user != null) {
                // Update premium status
                if (user.premium) {
                    binding.tvName.setCompoundDrawablePadding(AndroidUtilities.dp(2));
                    binding.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_setting_sign_vip_list, 0);
                } else {
                    binding.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }


                showOnlineStatus = !chat.anonymous;

                // Set status
                userId = user.id;
                // Bots show whether they can read history; a bot with a badge always shows the
                // read text.
                if (user.bot) {
                    binding.tvStatus.setTextColor(0xFFB2B2B2);
                    if (!user.bot_chat_history && binding.ivBadge.getVisibility() != View.VISIBLE) {
                        binding.tvStatus.setText(LocaleController.getString("BotStatusCantRead", R.string.BotStatusCantRead));
                    } else {
                        binding.tvStatus.setText(LocaleController.getString("BotStatusRead", R.string.BotStatusRead));
                    }
                } else if (user.id != getUserConfig().getCurrentUserId()
                        && (user.status == null || user.status.expires <= ConnectionsManager.getInstance(UserConfig.selectedAccount).getCurrentTime())
                        && !MessagesController.getInstance(UserConfig.selectedAccount).onlineUsers.containsKey(user.id)) {
                    // Others read as offline when they are not the viewer, their status is missing
                    // or expired, and they are not in onlineUsers; everyone else reads Online.
                    binding.tvStatus.setTextColor(0xFFB2B2B2);
                    binding.tvStatus.setText(LocaleController.formatUserStatus(UserConfig.selectedAccount, user));
                } else {
                    binding.tvStatus.setTextColor(Theme.getColor("windowBackgroundWhiteBlueText"));
                    binding.tvStatus.setText(LocaleController.getString("Online", R.string.Online));
                }
            }
        }
    }

    /**
     * Header row with the member count, held at exactly 26.5 dp tall by onMeasure whatever the
     * parent offers.
     */
    private class MemberCountView extends FrameLayout {
        private TextView countText;

        public MemberCountView(@NonNull Context context) {
            super(context);
            countText = new TextView(context);
            countText.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"));
            countText.setTextSize(12);
            countText.setGravity(Gravity.CENTER_VERTICAL);
            countText.setSingleLine();
            addView(countText, LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT, 26.5f, Gravity.CENTER_VERTICAL, 20, 0, 0, 0));
        }

        public void setCount(int count) {
            countText.setText(LocaleController.formatString("NumberOfMembers", R.string.NumberOfMembers, count));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(26.5f), MeasureSpec.EXACTLY));
        }
    }
}
