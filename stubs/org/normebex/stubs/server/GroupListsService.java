package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

/** The lists of my groups and my channels, and making a channel. */
class GroupListsService {

    private final MessengerServer server;
    private final ServerState state;
    GroupListsService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TLRPC2.GetGroupsRequest.class, (s, r) -> list(s.requireUser(), false));
        server.on(TLRPC2.ChannelsRequest.class, (s, r) -> list(s.requireUser(), true));
        server.on(TLRPC2.CreateChannelRequest.class, (s, r) -> createChannel(s.requireUser(), (TLRPC2.CreateChannelRequest) r));
    }

    /** The groups, or the channels, the user is in. */
    private TLObject list(ServerState.Account me, boolean channels) {
        TLRPC.TL_messages_chats result = new TLRPC.TL_messages_chats();
        for (ServerState.ChatRecord chat : state.chats.values()) {
            if (chat.broadcast == channels && chat.inviterByMember.containsKey(me.id)) {
                result.chats.add(Converters.chat(chat, me));
            }
        }
        return result;
    }

    /** A channel starts with its creator alone and needs a title. */
    private TLObject createChannel(ServerState.Account me, TLRPC2.CreateChannelRequest req) {
        if (req.title == null || req.title.trim().isEmpty()) {
            throw new MessengerServer.Failure(400, "CHAT_TITLE_EMPTY");
        }
        ServerState.ChatRecord chat = new ServerState.ChatRecord();
        chat.id = state.nextChatId();
        chat.accessHash = state.random.nextLong();
        chat.creator = me.id;
        chat.date = ServerState.now();
        chat.broadcast = true;
        chat.title = req.title.trim();
        chat.about = req.about == null ? "" : req.about.trim();
        chat.inviterByMember.put(me.id, me.id);
        chat.joinDate.put(me.id, chat.date);
        state.chats.put(chat.id, chat);
        TLRPC.Updates updates = new TLRPC.Updates();
        updates.chats.add(Converters.chat(chat, me));
        updates.users.add(Converters.user(me, me));
        updates.date = ServerState.now();
        return updates;
    }
}
