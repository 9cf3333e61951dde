/*
 * Applies one member page to the fragment on the UI thread. On success it stores the page's users,
 * then either replaces the member list (offset 0) or appends to it, and finally recomputes rows
 * and refreshes the add-exception row and the member range.
 */
package org.normebex.ui.chat;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

class ParticipantsLoadRunnable implements Runnable{
    final ParticipantsLoadCallback callback;
    final TLRPC.RpcError error;
    final TLObject response;

    ParticipantsLoadRunnable(final ParticipantsLoadCallback callback, final TLRPC.RpcError error, final TLObject response) {
        this.callback = callback;
        this.error = error;
        this.response = response;
    }

    @Override
    public void run() {
        // Cleared even on error, so a later scroll or notification can request again.
        callback.fragment.loadingParticipants = false;
        if (error == null) {
            TLRPC.ParticipantsList sb = (TLRPC.ParticipantsList) response;
            callback.fragment.getMessagesController().putUsers(sb.users, false);
            // An empty page stops scroll paging; any non-empty page turns it back on.
            callback.fragment.participantsLoaded = sb.participants.size() == 0;
            callback.fragment.getUserCache().refresh();
            if (callback.offset != 0) {
                callback.fragment.participants.addAll(sb.participants);
            } else {
                callback.fragment.participants = sb.participants;
            }
        }
        if (callback.fragment.adapter != null) {
            callback.fragment.updateRowIndices();
            callback.fragment.adapter.notifyItemChanged(callback.fragment.addExceptionRow);
            callback.fragment.adapter.notifyItemRangeChanged(callback.fragment.participantsStartRow, callback.fragment.participants.size());
        }
    }
}
