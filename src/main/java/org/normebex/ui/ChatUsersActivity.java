/*
 * Shows one list of a group's members and opens a member's rights from it. onFragmentCreate reads
 * the cached chat, fills rows from any cached full info, then asks for fresh full info and up to
 * 200 recent participants. Full info that arrives through chatInfoDidLoad refills rows, while the
 * participants reply only stores users so the rows can show names. fillRows filters the group's
 * participants by the list type, and the adapter and the click handler both read rows by position.
 * A tap goes through openRights, which checks the viewer's permission before it presents a
 * MemberRightsSheet.
 */
package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.UserCell2;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * One list of a group's members (args: "chat_id" and "type"): all members, the creator and the
 * admins, or the restricted members. A tap on a member lets one who may opens the member's rights:
 * the admin rights from the members and admins lists, the restrictions from the restricted list.
 */
public class ChatUsersActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Values of the "type" argument. Any other value fills no rows, because fillRows matches none
     * of the three cases, yet it still gets the members title in createView.
     */
    public static final int TYPE_BANNED = 0;
    public static final int TYPE_ADMINS = 1;
    public static final int TYPE_MEMBERS = 2;

    private int chatId;
    private int type;
    private TLRPC.Chat chat;
    /**
     * Participants shown on screen, in display order. Index i is both adapter position i and click
     * position i.
     */
    private final ArrayList<TLRPC.ChatParticipant> rows = new ArrayList<>();
    private RecyclerListView listView;
    private ListAdapter adapter;

    public ChatUsersActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Missing arguments give chat id 0 and the full member list.
        chatId = arguments.getInt("chat_id", 0);
        type = arguments.getInt("type", TYPE_MEMBERS);
        chat = getMessagesController().getChat(chatId);
        // Without a cached chat the method returns false before it registers any observer or sends
        // any request.
        if (chat == null) {
            return false;
        }
        // The observer is registered before loadFullChat so that the refreshed full info reaches
        // didReceivedNotification.
        getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad);
        // Cached full info fills the list at once; the load below later replaces it through
        // chatInfoDidLoad.
        fillRows(getMessagesController().getChatFull(chatId));
        getMessagesController().loadFullChat(chatId, classGuid, true);
        // Asks for the first 200 recent participants from offset 0. The reply is posted to the UI
        // thread before it touches the users or the adapter.
        int reqId = getMessagesController().loadChannelParticipants(chatId, new TLRPC.TL_channelParticipantsRecent(), 0, 200,
                (response, error) -> AndroidUtilities.runOnUIThread(() -> onUsersLoaded(response)));
        // Ties the request to this screen's classGuid.
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
        return super.onFragmentCreate();
    }

    /** The members' users, so that each row shows its member's name. */
    private void onUsersLoaded(TLObject response) {
        // Any other response, including null, leaves the list as it is.
        if (response instanceof TLRPC.ParticipantsList) {
            getMessagesController().putUsers(((TLRPC.ParticipantsList) response).users, false);
            // The adapter is null until createView, but the stored users are still used once it
            // binds.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFragmentDestroy() {
        // Unregisters the chatInfoDidLoad observer that onFragmentCreate added.
        getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad);
        super.onFragmentDestroy();
    }

    /**
     * A member counts as restricted only when it is a channel-style participant whose record is a
     * banned participant. Plain chat participants never count.
     */
    private static boolean isRestricted(TLRPC.ChatParticipant participant) {
        return participant instanceof TLRPC.TL_chatChannelParticipant
                && ((TLRPC.TL_chatChannelParticipant) participant).channelParticipant instanceof TLRPC.TL_channelParticipantBanned;
    }

    /** The members of the list's type, in the group's order. */
    private void fillRows(TLRPC.ChatFull chatFull) {
        // Clearing first makes each call replace the rows rather than append to them.
        rows.clear();
        for (TLRPC.ChatParticipant participant : ChatObject.getParticipants(chatFull)) {
            boolean admin = participant instanceof TLRPC.TL_chatParticipantCreator || participant instanceof TLRPC.TL_chatParticipantAdmin;
            // && binds tighter than ||, so the test reads: every participant for the members list,
            // creators and admins for the admins list, and restricted ones for the banned list.
            // For example, a TL_chatParticipantAdmin joins the admins and members lists but never
            // the banned list, because isRestricted needs a TL_chatChannelParticipant.
            if (type == TYPE_MEMBERS || type == TYPE_ADMINS && admin || type == TYPE_BANNED && isRestricted(participant)) {
                rows.add(participant);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only full info for this chat refills the list; other chats' loads and other
        // notifications are ignored.
        if (id == NotificationCenter.chatInfoDidLoad && args.length > 0 && args[0] instanceof TLRPC.ChatFull
                && ((TLRPC.ChatFull) args[0]).id == chatId) {
            fillRows((TLRPC.ChatFull) args[0]);
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        if (type == TYPE_ADMINS) {
            actionBar.setTitle(LocaleController.getString("ChannelAdministrators", R.string.ChannelAdministrators));
        } else if (type == TYPE_BANNED) {
            actionBar.setTitle(LocaleController.getString("UserRestrictions", R.string.UserRestrictions));
        } else {
            actionBar.setTitle(LocaleController.getString("GroupMember", R.string.GroupMember));
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Id -1 closes the screen; no other ids are handled.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter = new ListAdapter(context));
        // Position indexes rows directly because the adapter shows one cell per row, with no
        // headers.
        listView.setOnItemClickListener((view, position) -> openRights(rows.get(position)));
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentView = frameLayout;
        return fragmentView;
    }

    /** The rights of a member other than the creator and oneself, for one allowed to change them. */
    private void openRights(TLRPC.ChatParticipant participant) {
        // Taps on the creator's row or the viewer's own row do nothing.
        if (participant instanceof TLRPC.TL_chatParticipantCreator || participant.user_id == getUserConfig().getClientUserId()) {
            return;
        }
        // The members and admins lists open admin rights; only the restricted list opens
        // restrictions.
        boolean admins = type != TYPE_BANNED;
        // Admin rights need canAddAdmins and restrictions need canBlockUsers. Without the matching
        // permission the tap does nothing.
        if (admins ? !ChatObject.canAddAdmins(chat) : !ChatObject.canBlockUsers(chat)) {
            return;
        }
        // Only channel-style participants carry a rights record; plain chat participants give null
        // here.
        TLRPC.ChannelParticipant rights = participant instanceof TLRPC.TL_chatChannelParticipant
                ? ((TLRPC.TL_chatChannelParticipant) participant).channelParticipant : null;
        // With no record, the admin rights, banned rights and rank are passed as null, and the
        // flag after the rank is true.
        MemberRightsSheet sheet = new MemberRightsSheet(participant.user_id, chatId, rights == null ? null : rights.admin_rights,
                rights == null ? null : rights.banned_rights, rights == null ? null : rights.rank, rights == null,
                admins ? MemberRightsSheet.TYPE_ADMIN : MemberRightsSheet.TYPE_BANNED, true);
        presentFragment(sheet);
    }

    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private final Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row takes taps; openRights decides whether anything opens.
            return true;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            UserCell2 cell = new UserCell2(context, false);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TLRPC.ChatParticipant participant = rows.get(position);
            // The user may not be cached yet. In that case the row shows the numeric id as its
            // name until onUsersLoaded rebinds it.
            TLRPC.User user = getMessagesController().getUser(participant.user_id);
            // Creator and plain-chat admin participants get a role label; every other row gets
            // none.
            CharSequence role = participant instanceof TLRPC.TL_chatParticipantCreator
                    ? LocaleController.getString("ChannelCreator", R.string.ChannelCreator)
                    : participant instanceof TLRPC.TL_chatParticipantAdmin ? LocaleController.getString("ChatAdmin", R.string.ChatAdmin) : null;
            ((UserCell2) holder.itemView).setUser(user, user == null ? String.valueOf(participant.user_id) : UserObject.getUserName(user), role);
        }
    }
}
