package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

/**
 * Group management's settings, changed by the group's creator or an admin who may ban members
 * (the public name and private chats by the creator alone): all members silenced, private chats
 * between members, admins' mention of all, slow mode, the members' default restrictions, member
 * invites, reactions and the public name, which no other group or user may hold.
 */
class GroupSettingsService {

    private final ServerState state;

    GroupSettingsService(MessengerServer server) {
        this.state = server.state;
        server.on(TLRPC2.ToggleAllBannedRequest.class, (s, r) -> {
            TLRPC2.ToggleAllBannedRequest req = (TLRPC2.ToggleAllBannedRequest) r;
            ServerState.ChatRecord chat = chat(s.requireUser(), req.inputChannel, false);
            chat.allBanned = req.quiet;
            return updates(chat, s.requireUser());
        });
        server.on(TLRPC2.TogglePrivateChatRequest.class, (s, r) -> {
            TLRPC2.TogglePrivateChatRequest req = (TLRPC2.TogglePrivateChatRequest) r;
            ServerState.ChatRecord chat = chat(s.requireUser(), req.channel, true);
            chat.privateChat = req.quiet;
            return updates(chat, s.requireUser());
        });
        server.on(TLRPC2.ToggleDemocracyRequest.class, (s, r) -> {
            TLRPC2.ToggleDemocracyRequest req = (TLRPC2.ToggleDemocracyRequest) r;
            ServerState.ChatRecord chat = chat(s.requireUser(), req.channel, false);
            chat.democracy = req.enabled;
            return updates(chat, s.requireUser());
        });
        server.on(TLRPC2.UpdateChannelUsernameRequest.class, (s, r) -> setUsername(s.requireUser(), (TLRPC2.UpdateChannelUsernameRequest) r));
        server.on(TLRPC2.ToggleAdminAtAllRequest.class, (s, r) -> {
            TLRPC2.ToggleAdminAtAllRequest req = (TLRPC2.ToggleAdminAtAllRequest) r;
            ServerState.ChatRecord chat = chat(s.requireUser(), req.channel, false);
            chat.adminAtAll = req.enabled;
            return Converters.chatFull(chat);
        });
        server.on(TLRPC2.SetSlowModeRequest.class, (s, r) -> {
            TLRPC2.SetSlowModeRequest req = (TLRPC2.SetSlowModeRequest) r;
            if (req.seconds < 0) {
                throw new MessengerServer.Failure(400, "SECONDS_INVALID");
            }
            ServerState.ChatRecord chat = chat(s.requireUser(), req.channel, false);
            chat.slowModeSeconds = req.seconds;
            return Converters.chatFull(chat);
        });
        server.on(TLRPC2.SetDefaultBannedRightsRequest.class, (s, r) -> {
            TLRPC2.SetDefaultBannedRightsRequest req = (TLRPC2.SetDefaultBannedRightsRequest) r;
            ServerState.ChatRecord chat = chat(s.requireUser(), req.channel, false);
            chat.defaultBanned = req.banned_rights == null ? new TLRPC.ChatBannedRights() : req.banned_rights;
            return Converters.chatFull(chat);
        });
        server.on(TLRPC2.SetChatReactionsRequest.class, (s, r) -> {
            TLRPC2.SetChatReactionsRequest req = (TLRPC2.SetChatReactionsRequest) r;
            ServerState.ChatRecord chat = chat(s.requireUser(), req.channel, false);
            chat.reactions = req.reactions;
            return Converters.chatFull(chat);
        });
    }

    /** The group the peer names (a channel's or a chat's id), for its creator or (unless creatorOnly) an admin who may ban. */
    private ServerState.ChatRecord chat(ServerState.Account me, TLRPC.InputChannel peer, boolean creatorOnly) {
        ServerState.ChatRecord chat = peer == null ? null : state.chats.get(peer.channel_id != 0 ? peer.channel_id : peer.chat_id);
        if (chat == null) {
            throw new MessengerServer.Failure(400, "CHAT_ID_INVALID");
        }
        TLRPC.ChatAdminRights mine = chat.admins.get(me.id);
        if (me.id != chat.creator && (creatorOnly || mine == null || !mine.ban_users)) {
            throw new MessengerServer.Failure(403, "CHAT_ADMIN_REQUIRED");
        }
        return chat;
    }

    private TLObject setUsername(ServerState.Account me, TLRPC2.UpdateChannelUsernameRequest req) {
        ServerState.ChatRecord chat = chat(me, req.channel, true);
        String name = req.username == null ? "" : req.username.trim();
        if (name.isEmpty()) {
            chat.username = null;
            return updates(chat, me);
        }
        if (!name.matches("[a-zA-Z][a-zA-Z0-9_]{4,31}")) {
            throw new MessengerServer.Failure(400, "USERNAME_INVALID");
        }
        for (ServerState.ChatRecord other : state.chats.values()) {
            if (other != chat && name.equalsIgnoreCase(other.username)) {
                throw new MessengerServer.Failure(400, "USERNAME_OCCUPIED");
            }
        }
        for (ServerState.Account account : state.accounts.values()) {
            if (name.equalsIgnoreCase(account.username)) {
                throw new MessengerServer.Failure(400, "USERNAME_OCCUPIED");
            }
        }
        chat.username = name;
        return updates(chat, me);
    }

    private static TLObject updates(ServerState.ChatRecord chat, ServerState.Account me) {
        TLRPC.UpdatesResponse updates = new TLRPC.UpdatesResponse();
        updates.chats.add(Converters.chat(chat, me));
        updates.date = ServerState.now();
        return updates;
    }
}
