package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.util.ArrayList;
import java.util.Arrays;

/** The signed-in user's other sessions: ending them after a verification, and their lifetime. */
class SessionsService {

    private final MessengerServer server;
    private final ServerState state;
    private final AuthService auth;

    SessionsService(MessengerServer server, AuthService auth) {
        this.server = server;
        this.state = server.state;
        this.auth = auth;
    }

    void register() {
        server.on(TLRPC2.SendCodeRequest.class, (s, r) -> sendCode(s.requireUser()));
        server.on(TLRPC2.SendPhoneCodeRequest.class, (s, r) -> {
            TLRPC2.SendPhoneCodeResponse response = new TLRPC2.SendPhoneCodeResponse();
            response.phone_code_hash = ((TLRPC2.SendCodeResponse) sendCode(s.requireUser())).phone_code_hash;
            return response;
        });
        server.on(TLRPC2.ResetAuthorizationRequest.class, (s, r) -> reset(s, (TLRPC2.ResetAuthorizationRequest) r));
        server.on(TLRPC.SetAuthorizationTtlRequest.class, (s, r) -> setTtl(s.requireUser(), ((TLRPC.SetAuthorizationTtlRequest) r).authorization_ttl_days));
        server.on(TLRPC.DeleteAccountRequest.class, (s, r) -> deleteAccount(s.requireUser()));
    }

    /** A code to the user's own phone (kept as digits, so "+" goes before them), for a verification. */
    private TLObject sendCode(ServerState.Account me) {
        if (me.phone == null) {
            throw new MessengerServer.Failure(400, "PHONE_NUMBER_INVALID");
        }
        TLRPC.SentCodeResponse sent = (TLRPC.SentCodeResponse) auth.sendCode("+" + me.phone, "PHONE");
        TLRPC2.SendCodeResponse response = new TLRPC2.SendCodeResponse();
        response.phone_code_hash = sent.phone_code_hash;
        return response;
    }

    /**
     * Ends the session with the hash (all other sessions for 0). It must be verified: by the
     * two-step password, or by a code sent to the user's phone or email.
     */
    private TLObject reset(Session session, TLRPC2.ResetAuthorizationRequest req) {
        ServerState.Account me = session.requireUser();
        if (req.verify == null) {
            throw new MessengerServer.Failure(400, "VERIFY_NEED");
        }
        if (req.verify instanceof TLRPC2.PasswordVerificationInput) {
            byte[] hash = ((TLRPC2.PasswordVerificationInput) req.verify).password_hash;
            if (me.passwordHash == null || !Arrays.equals(me.passwordHash, hash)) {
                throw new MessengerServer.Failure(400, "PASSWORD_HASH_INVALID");
            }
        } else if (req.verify instanceof TLRPC2.EmailVerificationInput) {
            TLRPC2.EmailVerificationInput email = (TLRPC2.EmailVerificationInput) req.verify;
            auth.checkCode(me.email, email.emailCodeHahs, email.emailCode, "EMAIL");
        } else {
            auth.checkCode("+" + me.phone, req.verify.phone_code_hash, req.verify.phone_code, "PHONE");
        }
        ArrayList<ServerState.SessionRecord> records = state.authorizations.get(me.id);
        boolean found = false;
        if (records != null) {
            for (ServerState.SessionRecord record : new ArrayList<>(records)) {
                boolean match = req.hash == 0 ? record.hash != session.authorizationHash : record.hash == req.hash;
                if (match) {
                    records.remove(record);
                    state.sessions.values().removeIf(s -> s.authorizationHash == record.hash && s != session);
                    found = true;
                }
            }
        }
        if (!found) {
            throw new MessengerServer.Failure(400, "HASH_INVALID");
        }
        return new TLRPC.TL_auth_loginSuccess();
    }

    private TLObject setTtl(ServerState.Account me, int days) {
        if (days < 1 || days > 366) {
            throw new MessengerServer.Failure(400, "TTL_DAYS_INVALID");
        }
        me.authorizationTtlDays = days;
        return new TLRPC.TL_auth_loginSuccess();
    }

    /**
     * Deletes the signed-in user's account: it is gone from the accounts (its phone and email sign
     * up anew), from the other users' contact, star and block lists, and all its sessions end.
     */
    private TLObject deleteAccount(ServerState.Account me) {
        state.accounts.remove(me.id);
        state.authorizations.remove(me.id);
        for (ServerState.Account other : state.accounts.values()) {
            other.contacts.remove(me.id);
            other.starred.remove(me.id);
            other.blocked.remove(me.id);
        }
        for (Session session : state.sessions.values()) {
            if (session.userId == me.id) {
                session.userId = 0;
            }
        }
        return new TLRPC.TL_auth_loginSuccess();
    }
}
