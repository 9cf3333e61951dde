package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

/** One member's record in a group or channel (TL_channels_getParticipant): rights, restrictions, inviter, date. */
class ParticipantService {

    private final MessengerServer server;
    private final ServerState state;

    ParticipantService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TLRPC.TL_channels_getParticipant.class, (s, r) -> participant(s.requireUser(), (TLRPC.TL_channels_getParticipant) r));
    }

    /** Only a member asks; the one asked for must be a member too. */
    private TLObject participant(ServerState.Account me, TLRPC.TL_channels_getParticipant req) {
        ServerState.ChatRecord chat = req.channel == null ? null : state.chats.get(req.channel.channel_id);
        if (chat == null) {
            throw new MessengerServer.Failure(400, "CHANNEL_INVALID");
        }
        if (!chat.inviterByMember.containsKey(me.id)) {
            throw new MessengerServer.Failure(403, "CHANNEL_PRIVATE");
        }
        Integer inviter = req.user_id == null ? null : chat.inviterByMember.get(req.user_id.user_id);
        if (inviter == null) {
            throw new MessengerServer.Failure(400, "USER_NOT_PARTICIPANT");
        }
        ServerState.Account account = state.accounts.get(req.user_id.user_id);
        TLRPC.ChannelParticipantResponse result = new TLRPC.ChannelParticipantResponse();
        result.participant = new TLRPC.ChatFullInfo();
        result.participant.user_id = account.id;
        result.participant.inviter_id = inviter;
        result.participant.date = chat.joinDate.getOrDefault(account.id, chat.date);
        result.participant.admin_rights = chat.admins.get(account.id);
        result.participant.banned_rights = chat.restricted.get(account.id);
        result.users.add(Converters.user(account, me));
        return result;
    }
}
