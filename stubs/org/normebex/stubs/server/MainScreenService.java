package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What the messenger server stand-in answers the main screen's start-up loads with: the users an
 * account blocked, the sticker sets it installed, the fraud reminder interval (a server setting,
 * one day unless a test sets another), the secret chats users set up with each other, and the
 * reports users file on users, chats and moments.
 */
public class MainScreenService {

    private final MessengerServer server;
    long reminderIntervalSeconds = 24 * 60 * 60;
    private final ArrayList<TLRPC.EncryptedChat> secretChats = new ArrayList<>();
    private final ArrayList<TLRPC2.ReportRequest> reports = new ArrayList<>();

    MainScreenService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.on(TLRPC.TL_contacts_getBlocked.class, (s, r) -> blocked(s.requireUser()));
        server.on(TLRPC2.GetIntervalRequest.class, (s, r) -> interval());
        server.on(TLRPC2.ReportRequest.class, (s, r) -> report((TLRPC2.ReportRequest) r));
        server.on(TLRPC.TL_messages_requestEncryption.class, (s, r) -> secretChat(s.requireUser(), ((TLRPC.TL_messages_requestEncryption) r).user_id));
    }

    private TLObject blocked(ServerState.Account me) {
        TLRPC.TL_contacts_blocked res = new TLRPC.TL_contacts_blocked();
        for (Integer id : me.blocked) {
            ServerState.Account account = server.state.accounts.get(id);
            if (account != null) {
                res.users.add(Converters.user(account, me));
            }
        }
        return res;
    }

    private TLObject interval() {
        TLRPC2.IntervalUpdate res = new TLRPC2.IntervalUpdate();
        res.interval = reminderIntervalSeconds;
        return res;
    }

    /** The secret chat of the two users, set up by the first who asks. */
    private synchronized TLObject secretChat(ServerState.Account me, TLRPC.InputUser id) {
        ServerState.Account peer = id == null ? null : server.state.accounts.get(id.user_id);
        if (peer == null || peer.id == me.id) {
            throw new MessengerServer.Failure(400, "USER_ID_INVALID");
        }
        TLRPC.EncryptedChat stored = null;
        for (TLRPC.EncryptedChat chat : secretChats) {
            if (chat.admin_id == me.id && chat.user_id == peer.id || chat.admin_id == peer.id && chat.user_id == me.id) {
                stored = chat;
            }
        }
        if (stored == null) {
            stored = new TLRPC.EncryptedChat();
            stored.id = secretChats.size() + 1;
            stored.admin_id = me.id;
            stored.user_id = peer.id;
            stored.date = (int) (System.currentTimeMillis() / 1000);
            secretChats.add(stored);
        }
        // Each side sees the other user as the chat's user.
        TLRPC.EncryptedChat view = new TLRPC.EncryptedChat();
        view.id = stored.id;
        view.admin_id = stored.admin_id;
        view.user_id = stored.admin_id == me.id ? stored.user_id : stored.admin_id;
        view.date = stored.date;
        return view;
    }

    private synchronized TLObject report(TLRPC2.ReportRequest req) {
        if (req.target_id == null || req.target_id.isEmpty()) {
            throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
        }
        reports.add(req);
        return new TLRPC.Updates();
    }

    /** The reports filed so far, oldest first. */
    public synchronized ArrayList<TLRPC2.ReportRequest> reports() {
        return new ArrayList<>(reports);
    }
}
