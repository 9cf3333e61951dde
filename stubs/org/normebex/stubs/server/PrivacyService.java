package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

import java.util.ArrayList;

/**
 * Stand-in part: changing the user's privacy rules of a key (the rules are read by ContactsService)
 * and how long the messages of a chat, and by default those of the user's new chats, are kept.
 */
class PrivacyService {

    private final MessengerServer server;
    private final ServerState state;

    PrivacyService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TLRPC.TL_account_setPrivacy.class, (s, r) -> setPrivacy(s.requireUser(), (TLRPC.TL_account_setPrivacy) r));
        server.on(TLRPC.TL_messages_setHistoryTTL.class, (s, r) -> setHistoryTtl(s.requireUser(), (TLRPC.TL_messages_setHistoryTTL) r));
        server.on(TLRPC.TL_messages_setDefaultHistoryTTL.class, (s, r) -> setDefaultHistoryTtl(s.requireUser(), ((TLRPC.TL_messages_setDefaultHistoryTTL) r).period));
    }

    /** Keeps the period the user's new chats take; a negative one is refused. */
    private TLObject setDefaultHistoryTtl(ServerState.Account me, int period) {
        if (period < 0) {
            throw new MessengerServer.Failure(400, "TTL_PERIOD_INVALID");
        }
        me.defaultHistoryTtl = period;
        return new TLRPC.TL_boolTrue();
    }

    /** Keeps the period of the chat with the user (the user's full profile tells it); a negative one is refused. */
    private TLObject setHistoryTtl(ServerState.Account me, TLRPC.TL_messages_setHistoryTTL req) {
        if (req.peer == null || !state.accounts.containsKey(req.peer.user_id)) {
            throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
        }
        if (req.period < 0) {
            throw new MessengerServer.Failure(400, "TTL_PERIOD_INVALID");
        }
        me.historyTtl.put(req.peer.user_id, req.period);
        TLRPC.TL_historyTTL result = new TLRPC.TL_historyTTL();
        result.period = req.period;
        return result;
    }

    /** Keeps the rules for the key (at least one is needed) and answers them with their users. */
    private TLObject setPrivacy(ServerState.Account me, TLRPC.TL_account_setPrivacy req) {
        if (req.key == null || req.rules == null || req.rules.isEmpty()) {
            throw new MessengerServer.Failure(400, "PRIVACY_VALUE_INVALID");
        }
        ArrayList<TLRPC.PrivacyRule> kept = new ArrayList<>(req.rules);
        me.privacy.put(req.key.getClass().getSimpleName(), kept);
        TLRPC.PrivacyRulesResponse result = new TLRPC.PrivacyRulesResponse();
        result.rules.addAll(kept);
        for (TLRPC.PrivacyRule rule : kept) {
            for (Long id : rule.users) {
                ServerState.Account account = state.accounts.get(id.intValue());
                if (account != null) {
                    result.users.add(Converters.user(account, me));
                }
            }
        }
        return result;
    }
}
