package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.util.Arrays;

/**
 * Part of the messenger server stand-in: what an account is bound to, binding a phone number or
 * email with a sent code, and setting, changing and resetting the login password (the password
 * that sign-in then asks for).
 */
class AccountBindService {

    private final MessengerServer server;
    private final ServerState state;
    private final AuthService auth;

    AccountBindService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
        this.auth = new AuthService(server);
    }

    void register() {
        server.on(TLRPC2.GetBindInfoRequest.class, (s, r) -> bindInfo(s.requireUser()));
        server.on(TLRPC2.BindAccountRequest.class, (s, r) -> bind(s, (TLRPC2.BindAccountRequest) r));
        server.on(TLRPC2.CheckResetCodeRequest.class, (s, r) -> checkResetCode((TLRPC2.CheckResetCodeRequest) r));
        server.on(TLRPC2.ChangeLoginPasswordRequest.class, (s, r) -> changePassword(s, (TLRPC2.ChangeLoginPasswordRequest) r));
        server.on(TLRPC2.ResetLoginPasswordRequest.class, (s, r) -> resetPassword((TLRPC2.ResetLoginPasswordRequest) r));
    }

    private TLObject bindInfo(ServerState.Account account) {
        TLRPC2.PasswordSettings settings = new TLRPC2.PasswordSettings();
        settings.email = account.email;
        settings.hasLoginPassword = account.passwordHash != null;
        return settings;
    }

    private static String kind(String target) {
        return target != null && target.contains("@") ? "EMAIL" : "PHONE";
    }

    /**
     * A phone or email held by another account can't be bound; the code is used up. A bound phone
     * answers the user (who now carries it), a bound email a login success.
     */
    private TLObject bind(Session session, TLRPC2.BindAccountRequest req) {
        ServerState.Account account = session.requireUser();
        String kind = req.email ? "EMAIL" : "PHONE";
        auth.checkCode(req.account, req.code_hash, req.code, kind);
        ServerState.Account holder = state.findAccount(req.account);
        if (holder != null && holder != account) {
            throw new MessengerServer.Failure(400, req.email ? "EMAIL_OCCUPIED" : "PHONE_NUMBER_OCCUPIED");
        }
        state.codes.get(req.account).code = null;
        if (req.email) {
            account.email = req.account;
            return new TLRPC.TL_auth_loginSuccess();
        }
        account.phone = ServerState.phoneDigits(req.account);
        return Converters.user(account, account);
    }

    private ServerState.Account registered(String target) {
        ServerState.Account account = target == null ? null : state.findAccount(target);
        if (account == null) {
            throw new MessengerServer.Failure(400, "EMAIL".equals(kind(target)) ? "EMAIL_UNOCCUPIED" : "PHONE_NUMBER_UNOCCUPIED");
        }
        return account;
    }

    private TLObject checkResetCode(TLRPC2.CheckResetCodeRequest req) {
        registered(req.account);
        auth.checkCode(req.account, req.code_hash, req.code, kind(req.account));
        return new TLRPC.TL_auth_loginSuccess();
    }

    /** With a password set, the old one's hash must match; the new one may not be empty. */
    private TLObject changePassword(Session session, TLRPC2.ChangeLoginPasswordRequest req) {
        ServerState.Account account = session.requireUser();
        if (account.passwordHash != null && !Arrays.equals(account.passwordHash, req.old_password_hash)) {
            throw new MessengerServer.Failure(400, "PASSWORD_HASH_INVALID");
        }
        setPassword(account, req.new_salt, req.new_password_hash);
        return new TLRPC.TL_auth_loginSuccess();
    }

    private TLObject resetPassword(TLRPC2.ResetLoginPasswordRequest req) {
        ServerState.Account account = registered(req.account);
        auth.checkCode(req.account, req.code_hash, req.code, kind(req.account));
        state.codes.get(req.account).code = null;
        setPassword(account, req.new_salt, req.new_password_hash);
        return new TLRPC.TL_auth_loginSuccess();
    }

    private static void setPassword(ServerState.Account account, byte[] salt, byte[] hash) {
        if (salt == null || hash == null || hash.length == 0) {
            throw new MessengerServer.Failure(400, "NEW_PASSWORD_BAD");
        }
        account.passwordSalt = salt;
        account.passwordHash = hash;
    }
}
