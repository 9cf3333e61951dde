/*
 * Handles the server's group requests. register binds each request type to a handler that first
 * requires a signed-in user. The handlers read and change the chats map of the shared ServerState.
 * A user belongs to a chat when the user's id is a key of the chat's inviterByMember map;
 * memberChat checks this before a chat is read or changed. create, add and remove answer with an
 * Updates holding the chat and each remaining member, and errors are thrown as
 * MessengerServer.Failure with a code and a name.
 */
package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TlRpcApi;

import java.util.ArrayList;

/** Groups: making one, adding and removing members, listing the user's groups, a group's members. */
class ChatsService {

    private final MessengerServer server;
    private final ServerState state;

    ChatsService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TLRPC.TL_messages_createChat.class, (s, r) -> create(s.requireUser(), (TLRPC.TL_messages_createChat) r));
        server.on(TLRPC.TL_messages_addChatUser.class, (s, r) -> add(s.requireUser(), (TLRPC.TL_messages_addChatUser) r));
        server.on(TLRPC.TL_messages_deleteChatUser.class, (s, r) -> remove(s.requireUser(), (TLRPC.TL_messages_deleteChatUser) r));
        server.on(TLRPC.TL_messages_getFullChat.class, (s, r) -> full(s.requireUser(), ((TLRPC.TL_messages_getFullChat) r).chat_id));
        server.on(TlRpcApi.GetChatsRequest.class, (s, r) -> list(s.requireUser()));
        server.on(TLRPC.ChatHistoryRequest.class, (s, r) -> common(s.requireUser(), (TLRPC.ChatHistoryRequest) r));
        server.on(org.normebex.tgnet.TLRPC2.GetGroupDataRequest.class, (s, r) -> groupData(s.requireUser(), ((org.normebex.tgnet.TLRPC2.GetGroupDataRequest) r).chat_id));
    }

    /** The group, if the user is in it. */
    ServerState.ChatRecord memberChat(ServerState.Account me, int chatId) {
        ServerState.ChatRecord chat = state.chats.get(chatId);
        if (chat == null) {
            throw new MessengerServer.Failure(400, "CHAT_ID_INVALID");
        }
        if (!chat.inviterByMember.containsKey(me.id)) {
            throw new MessengerServer.Failure(403, "CHAT_WRITE_FORBIDDEN");
        }
        return chat;
    }

    private void addMembers(ServerState.ChatRecord chat, ServerState.Account inviter, ArrayList<TLRPC.InputUser> users) {
        for (TLRPC.InputUser input : users) {
            ServerState.Account user = input == null ? null : state.accounts.get(input.user_id);
            if (user == null) {
                throw new MessengerServer.Failure(400, "USER_ID_INVALID");
            }
            if (user.blocked.contains(inviter.id)) {
                throw new MessengerServer.Failure(403, "USER_PRIVACY_RESTRICTED");
            }
            if (!chat.inviterByMember.containsKey(user.id)) {
                chat.inviterByMember.put(user.id, inviter.id);
                chat.joinDate.put(user.id, ServerState.now());
            }
        }
    }

    private TLObject updates(ServerState.ChatRecord chat, ServerState.Account me) {
        TLRPC.Updates updates = new TLRPC.Updates();
        updates.chats.add(Converters.chat(chat, me));
        for (int id : chat.inviterByMember.keySet()) {
            updates.users.add(Converters.user(state.accounts.get(id), me));
        }
        updates.date = ServerState.now();
        return updates;
    }

    /** A group needs someone besides its maker; without a title it is named after its members. */
    private TLObject create(ServerState.Account me, TLRPC.TL_messages_createChat req) {
        if (req.users.isEmpty()) {
            throw new MessengerServer.Failure(400, "USERS_TOO_FEW");
        }
        ServerState.ChatRecord chat = new ServerState.ChatRecord();
        chat.id = state.nextChatId();
        chat.accessHash = state.random.nextLong();
        chat.creator = me.id;
        chat.date = ServerState.now();
        chat.inviterByMember.put(me.id, me.id);
        chat.joinDate.put(me.id, chat.date);
        addMembers(chat, me, req.users);
        if (req.title == null || req.title.trim().isEmpty()) {
            StringBuilder title = new StringBuilder();
            for (int id : chat.inviterByMember.keySet()) {
                if (title.length() > 0) {
                    title.append(", ");
                }
                title.append(state.accounts.get(id).firstName);
            }
            chat.title = title.toString();
        } else {
            chat.title = req.title.trim();
        }
        chat.anonymous = req.anonymous;
        chat.megagroup = req.megagroup;
        state.chats.put(chat.id, chat);
        return updates(chat, me);
    }

    private TLObject add(ServerState.Account me, TLRPC.TL_messages_addChatUser req) {
        ServerState.ChatRecord chat = memberChat(me, req.chat_id);
        addMembers(chat, me, req.users);
        return updates(chat, me);
    }

    /** Anyone may leave; only the creator removes others. */
    private TLObject remove(ServerState.Account me, TLRPC.TL_messages_deleteChatUser req) {
        ServerState.ChatRecord chat = memberChat(me, req.chat_id);
        int userId = req.user_id == null ? me.id : req.user_id.user_id;
        if (userId != me.id && chat.creator != me.id) {
            throw new MessengerServer.Failure(403, "CHAT_ADMIN_REQUIRED");
        }
        if (chat.inviterByMember.remove(userId) == null) {
            throw new MessengerServer.Failure(400, "USER_NOT_PARTICIPANT");
        }
        return updates(chat, me);
    }

    private TLObject full(ServerState.Account me, int chatId) {
        return Converters.chatFull(memberChat(me, chatId));
    }

    /** The groups both users are in, newest first, with ids below max_id (all when 0), at most limit. */
    private TLObject common(ServerState.Account me, TLRPC.ChatHistoryRequest req) {
        ServerState.Account other = req.user_id == null ? null : state.accounts.get(req.user_id.user_id);
        if (other == null) {
            throw new MessengerServer.Failure(400, "USER_ID_INVALID");
        }
        TLRPC.TL_messages_chats result = new TLRPC.TL_messages_chats();
        ArrayList<ServerState.ChatRecord> all = new ArrayList<>(state.chats.values());
        int limit = req.limit > 0 ? req.limit : 100;
        for (int i = all.size() - 1; i >= 0 && result.chats.size() < limit; i--) {
            ServerState.ChatRecord chat = all.get(i);
            if (chat.inviterByMember.containsKey(me.id) && chat.inviterByMember.containsKey(other.id)
                    && (req.max_id == 0 || chat.id < req.max_id)) {
                result.chats.add(Converters.chat(chat, me));
            }
        }
        return result;
    }

    private TLObject list(ServerState.Account me) {
        TLRPC.TL_messages_chats result = new TLRPC.TL_messages_chats();
        for (ServerState.ChatRecord chat : state.chats.values()) {
            if (chat.inviterByMember.containsKey(me.id)) {
                result.chats.add(Converters.chat(chat, me));
            }
        }
        return result;
    }

    /**
     * The group's statistics for a member: members, admins (the creator), and the messages sent
     * to it yesterday (the UTC day before today) with the number of members who sent them. No
     * member's sex or age is kept, so those figures stay 0.
     */
    private TLObject groupData(ServerState.Account me, int chatId) {
        ServerState.ChatRecord chat = memberChat(me, chatId);
        org.normebex.tgnet.TLRPC2.TLRPCChatFull data = new org.normebex.tgnet.TLRPC2.TLRPCChatFull();
        data.id = chat.id;
        data.participants_count = chat.inviterByMember.size();
        data.admins_count = 1;
        data.male_female_ratio = "0:0";
        // The time is cut down to the start of the current UTC day: with now at 200000, today is
        // 172800, so only messages dated 86400 through 172799 are counted.
        int today = ServerState.now() / 86400 * 86400;
        java.util.HashSet<Integer> senders = new java.util.HashSet<>();
        for (ServerState.StoredMessage message : state.messages) {
            if (message.chat == chat.id && message.date >= today - 86400 && message.date < today) {
                data.message_count++;
                senders.add(message.from);
            }
        }
        data.user_count = senders.size();
        return data;
    }
}
