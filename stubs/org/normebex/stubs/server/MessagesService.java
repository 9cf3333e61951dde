package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

import java.util.ArrayList;

/** Private messages between users and their history. */
class MessagesService {

    private final MessengerServer server;
    private final ServerState state;
    private final ChatsService chats;

    MessagesService(MessengerServer server, ChatsService chats) {
        this.server = server;
        this.state = server.state;
        this.chats = chats;
    }

    void register() {
        server.on(TLRPC.TL_messages_sendMessage.class, (s, r) -> send(s.requireUser(), (TLRPC.TL_messages_sendMessage) r));
        server.on(TLRPC.TL_messages_getHistory.class, (s, r) -> history(s.requireUser(), (TLRPC.TL_messages_getHistory) r));
        server.on(TLRPC.TL_messages_deleteMessages.class, (s, r) -> delete(s.requireUser(), (TLRPC.TL_messages_deleteMessages) r));
    }

    /** Stores the message; the same random_id sent twice is stored once. */
    private TLObject send(ServerState.Account me, TLRPC.TL_messages_sendMessage req) {
        if (req.message == null || req.message.trim().isEmpty()) {
            throw new MessengerServer.Failure(400, "MESSAGE_EMPTY");
        }
        if (req.peer == null || req.peer.user_id == 0 && req.peer.chat_id == 0) {
            throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
        }
        ServerState.Account to = null;
        ServerState.ChatRecord chat = null;
        if (req.peer.user_id != 0) {
            to = state.accounts.get(req.peer.user_id);
            if (to == null) {
                throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
            }
            if (to.blocked.contains(me.id)) {
                throw new MessengerServer.Failure(400, "USER_IS_BLOCKED");
            }
        } else {
            chat = chats.memberChat(me, req.peer.chat_id);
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
            stored.to = to == null ? 0 : to.id;
            stored.chat = chat == null ? 0 : chat.id;
            stored.date = ServerState.now();
            stored.text = req.message;
            stored.randomId = req.random_id;
            state.openChat(me, stored.to);
            state.messages.add(stored);
            server.pushNewMessage(stored);
        }
        TLRPC.Updates updates = new TLRPC.Updates();
        TLRPC.TL_updateNewMessage update = new TLRPC.TL_updateNewMessage();
        update.message = Converters.message(stored, me);
        updates.updates.add(update);
        if (to != null) {
            updates.users.add(Converters.user(to, me));
        } else {
            updates.chats.add(Converters.chat(chat, me));
        }
        updates.date = stored.date;
        return updates;
    }

    /** Messages between me and the peer user older than max_id (all when 0), newest first, at most limit. */
    private TLObject history(ServerState.Account me, TLRPC.TL_messages_getHistory req) {
        if (req.peer != null && req.peer.user_id == 0 && req.peer.chat_id != 0) {
            return chatHistory(me, chats.memberChat(me, req.peer.chat_id), req);
        }
        int peer = req.peer != null ? req.peer.user_id : 0;
        ServerState.Account other = state.accounts.get(peer);
        if (other == null) {
            throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
        }
        // The chat's period, set by either side: its messages older than that are deleted.
        int period = me.historyTtl.getOrDefault(peer, other.historyTtl.getOrDefault(me.id, 0));
        if (period > 0) {
            state.messages.removeIf(m -> (m.from == me.id && m.to == peer || m.from == peer && m.to == me.id) && m.date <= ServerState.now() - period);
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

    /** A group's messages older than max_id (all when 0), newest first, at most limit. */
    private TLObject chatHistory(ServerState.Account me, ServerState.ChatRecord chat, TLRPC.TL_messages_getHistory req) {
        TLRPC.MessagesResponse result = new TLRPC.MessagesResponse();
        int limit = req.limit > 0 ? req.limit : 50;
        for (int i = state.messages.size() - 1; i >= 0 && result.messages.size() < limit; i--) {
            ServerState.StoredMessage m = state.messages.get(i);
            if (m.chat == chat.id && (req.max_id == 0 || m.id < req.max_id)) {
                result.messages.add(Converters.message(m, me));
            }
        }
        result.count = result.messages.size();
        result.chats.add(Converters.chat(chat, me));
        return result;
    }

    /** Removes the listed messages that I sent or that were sent to me; a message of someone else's in a group stays. */
    private TLObject delete(ServerState.Account me, TLRPC.TL_messages_deleteMessages req) {
        if (req.id.isEmpty()) {
            throw new MessengerServer.Failure(400, "MESSAGE_IDS_EMPTY");
        }
        state.messages.removeIf(m -> req.id.contains(m.id) && (m.from == me.id || m.to == me.id));
        return new TLRPC.TL_boolTrue();
    }
}
