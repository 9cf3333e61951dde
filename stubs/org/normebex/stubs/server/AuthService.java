package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TlRpcApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** Sign-up and login by phone or email with a sent code, the two-step password, logout and sessions. */
class AuthService {

    private final MessengerServer server;
    private final ServerState state;

    AuthService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TlRpcApi.SendPhoneCode.class, (s, r) -> sendCode(((TlRpcApi.SendPhoneCode) r).phone_number, "PHONE"));
        server.on(TlRpcApi.RequestEmailCode.class, (s, r) -> sendCode(((TlRpcApi.RequestEmailCode) r).email, "EMAIL"));
        server.on(TLRPC.SignIn.class, (s, r) -> signIn(s, (TLRPC.SignIn) r));
        server.on(TLRPC.SignUp.class, (s, r) -> signUp(s, (TLRPC.SignUp) r));
        server.on(TlRpcApi.EmailSignIn.class, (s, r) -> emailSignIn(s, (TlRpcApi.EmailSignIn) r));
        server.on(TlRpcApi.SendEmailCodeRequest.class, (s, r) -> emailSignUp(s, (TlRpcApi.SendEmailCodeRequest) r));
        server.on(TLRPC.GetPassword.class, (s, r) -> getPassword(s));
        server.on(TLRPC.CheckPassword.class, (s, r) -> checkPassword(s, (TLRPC.CheckPassword) r));
        server.on(TLRPC.RequestPasswordRecovery.class, (s, r) -> requestRecovery(s));
        server.on(TLRPC.RecoverPassword.class, (s, r) -> recover(s, (TLRPC.RecoverPassword) r));
        server.on(TLRPC.TL_auth_logOut.class, (s, r) -> logOut(s));
        server.on(TLRPC.TL_account_getAuthorizations.class, (s, r) -> authorizations(s));
    }

    /** Makes, keeps and "sends" (prints) a five-digit code; more than five an hour gets FLOOD_WAIT. */
    TLObject sendCode(String target, String kind) {
        if (target == null || target.trim().isEmpty()) {
            throw new MessengerServer.Failure(400, kind + "_INVALID");
        }
        int now = ServerState.now();
        ServerState.LoginCode code = state.codes.get(target);
        if (code == null) {
            code = new ServerState.LoginCode();
            code.target = target;
            state.codes.put(target, code);
        }
        code.sendTimes.removeIf(t -> t <= now - 3600);
        if (code.sendTimes.size() >= ServerState.CODES_PER_HOUR) {
            throw new MessengerServer.Failure(420, "FLOOD_WAIT_" + (code.sendTimes.get(0) + 3600 - now));
        }
        code.sendTimes.add(now);
        code.code = String.format(Locale.US, "%05d", state.random.nextInt(100000));
        code.hash = Long.toHexString(state.random.nextLong());
        code.sentAt = now;
        // The code is only printed to this process's standard output, and nothing is delivered to
        // the phone number or email address; a real messenger server sends the code to that phone
        // or address instead.
        System.out.println("messenger server stand-in: login code for " + target + " is " + code.code);
        TLRPC.TL_auth_sentCode sent = new TLRPC.TL_auth_sentCode();
        sent.phone_code_hash = code.hash;
        sent.phone_registered = state.findAccount(target) != null;
        sent.type = new TLRPC.SentCodeType();
        sent.type.length = code.code.length();
        sent.timeout = 60;
        return sent;
    }

    /** Checks a code; a used code is gone, so the same code can't sign in twice. */
    void checkCode(String target, String hash, String given, String kind) {
        ServerState.LoginCode code = target == null ? null : state.codes.get(target);
        if (code == null || code.code == null || !code.hash.equals(hash)) {
            throw new MessengerServer.Failure(400, kind + "_CODE_INVALID");
        }
        if (code.sentAt + ServerState.CODE_LIFETIME_SECONDS < ServerState.now()) {
            throw new MessengerServer.Failure(400, kind + "_CODE_EXPIRED");
        }
        if (!code.code.equals(given)) {
            throw new MessengerServer.Failure(400, kind + "_CODE_INVALID");
        }
    }

    private void useCode(String target) {
        state.codes.get(target).code = null;
    }

    private TLObject signIn(Session session, TLRPC.SignIn req) {
        checkCode(req.phone_number, req.phone_code_hash, req.phone_code, "PHONE");
        ServerState.Account account = state.findAccount(req.phone_number);
        if (account == null) {
            throw new MessengerServer.Failure(400, "PHONE_NUMBER_UNOCCUPIED");
        }
        useCode(req.phone_number);
        return authorizeOrAskPassword(session, account);
    }

    private TLObject signUp(Session session, TLRPC.SignUp req) {
        checkCode(req.phone_number, req.phone_code_hash, req.phone_code, "PHONE");
        if (state.findAccount(req.phone_number) != null) {
            throw new MessengerServer.Failure(400, "PHONE_NUMBER_OCCUPIED");
        }
        if (isEmpty(req.first_name) && isEmpty(req.last_name)) {
            throw new MessengerServer.Failure(400, "FIRSTNAME_LASTNAME_EMPTY");
        }
        useCode(req.phone_number);
        ServerState.Account account = state.createAccount(req.first_name, req.last_name);
        account.phone = ServerState.phoneDigits(req.phone_number);
        return authorize(session, account);
    }

    private TLObject emailSignIn(Session session, TlRpcApi.EmailSignIn req) {
        checkCode(req.email, req.email_code_hash, req.email_code, "EMAIL");
        ServerState.Account account = state.findAccount(req.email);
        if (account == null) {
            throw new MessengerServer.Failure(400, "EMAIL_UNOCCUPIED");
        }
        useCode(req.email);
        return authorizeOrAskPassword(session, account);
    }

    /** An emailed code with a name signs up; a known address signs in; no name asks for one. */
    private TLObject emailSignUp(Session session, TlRpcApi.SendEmailCodeRequest req) {
        checkCode(req.email, req.email_code_hash, req.email_code, "EMAIL");
        ServerState.Account account = state.findAccount(req.email);
        if (account != null) {
            useCode(req.email);
            return authorizeOrAskPassword(session, account);
        }
        if (isEmpty(req.first_name) && isEmpty(req.last_name)) {
            throw new MessengerServer.Failure(400, "FIRSTNAME_LASTNAME_EMPTY");
        }
        useCode(req.email);
        account = state.createAccount(req.first_name, req.last_name);
        account.email = req.email;
        return authorize(session, account);
    }

    private TLObject authorizeOrAskPassword(Session session, ServerState.Account account) {
        if (account.passwordHash != null) {
            session.passwordPendingUserId = account.id;
            throw new MessengerServer.Failure(401, "SESSION_PASSWORD_NEEDED");
        }
        return authorize(session, account);
    }

    private TLObject authorize(Session session, ServerState.Account account) {
        session.userId = account.id;
        session.passwordPendingUserId = 0;
        session.recoveryCode = null;
        ServerState.SessionRecord record = new ServerState.SessionRecord();
        record.hash = state.random.nextLong();
        record.created = record.active = ServerState.now();
        state.authorizations.computeIfAbsent(account.id, k -> new ArrayList<>()).add(record);
        session.authorizationHash = record.hash;
        account.lastSeen = ServerState.now();
        TLRPC.TL_auth_authorization authorization = new TLRPC.TL_auth_authorization();
        authorization.user = Converters.user(account, account);
        return authorization;
    }

    /** The password's salt and hint, for the user who owes it or the signed-in one. */
    private ServerState.Account passwordAccount(Session session) {
        int id = session.passwordPendingUserId != 0 ? session.passwordPendingUserId : session.userId;
        ServerState.Account account = state.accounts.get(id);
        if (account == null) {
            throw new MessengerServer.Failure(401, "AUTH_KEY_UNREGISTERED");
        }
        return account;
    }

    private TLObject getPassword(Session session) {
        ServerState.Account account = passwordAccount(session);
        // With a recovery email the settings are the full ones (a Password), else those without an email.
        TLRPC.PasswordSettingsBase settings = recoveryAddress(account) != null
                ? new TLRPC.PasswordSettingsWithEmail() : new TLRPC.PasswordSettingsWithoutEmail();
        settings.current_salt = account.passwordSalt;
        settings.hint = account.passwordHint;
        settings.has_recovery = recoveryAddress(account) != null;
        // A fresh salt for a new password, and no email waiting for its confirmation.
        settings.new_salt = new byte[8];
        new java.security.SecureRandom().nextBytes(settings.new_salt);
        settings.email_unconfirmed_pattern = "";
        return settings;
    }

    private TLObject checkPassword(Session session, TLRPC.CheckPassword req) {
        ServerState.Account account = passwordAccount(session);
        if (account.passwordHash == null || !Arrays.equals(account.passwordHash, req.password_hash)) {
            throw new MessengerServer.Failure(400, "PASSWORD_HASH_INVALID");
        }
        if (session.passwordPendingUserId == 0) {
            // A signed-in user's check (the two-step settings screen): no new sign-in.
            TLRPC.TL_auth_authorization authorization = new TLRPC.TL_auth_authorization();
            authorization.user = Converters.user(account, account);
            return authorization;
        }
        return authorize(session, account);
    }

    /** Where a recovery code goes: the recovery email set with the password, else the bound email. */
    private static String recoveryAddress(ServerState.Account account) {
        return account.recoveryEmail != null ? account.recoveryEmail : account.email;
    }

    private TLObject requestRecovery(Session session) {
        ServerState.Account account = passwordAccount(session);
        String email = recoveryAddress(account);
        if (email == null) {
            throw new MessengerServer.Failure(400, "PASSWORD_RECOVERY_NA");
        }
        session.recoveryCode = String.format(Locale.US, "%06d", state.random.nextInt(1000000));
        ServerState.LoginCode code = new ServerState.LoginCode();
        code.target = email;
        code.code = session.recoveryCode;
        code.sentAt = ServerState.now();
        state.codes.put(email, code);
        // As with login codes, the recovery code is only printed here, whereas a real messenger
        // server would email it to the recovery address.
        System.out.println("messenger server stand-in: recovery code for " + email + " is " + code.code);
        TLRPC.PasswordRecovery recovery = new TLRPC.PasswordRecovery();
        int at = email.indexOf('@');
        recovery.email_pattern = (at > 1 ? email.charAt(0) + "***" + email.substring(at) : email);
        return recovery;
    }

    /** A right recovery code drops the password and signs in. */
    private TLObject recover(Session session, TLRPC.RecoverPassword req) {
        ServerState.Account account = passwordAccount(session);
        if (session.recoveryCode == null || !session.recoveryCode.equals(req.code)) {
            throw new MessengerServer.Failure(400, "CODE_INVALID");
        }
        account.passwordHash = null;
        account.passwordSalt = null;
        return authorize(session, account);
    }

    private TLObject logOut(Session session) {
        ServerState.Account account = session.requireUser();
        ArrayList<ServerState.SessionRecord> records = state.authorizations.get(account.id);
        if (records != null) {
            records.removeIf(r -> r.hash == session.authorizationHash);
        }
        session.userId = 0;
        return new TLRPC.TL_auth_loginSuccess();
    }

    private TLObject authorizations(Session session) {
        ServerState.Account account = session.requireUser();
        TLRPC.TL_account_authorizations result = new TLRPC.TL_account_authorizations();
        result.authorization_ttl_days = account.authorizationTtlDays;
        for (ServerState.SessionRecord record : state.authorizations.getOrDefault(account.id, new ArrayList<>())) {
            TLRPC.Authorization authorization = new TLRPC.Authorization();
            authorization.hash = record.hash;
            authorization.current = record.hash == session.authorizationHash;
            authorization.flags = authorization.current ? 1 : 0;
            authorization.date_created = record.created;
            authorization.date_active = record.active;
            authorization.device_model = record.device;
            result.authorizations.add(authorization);
        }
        return result;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
