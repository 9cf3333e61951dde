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
        server.on(TLRPC.TL_messages_getAvailableReactions.class, (s, r) -> reactions());
        server.on(TLRPC.TL_messages_editChatTitle.class, (s, r) -> setTitle(s.requireUser(), (TLRPC.TL_messages_editChatTitle) r));
        server.on(TLRPC.TL_messages_editChatAbout.class, (s, r) -> setAbout(s.requireUser(), (TLRPC.TL_messages_editChatAbout) r));
        server.on(TLRPC.TL_channels_toggleSignatures.class, (s, r) -> setSignatures(s.requireUser(), (TLRPC.TL_channels_toggleSignatures) r));
        server.on(org.normebex.tgnet.PTRPC2.SetAnonymousNickName.class, (s, r) -> setNickname(s.requireUser(), (org.normebex.tgnet.PTRPC2.SetAnonymousNickName) r));
        server.on(TLRPC2.ResetMembersNickRequest.class, (s, r) -> resetNicknames(s.requireUser(), (TLRPC2.ResetMembersNickRequest) r));
        server.on(TLRPC.TL_messages_editChatPhoto.class, (s, r) -> setPhoto(s.requireUser(), (TLRPC.TL_messages_editChatPhoto) r));
        server.on(TLRPC2.SetChatLocationRequest.class, (s, r) -> setPlace(s.requireUser(), (TLRPC2.SetChatLocationRequest) r));
        MessengerServer.Handler userTtl = server.handlerOf(TLRPC.TL_messages_setHistoryTTL.class);
        server.on(TLRPC.TL_messages_setHistoryTTL.class, (s, r) -> {
            TLRPC.TL_messages_setHistoryTTL req = (TLRPC.TL_messages_setHistoryTTL) r;
            return req.peer != null && req.peer.user_id == 0 && req.peer.chat_id != 0 ? setTtl(s.requireUser(), req) : userTtl.handle(s, r);
        });
        server.on(TLRPC.TL_channels_editCreator.class, (s, r) -> editCreator(s.requireUser(), (TLRPC.TL_channels_editCreator) r));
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

    /** The creator or an admin who may change the group's info sets its photo, or removes it. */
    private TLObject setPhoto(ServerState.Account me, TLRPC.TL_messages_editChatPhoto req) {
        ServerState.ChatRecord chat = infoChat(me, req.peer);
        if (req.file == null) {
            chat.photo = null;
            chat.photoId = 0;
        } else {
            chat.photo = server.media.uploadedFile(me, req.file);
            chat.photoId = state.random.nextLong() & Long.MAX_VALUE | 1;
        }
        return Converters.chat(chat, me);
    }

    /** The reactions the server offers: emoji and title. */
    private static final String[][] REACTIONS = {
            {"\uD83D\uDC4D", "Thumbs up"}, {"\u2764", "Heart"}, {"\uD83D\uDE02", "Laughing"},
            {"\uD83D\uDE2E", "Surprised"}, {"\uD83D\uDE22", "Crying"}, {"\uD83D\uDD25", "Fire"},
    };

    private static TLObject reactions() {
        TLRPC.TL_messages_availableReactions result = new TLRPC.TL_messages_availableReactions();
        for (String[] r : REACTIONS) {
            TLRPC.AvailableReaction reaction = new TLRPC.AvailableReaction();
            reaction.reaction = r[0];
            reaction.title = r[1];
            result.reactions.add(reaction);
        }
        return result;
    }

    private TLObject setTitle(ServerState.Account me, TLRPC.TL_messages_editChatTitle req) {
        ServerState.ChatRecord chat = infoChat(me, req.peer);
        if (req.title == null || req.title.trim().isEmpty()) {
            throw new MessengerServer.Failure(400, "CHAT_TITLE_EMPTY");
        }
        chat.title = req.title.trim();
        return Converters.chat(chat, me);
    }

    private TLObject setAbout(ServerState.Account me, TLRPC.TL_messages_editChatAbout req) {
        ServerState.ChatRecord chat = infoChat(me, req.peer);
        chat.about = req.about == null ? "" : req.about.trim();
        return Converters.chatFull(chat);
    }

    private TLObject setSignatures(ServerState.Account me, TLRPC.TL_channels_toggleSignatures req) {
        ServerState.ChatRecord chat = infoChat(me, req.peer);
        if (!chat.broadcast) {
            throw new MessengerServer.Failure(400, "CHANNEL_INVALID");
        }
        chat.signatures = req.enabled;
        return Converters.chat(chat, me);
    }

    /** A member of the group sets the nickname they go by in it; two members can't share one. */
    private TLObject setNickname(ServerState.Account me, org.normebex.tgnet.PTRPC2.SetAnonymousNickName req) {
        ServerState.ChatRecord chat = req.channel == null ? null : state.chats.get(req.channel.channel_id != 0 ? req.channel.channel_id : req.channel.chat_id);
        if (chat == null || !chat.inviterByMember.containsKey(me.id)) {
            throw new MessengerServer.Failure(400, "CHAT_ID_INVALID");
        }
        String nickname = req.nickName == null ? "" : req.nickName.trim();
        if (nickname.isEmpty()) {
            throw new MessengerServer.Failure(400, "NICKNAME_INVALID");
        }
        for (java.util.Map.Entry<Integer, String> other : chat.nicknames.entrySet()) {
            if (other.getKey() != me.id && nickname.equals(other.getValue())) {
                throw new MessengerServer.Failure(400, "NICKNAME_OCCUPIED");
            }
        }
        chat.nicknames.put(me.id, nickname);
        return new TLRPC.LoginSuccessResponse();
    }

    /** The creator or an admin who may change the group's info clears every member's nickname. */
    private TLObject resetNicknames(ServerState.Account me, TLRPC2.ResetMembersNickRequest req) {
        ServerState.ChatRecord chat = infoChat(me, req.channel);
        chat.nicknames.clear();
        TLRPC.UpdatesResponse updates = new TLRPC.UpdatesResponse();
        updates.chats.add(Converters.chat(chat, me));
        updates.date = ServerState.now();
        return updates;
    }

    /** The creator, with his password, makes a member the new creator and stays an admin. */
    private TLObject editCreator(ServerState.Account me, TLRPC.TL_channels_editCreator req) {
        ServerState.ChatRecord chat = chat(me, req.channel == null ? 0 : req.channel.chat_id, req.user_id);
        if (me.id != chat.creator) {
            throw new MessengerServer.Failure(403, "CHAT_ADMIN_REQUIRED");
        }
        if (me.passwordHash == null) {
            throw new MessengerServer.Failure(400, "PASSWORD_MISSING");
        }
        if (!java.util.Arrays.equals(me.passwordHash, req.password)) {
            throw new MessengerServer.Failure(400, "PASSWORD_HASH_INVALID");
        }
        chat.creator = req.user_id.user_id;
        chat.admins.remove(chat.creator);
        TLRPC.ChatAdminRights rights = new TLRPC.ChatAdminRights();
        rights.change_info = rights.delete_messages = rights.ban_users = rights.invite_users = rights.pin_messages = true;
        chat.admins.put(me.id, rights);
        TLRPC.TL_TLChannelResponse result = new TLRPC.TL_TLChannelResponse();
        result.channel = req.channel;
        return result;
    }
}
