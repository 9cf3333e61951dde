package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

/**
 * Stand-in for the messenger server's group info requests: whether one more group may have a
 * place (one who may change a group's info places at most GEO_GROUP_LIMIT groups), and the
 * nickname a member goes by in a group (no two members share one; an empty one clears it).
 */
class GroupInfoService {

    /** How many groups one user may give a place. */
    static final int GEO_GROUP_LIMIT = 5;

    private final ServerState state;
    private final MessengerServer server;

    GroupInfoService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TLRPC2.CheckGeoGroupLimitRequest.class, (s, r) -> checkGeoLimit(s.requireUser(), (TLRPC2.CheckGeoGroupLimitRequest) r));
        server.on(TLRPC2.EditGroupNickNameRequest.class, (s, r) -> setNickname(s.requireUser(), (TLRPC2.EditGroupNickNameRequest) r));
    }

    private ServerState.ChatRecord memberChat(ServerState.Account me, TLRPC.InputChannel peer) {
        ServerState.ChatRecord chat = peer == null ? null : state.chats.get(peer.channel_id != 0 ? peer.channel_id : peer.chat_id);
        if (chat == null || !chat.inviterByMember.containsKey(me.id)) {
            throw new MessengerServer.Failure(400, "CHAT_ID_INVALID");
        }
        return chat;
    }

    /** A group that already has a place may move it; another one may get one while the user's placed groups are under the limit. */
    private TLObject checkGeoLimit(ServerState.Account me, TLRPC2.CheckGeoGroupLimitRequest req) {
        ServerState.ChatRecord chat = memberChat(me, req.peer);
        if (chat.place == null) {
            int placed = 0;
            for (ServerState.ChatRecord other : state.chats.values()) {
                if (other.place != null && other.creator == me.id) {
                    placed++;
                }
            }
            if (placed >= GEO_GROUP_LIMIT) {
                throw new MessengerServer.Failure(400, "GEO_GROUP_LIMIT");
            }
        }
        return new TLRPC.LoginSuccessResponse();
    }

    private TLObject setNickname(ServerState.Account me, TLRPC2.EditGroupNickNameRequest req) {
        ServerState.ChatRecord chat = memberChat(me, req.channel);
        String nickname = req.nickName == null ? "" : req.nickName.trim();
        if (nickname.isEmpty()) {
            chat.nicknames.remove(me.id);
            return new TLRPC.LoginSuccessResponse();
        }
        for (java.util.Map.Entry<Integer, String> other : chat.nicknames.entrySet()) {
            if (other.getKey() != me.id && nickname.equals(other.getValue())) {
                throw new MessengerServer.Failure(400, "NICKNAME_OCCUPIED");
            }
        }
        chat.nicknames.put(me.id, nickname);
        return new TLRPC.LoginSuccessResponse();
    }
}
