package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.util.HashMap;
import java.util.Map;

/** QR codes: a signed-in user's answer to a login that another client started with a QR code. */
public class QrService {

    /** One answer to a QR login: who answered, for which client, and whether they agreed. */
    public static class LoginAnswer {
        public final int userId;
        public final String clientId;
        public final boolean agree;

        LoginAnswer(int userId, String clientId, boolean agree) {
            this.userId = userId;
            this.clientId = clientId;
            this.agree = agree;
        }
    }

    private final MessengerServer server;
    /** The answers by login session id. */
    final Map<String, LoginAnswer> loginAnswers = new HashMap<>();

    QrService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.on(TLRPC2.QrLoginRequest.class, (s, r) -> answerLogin(s.requireUser(), (TLRPC2.QrLoginRequest) r));
    }

    private TLObject answerLogin(ServerState.Account me, TLRPC2.QrLoginRequest req) {
        if (req.session_id == null || req.session_id.isEmpty() || req.client_id == null || req.client_id.isEmpty()) {
            throw new MessengerServer.Failure(400, "SESSION_ID_INVALID");
        }
        loginAnswers.put(req.session_id, new LoginAnswer(me.id, req.client_id, req.agree));
        return new TLRPC.TL_auth_loginSuccess();
    }

    /** The answer given to the QR login session, or null. */
    public LoginAnswer loginAnswer(String sessionId) {
        synchronized (server) {
            return loginAnswers.get(sessionId);
        }
    }
}
