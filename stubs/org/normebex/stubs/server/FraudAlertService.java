package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in part: the fraud warning shown before paying a peer. Paying a user who is not among the
 * payer's contacts is warned of until the payer closes the warning; paying a contact, a chat or
 * oneself is not.
 */
class FraudAlertService {

    private final MessengerServer server;
    /** The warnings each account closed (by the warned user's id). */
    private final Map<Integer, Set<Integer>> closed = new HashMap<>();

    FraudAlertService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.on(TLRPC2.GetFraudAlertRequest.class, (s, r) -> alert(s.requireUser(), (TLRPC2.GetFraudAlertRequest) r));
        server.on(TLRPC2.CloseFraudAlertRequest.class, (s, r) -> close(s.requireUser(), (TLRPC2.CloseFraudAlertRequest) r));
    }

    private synchronized TLObject alert(ServerState.Account me, TLRPC2.GetFraudAlertRequest req) {
        if (!(req.peer instanceof TLRPC.InputUser)) {
            return new TLRPC2.ChatAlert();
        }
        ServerState.Account peer = server.state.accounts.get(((TLRPC.InputUser) req.peer).user_id);
        if (peer == null) {
            throw new MessengerServer.Failure(400, "USER_ID_INVALID");
        }
        if (peer.id == me.id || me.contacts.contains(peer.id)) {
            return new TLRPC2.ChatAlert();
        }
        return warning(me, peer.id);
    }

    private synchronized TLObject close(ServerState.Account me, TLRPC2.CloseFraudAlertRequest req) {
        closed.computeIfAbsent(me.id, k -> new HashSet<>()).add(req.id);
        return warning(me, req.id);
    }

    private TLRPC2.FraudAlert warning(ServerState.Account me, int userId) {
        TLRPC2.FraudAlert alert = new TLRPC2.FraudAlert();
        alert.id = userId;
        alert.peer = new TLRPC.Peer();
        alert.peer.user_id = userId;
        alert.message = "This user is not in your contacts. Beware of fraud before you pay.";
        alert.closed = closed.getOrDefault(me.id, new HashSet<>()).contains(userId);
        return alert;
    }
}
