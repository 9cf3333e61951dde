package org.normebex.stubs.server;

import org.normebex.tgnet.PTRPC2;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * QR codes: the link of a user's own QR card ("u.chat-one.example/" and the Base64 of
 * "<user id>-<date>"), and a signed-in user's answer to a login that another client started with a QR code. */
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

    /** Each user's own QR code, once asked for. */
    final Map<Integer, PTRPC2.GroupQrCode> userCodes = new HashMap<>();

    QrService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.on(PTRPC2.QrCodeRequest.class, (s, r) -> qrCode(s.requireUser(), (PTRPC2.QrCodeRequest) r));
        server.on(TLRPC2.QrLoginRequest.class, (s, r) -> answerLogin(s.requireUser(), (TLRPC2.QrLoginRequest) r));
    }

    private TLObject qrCode(ServerState.Account me, PTRPC2.QrCodeRequest req) {
        if (!(req.peer instanceof TLRPC.SelfPeer)) {
            throw new MessengerServer.Failure(400, "QR_CODE_NOT_FIND");
        }
        PTRPC2.GroupQrCode code = userCodes.get(me.id);
        if (code == null) {
            code = new PTRPC2.GroupQrCode();
            code.date = ServerState.now();
            code.link = "u.chat-one.example/" + Base64.getEncoder().encodeToString((me.id + "-" + code.date).getBytes(StandardCharsets.UTF_8));
            userCodes.put(me.id, code);
        }
        return code;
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
