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
        server.on(TLRPC.ParticipantsRequest.class, (s, r) -> participants(s.requireUser(), (TLRPC.ParticipantsRequest) r));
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

    /**
     * Members of a group the user is in whose name or username holds the query (all for none),
     * from offset, at most limit. Nobody is kept as removed, so a request for removed members
     * finds none.
     */
    private TLObject participants(ServerState.Account me, TLRPC.ParticipantsRequest req) {
        ServerState.ChatRecord chat = req.channel == null ? null : state.chats.get(req.channel.channel_id);
        if (chat == null) {
            throw new MessengerServer.Failure(400, "CHANNEL_INVALID");
        }
        if (!chat.inviterByMember.containsKey(me.id)) {
            throw new MessengerServer.Failure(403, "CHAT_ADMIN_REQUIRED");
        }
        TLRPC.ParticipantsResponse result = new TLRPC.ParticipantsResponse();
        if (req instanceof TLRPC.KickedParticipantsRequest || req instanceof TLRPC.KickedSearchRequest) {
            return result;
        }
        String q = req.q == null ? "" : req.q.trim().toLowerCase(java.util.Locale.ROOT);
        int skipped = 0;
        for (java.util.Map.Entry<Integer, Integer> member : chat.inviterByMember.entrySet()) {
            ServerState.Account account = state.accounts.get(member.getKey());
            String name = (account.firstName + " " + account.lastName + " " + (account.username == null ? "" : account.username)).toLowerCase(java.util.Locale.ROOT);
            if (!name.contains(q)) {
                continue;
            }
            if (skipped++ < req.offset || (req.limit > 0 && result.participants.size() >= req.limit)) {
                continue;
            }
            TLRPC.ChannelParticipant participant = new TLRPC.ChannelParticipant();
            participant.user_id = account.id;
            participant.inviter_id = member.getValue();
            participant.date = chat.joinDate.get(account.id);
            result.participants.add(participant);
            result.users.add(Converters.user(account, me));
        }
        return result;
    }
}
