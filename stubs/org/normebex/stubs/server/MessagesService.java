package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

import java.util.ArrayList;

/** Private messages between users and their history. */
class MessagesService {

    private final MessengerServer server;
    private final ServerState state;

    MessagesService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TLRPC.TL_messages_sendMessage.class, (s, r) -> send(s.requireUser(), (TLRPC.TL_messages_sendMessage) r));
        server.on(TLRPC.ChatHistoryRequest.class, (s, r) -> history(s.requireUser(), (TLRPC.ChatHistoryRequest) r));
    }

    /** Stores the message; the same random_id sent twice is stored once. */
    private TLObject send(ServerState.Account me, TLRPC.TL_messages_sendMessage req) {
        if (req.message == null || req.message.trim().isEmpty()) {
            throw new MessengerServer.Failure(400, "MESSAGE_EMPTY");
        }
        if (req.peer == null || req.peer.user_id == 0) {
            throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
        }
        ServerState.Account to = state.accounts.get(req.peer.user_id);
        if (to == null) {
            throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
        }
        if (to.blocked.contains(me.id)) {
            throw new MessengerServer.Failure(400, "USER_IS_BLOCKED");
        }
        ServerState.StoredMessage stored = null;
        for (ServerState.StoredMessage m : state.messages) {
            if (m.from == me.id && m.randomId == req.random_id && req.random_id != 0) {
                stored = m;
            }
        }
        if (stored == null) {
            stored = new ServerState.StoredMessage();
            stored.id = state.nextMessageId();
            stored.from = me.id;
            stored.to = to.id;
            stored.date = ServerState.now();
            stored.text = req.message;
            stored.randomId = req.random_id;
            state.messages.add(stored);
        }
        TLRPC.Updates updates = new TLRPC.Updates();
        TLRPC.TL_updateNewMessage update = new TLRPC.TL_updateNewMessage();
        update.message = Converters.message(stored, me);
        updates.updates.add(update);
        updates.users.add(Converters.user(to, me));
        updates.date = stored.date;
        return updates;
    }

    /** Messages between me and user_id older than max_id (all when 0), newest first, at most limit. */
    private TLObject history(ServerState.Account me, TLRPC.ChatHistoryRequest req) {
        int peer = req.user_id != 0 ? req.user_id : (req.peer != null ? req.peer.user_id : 0);
        ServerState.Account other = state.accounts.get(peer);
        if (other == null) {
            throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
        }
        TLRPC.MessagesResponse result = new TLRPC.MessagesResponse();
        ArrayList<ServerState.StoredMessage> all = state.messages;
        int limit = req.limit > 0 ? req.limit : 50;
        for (int i = all.size() - 1; i >= 0 && result.messages.size() < limit; i--) {
            ServerState.StoredMessage m = all.get(i);
            boolean between = (m.from == me.id && m.to == peer) || (m.from == peer && m.to == me.id);
            if (between && (req.max_id == 0 || m.id < req.max_id) && m.id > state.dialogPrefs(me.id, peer).clearedUpTo) {
                result.messages.add(Converters.message(m, me));
            }
        }
        result.count = result.messages.size();
        result.users.add(Converters.user(other, me));
        return result;
    }
}
