package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

/** The lists of my groups and my channels, making a channel, and the game types of game groups. */
class GroupListsService {

    /** The game types the server offers for game groups: code and name. */
    private static final Object[][] GAME_TYPES = {
            {12040001, "Board games"}, {12040002, "Card games"}, {12040003, "Sports games"}, {12040004, "Mobile games"},
    };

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
        server.on(TLRPC2.GameTypesRequest.class, (s, r) -> gameTypes());
        MessengerServer.Handler createChat = server.handlerOf(TLRPC.TL_messages_createChat.class);
        server.on(TLRPC.TL_messages_createChat.class, (s, r) -> {
            TLRPC.Updates updates = (TLRPC.Updates) createChat.handle(s, r);
            state.chats.get(updates.chats.get(0).id).tags.addAll(((TLRPC.TL_messages_createChat) r).tags);
            return updates;
        });
    }

    private TLObject gameTypes() {
        TLRPC2.GameTypesResponse result = new TLRPC2.GameTypesResponse();
        for (Object[] type : GAME_TYPES) {
            TLRPC2.GameTagField field = new TLRPC2.GameTagField();
            field.code = (Integer) type[0];
            field.name = (String) type[1];
            result.types.add(field);
        }
        return result;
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
