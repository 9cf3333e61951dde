package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

/**
 * Group admins and restrictions: the creator, or an admin allowed to, makes members admins;
 * the creator or an admin who may ban restricts members or removes them; the creator or an admin
 * who may change the group's info sets its tags, its place and how long its messages are kept.
 */
class ChatAdminsService {

    private final MessengerServer server;
    private final ServerState state;

    ChatAdminsService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TLRPC.TL_channels_editAdmin.class, (s, r) -> editAdmin(s.requireUser(), (TLRPC.TL_channels_editAdmin) r));
        server.on(TLRPC.TL_channels_editBanned.class, (s, r) -> editBanned(s.requireUser(), (TLRPC.TL_channels_editBanned) r));
        server.on(TLRPC2.SetChatTagsRequest.class, (s, r) -> setTags(s.requireUser(), (TLRPC2.SetChatTagsRequest) r));
        server.on(TLRPC2.SetChatLocationRequest.class, (s, r) -> setPlace(s.requireUser(), (TLRPC2.SetChatLocationRequest) r));
        MessengerServer.Handler userTtl = server.handlerOf(TLRPC.TL_messages_setHistoryTTL.class);
        server.on(TLRPC.TL_messages_setHistoryTTL.class, (s, r) -> {
            TLRPC.TL_messages_setHistoryTTL req = (TLRPC.TL_messages_setHistoryTTL) r;
            return req.peer != null && req.peer.user_id == 0 && req.peer.chat_id != 0 ? setTtl(s.requireUser(), req) : userTtl.handle(s, r);
        });
    }

    /** The group and the member the request names, both checked. */
    private ServerState.ChatRecord chat(ServerState.Account me, int chatId, TLRPC.InputUser user) {
        ServerState.ChatRecord chat = state.chats.get(chatId);
        if (chat == null) {
            throw new MessengerServer.Failure(400, "CHAT_ID_INVALID");
        }
        if (!chat.inviterByMember.containsKey(me.id)) {
            throw new MessengerServer.Failure(403, "CHAT_WRITE_FORBIDDEN");
        }
        if (user == null || !chat.inviterByMember.containsKey(user.user_id)) {
            throw new MessengerServer.Failure(400, "USER_NOT_PARTICIPANT");
        }
        if (user.user_id == chat.creator) {
            throw new MessengerServer.Failure(400, "USER_CREATOR");
        }
        return chat;
    }

    private static boolean any(TLRPC.ChatAdminRights r) {
        return r != null && (r.change_info || r.post_messages || r.edit_messages || r.delete_messages || r.ban_users
                || r.invite_users || r.pin_messages || r.add_admins || r.anonymous || r.manage_call || r.other);
    }

    private static boolean any(TLRPC.ChatBannedRights r) {
        return r != null && (r.view_messages || r.send_messages || r.send_media || r.send_stickers || r.send_gifs || r.send_games
                || r.send_inline || r.embed_links || r.send_polls || r.change_info || r.invite_user || r.pin_messages);
    }

    private TLObject editAdmin(ServerState.Account me, TLRPC.TL_channels_editAdmin req) {
        ServerState.ChatRecord chat = chat(me, req.chat_id, req.user_id);
        TLRPC.ChatAdminRights mine = chat.admins.get(me.id);
        if (me.id != chat.creator && (mine == null || !mine.add_admins)) {
            throw new MessengerServer.Failure(403, "CHAT_ADMIN_REQUIRED");
        }
        if (any(req.admin_rights)) {
            chat.admins.put(req.user_id.user_id, req.admin_rights);
            chat.restricted.remove(req.user_id.user_id);
        } else {
            chat.admins.remove(req.user_id.user_id);
        }
        return updates(chat, me);
    }

    private TLObject editBanned(ServerState.Account me, TLRPC.TL_channels_editBanned req) {
        ServerState.ChatRecord chat = chat(me, req.chat_id, req.participant);
        int userId = req.participant.user_id;
        TLRPC.ChatAdminRights mine = chat.admins.get(me.id);
        boolean creator = me.id == chat.creator;
        if (!creator && (mine == null || !mine.ban_users || chat.admins.containsKey(userId))) {
            throw new MessengerServer.Failure(403, "CHAT_ADMIN_REQUIRED");
        }
        if (req.banned_rights != null && req.banned_rights.view_messages) {
            chat.inviterByMember.remove(userId);
            chat.admins.remove(userId);
            chat.restricted.remove(userId);
        } else if (any(req.banned_rights)) {
            chat.restricted.put(userId, req.banned_rights);
        } else {
            chat.restricted.remove(userId);
        }
        return updates(chat, me);
    }

    private TLObject updates(ServerState.ChatRecord chat, ServerState.Account me) {
        TLRPC.Updates updates = new TLRPC.Updates();
        updates.chats.add(Converters.chat(chat, me));
        updates.date = ServerState.now();
        return updates;
    }

    /** The group of the peer (a channel's or a chat's id), for one who may change its info. */
    private ServerState.ChatRecord infoChat(ServerState.Account me, TLRPC.InputChannel peer) {
        ServerState.ChatRecord chat = peer == null ? null : state.chats.get(peer.channel_id != 0 ? peer.channel_id : peer.chat_id);
        if (chat == null) {
            throw new MessengerServer.Failure(400, "CHAT_ID_INVALID");
        }
        TLRPC.ChatAdminRights mine = chat.admins.get(me.id);
        if (me.id != chat.creator && (mine == null || !mine.change_info)) {
            throw new MessengerServer.Failure(403, "CHAT_ADMIN_REQUIRED");
        }
        return chat;
    }

    private TLObject setTags(ServerState.Account me, TLRPC2.SetChatTagsRequest req) {
        ServerState.ChatRecord chat = infoChat(me, req.peer);
        chat.tags.clear();
        chat.tags.addAll(req.tags);
        return Converters.chatFull(chat);
    }

    private TLObject setPlace(ServerState.Account me, TLRPC2.SetChatLocationRequest req) {
        ServerState.ChatRecord chat = infoChat(me, req.peer);
        chat.place = req.location;
        return Converters.chatFull(chat);
    }

    private TLObject setTtl(ServerState.Account me, TLRPC.TL_messages_setHistoryTTL req) {
        ServerState.ChatRecord chat = infoChat(me, req.peer);
        if (req.period < 0) {
            throw new MessengerServer.Failure(400, "TTL_PERIOD_INVALID");
        }
        chat.ttlPeriod = req.period;
        TLRPC.TL_historyTTL result = new TLRPC.TL_historyTTL();
        result.period = req.period;
        return result;
    }
}
