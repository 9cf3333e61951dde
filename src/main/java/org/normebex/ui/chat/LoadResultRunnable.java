/*
 * Applies one page of channel participants on the UI thread after MembersLoadCallback posts it. An
 * admin page resets participantsById and participantsList and then starts the recent-members
 * request; a recent page is appended, handed to chatFull, and the fragment rebuilds its rows.
 * Entries are wrapped as TL_chatChannelParticipant and added only for user ids not yet held, so
 * admins loaded first are not duplicated by later pages.
 */
package org.normebex.ui.chat;

import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

class LoadResultRunnable implements Runnable {
    final MembersLoadCallback owner;
    final TLRPC.RpcError error;
    final TLObject response;

    LoadResultRunnable(final MembersLoadCallback owner, final TLRPC.RpcError error, final TLObject response) {
        this.owner = owner;
        this.error = error;
        this.response = response;
    }

    @Override
    public void run() {
        if (owner.fragment.emptyState != null) {
            owner.fragment.emptyState.hideLoading();
        }

        if (error == null) {
            TLRPC.ParticipantsList res = (TLRPC.ParticipantsList) response;
            owner.fragment.getMessagesController().putUsers(res.users, false);

            // A user count other than 200 marks the end of recent members; admin pages never set
            // it.
            if (res.users.size() != 200) {
                if (!owner.admin) {
                    owner.fragment.membersEnded = true;
                }
            }

            if (owner.admin) {
                // Counted before service users are removed below.
                owner.fragment.totalCount = res.participants.size();
                owner.fragment.participantsById.clear();
                owner.fragment.participantsList = new TLRPC.TL_chatParticipants();
            }

            // For chatType 2 service users are removed; a-- keeps the element that shifts into
            // place from being skipped.
            if (owner.fragment.chatType == 2) {
                for (int a = 0; a < res.participants.size(); a++) {
                    if (UserObject.isServiceUser(owner.fragment.getCurrentAccount(), res.participants.get(a).user_id)) {
                        res.participants.remove(a);
                        a--;
                    }
                }
            }
            for (int a = 0; a < res.participants.size(); a++) {
                TLRPC.TL_chatChannelParticipant participant = new TLRPC.TL_chatChannelParticipant();
                TLRPC.ChannelParticipant p = res.participants.get(a);
                participant.channelParticipant = p;
                participant.inviter_id = p.inviter_id;
                participant.user_id = p.user_id;
                participant.date = p.date;
                // thêm vào DS cả quản trị và thành viên
                if (!owner.fragment.participantsById.containsKey(participant.user_id)) {
                    owner.fragment.participantsList.participants.add(participant);
                    owner.fragment.participantsById.put(participant.user_id, participant);
                }
            }
        } else {
            // On error chatFull gets an empty list, which the recent-members branch below replaces
            // with participantsList.
            owner.fragment.chatFull.participants = new TLRPC.TL_chatParticipants();
        }

        if (!owner.admin) {
            owner.fragment.chatFull.participants = owner.fragment.participantsList;
            owner.fragment.refreshParticipants();
            owner.fragment.loading = false;
            owner.fragment.updateRowPositions();
            if (owner.fragment.membersAdapter != null) {
                owner.fragment.membersAdapter.notifyDataSetChanged();
            }
        } else {
            // loading is cleared first so loadParticipantPage accepts the follow-up recent-members
            // request.
            owner.fragment.loading = false;
            owner.fragment.loadParticipantPage(owner.reload, false);
        }
    }
}
