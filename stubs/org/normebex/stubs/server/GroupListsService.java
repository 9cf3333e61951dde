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
            ServerState.ChatRecord chat = state.chats.get(updates.chats.get(0).id);
            chat.tags.addAll(((TLRPC.TL_messages_createChat) r).tags);
            TLRPC.LocationBase place = ((TLRPC.TL_messages_createChat) r).geo_point;
            chat.place = place instanceof TLRPC.EmptyLocation ? null : place;
            return updates;
        });
        server.on(TLRPC2.SearchGroupsRequest.class, (s, r) -> search(s.requireUser(), (TLRPC2.SearchGroupsRequest) r));
        server.on(TLRPC2.PeersRequest.class, (s, r) -> recommended(s.requireUser(), ((TLRPC2.PeersRequest) r).lastChannelId));
        server.on(TLRPC2.GeoPointRequest.class, (s, r) -> nearby(s.requireUser(), ((TLRPC2.GeoPointRequest) r).inputGeoPoint));
    }

    private static final int PAGE = 20;
    /** How far a group may stand from the asked point to count as nearby, in metres. */
    private static final double NEARBY_METRES = 20000;

    private static TLRPC.Peer peerOf(ServerState.ChatRecord chat) {
        TLRPC.TL_peerChat peer = new TLRPC.TL_peerChat();
        peer.chat_id = chat.id;
        return peer;
    }

    /** Groups (not channels) whose title holds the query, after the group offset_id, a page at a time. */
    private TLObject search(ServerState.Account me, TLRPC2.SearchGroupsRequest req) {
        String q = req.q == null ? "" : req.q.trim().toLowerCase(java.util.Locale.ROOT);
        if (q.isEmpty()) {
            throw new MessengerServer.Failure(400, "SEARCH_QUERY_EMPTY");
        }
        TLRPC.SearchResponse result = new TLRPC.SearchResponse();
        int limit = req.limit > 0 ? req.limit : PAGE;
        for (ServerState.ChatRecord chat : state.chats.values()) {
            if (chat.broadcast || chat.id <= req.offset_id || result.results.size() >= limit
                    || !chat.title.toLowerCase(java.util.Locale.ROOT).contains(q)) {
                continue;
            }
            result.results.add(peerOf(chat));
            result.chats.add(Converters.chat(chat, me));
        }
        return result;
    }

    /** Groups the user is not in, newest first, older than the group lastChannelId (0: from the newest). */
    private TLObject recommended(ServerState.Account me, int lastChannelId) {
        TLRPC.Updates updates = new TLRPC.Updates();
        TLRPC2.PeersUpdate<TLRPC2.PeerTagsUpdate> page = new TLRPC2.PeersUpdate<>();
        page.peers = new java.util.ArrayList<>();
        java.util.List<ServerState.ChatRecord> chats = new java.util.ArrayList<>(state.chats.values());
        java.util.Collections.reverse(chats);
        for (ServerState.ChatRecord chat : chats) {
            if (chat.broadcast || chat.inviterByMember.containsKey(me.id) || (lastChannelId != 0 && chat.id >= lastChannelId)
                    || page.peers.size() >= PAGE) {
                continue;
            }
            TLRPC2.PeerTagsUpdate peer = new TLRPC2.PeerTagsUpdate();
            peer.peer = peerOf(chat);
            peer.tags.addAll(chat.tags);
            page.peers.add(peer);
            updates.chats.add(Converters.chat(chat, me));
        }
        updates.updates.add(page);
        updates.date = ServerState.now();
        return updates;
    }

    /** Groups with a place within NEARBY_METRES of the point, nearest first. */
    private TLObject nearby(ServerState.Account me, TLRPC.TL_inputGeoPoint point) {
        if (point == null) {
            throw new MessengerServer.Failure(400, "GEO_POINT_INVALID");
        }
        TLRPC.UpdatesResult updates = new TLRPC.UpdatesResult();
        TLRPC2.PeersUpdate<TLRPC2.PeerLocatedUpdate> found = new TLRPC2.PeersUpdate<>();
        found.peers = new java.util.ArrayList<>();
        for (ServerState.ChatRecord chat : state.chats.values()) {
            if (chat.broadcast || chat.place == null) {
                continue;
            }
            double distance = NearbyService.distance(point.lat, point._long, chat.place.lat, chat.place._long);
            if (distance > NEARBY_METRES) {
                continue;
            }
            TLRPC2.PeerLocatedUpdate peer = new TLRPC2.PeerLocatedUpdate();
            peer.peer = peerOf(chat);
            peer.tags.addAll(chat.tags);
            peer.distance = (int) Math.round(distance);
            found.peers.add(peer);
            updates.chats.add(Converters.chat(chat, me));
        }
        found.peers.sort(java.util.Comparator.comparingInt(peer -> peer.distance));
        updates.updates.add(found);
        updates.date = ServerState.now();
        return updates;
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
            participant.admin_rights = chat.admins.get(account.id);
            participant.banned_rights = chat.restricted.get(account.id);
            result.participants.add(participant);
            result.users.add(Converters.user(account, me));
        }
        return result;
    }
}
