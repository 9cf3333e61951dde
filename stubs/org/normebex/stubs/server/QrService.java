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
 * "<user id>-<date>"), a group's join link (its public name's link, else a random one that an
 * admin's reset replaces), what a join link shows and joining through it, and a signed-in user's answer to a login that another client started with a QR code. */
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
        server.on(PTRPC2.ChangeReq.class, (s, r) -> changeQrCode(s.requireUser(), (PTRPC2.ChangeReq) r));
        server.on(TLRPC2.QrLoginRequest.class, (s, r) -> answerLogin(s.requireUser(), (TLRPC2.QrLoginRequest) r));
        server.on(TLRPC2.ImportLoginTokenRequest.class, (s, r) -> importLoginToken(s.requireUser(), ((TLRPC2.ImportLoginTokenRequest) r).token));
        server.on(TLRPC2.ExportLoginTokenRequest.class, (s, r) -> exportLoginToken(s.requireUser(), ((TLRPC2.ExportLoginTokenRequest) r).token));
        server.on(TLRPC.TL_messages_checkChatInvite.class, (s, r) -> invite(s.requireUser(), linkedChat(((TLRPC.TL_messages_checkChatInvite) r).hash)));
        server.on(TLRPC.TLUpdateChatNickname.class, (s, r) -> join(s.requireUser(), linkedChat(((TLRPC.TLUpdateChatNickname) r).hash)));
    }

    /** The group a join link's hash leads to now. */
    private ServerState.ChatRecord linkedChat(String hash) {
        Integer id = resolveGroupLink("https://m.app.example/joinchat/" + hash);
        if (id == null) {
            throw new MessengerServer.Failure(400, "INVITE_HASH_INVALID");
        }
        return server.state.chats.get(id);
    }

    /** What the link shows before joining: the group, its about text and its members. */
    private TLObject invite(ServerState.Account me, ServerState.ChatRecord chat) {
        TLRPC.ChatInvite invite = new TLRPC.ChatInvite();
        invite.chat = Converters.chat(chat, me);
        invite.about = chat.about;
        for (int id : chat.inviterByMember.keySet()) {
            invite.participants.add(Converters.user(server.state.accounts.get(id), me));
        }
        return invite;
    }

    /** Makes the user a member of the link's group; the reply holds the group and the user. */
    private TLObject join(ServerState.Account me, ServerState.ChatRecord chat) {
        if (!chat.inviterByMember.containsKey(me.id)) {
            chat.inviterByMember.put(me.id, chat.creator);
            chat.joinDate.put(me.id, ServerState.now());
        }
        TLRPC.TlResult result = new TLRPC.TlResult();
        result.chats.add(Converters.chat(chat, me));
        result.users.add(Converters.user(me, me));
        result.date = ServerState.now();
        return result;
    }

    private TLObject qrCode(ServerState.Account me, PTRPC2.QrCodeRequest req) {
        if (!(req.peer instanceof TLRPC.SelfPeer)) {
            return groupCode(me, req.peer, false);
        }
        PTRPC2.GroupQrCode code = userCodes.get(me.id);
        if (code == null) {
            code = newUserCode(me, ServerState.now(), 0);
        }
        return code;
    }

    /** A new link for the user, dated so; it replaces the one before. */
    private PTRPC2.GroupQrCode newUserCode(ServerState.Account me, int date, int styleId) {
        PTRPC2.GroupQrCode code = new PTRPC2.GroupQrCode();
        code.date = date;
        code.styleId = styleId;
        code.link = "u.chat-one.example/" + Base64.getEncoder().encodeToString((me.id + "-" + code.date).getBytes(StandardCharsets.UTF_8));
        userCodes.put(me.id, code);
        return code;
    }

    /**
     * Restyles the user's code, or with isReset gives it a new link (a later date than the old
     * one, so the link differs even within the same second).
     */
    private TLObject changeQrCode(ServerState.Account me, PTRPC2.ChangeReq req) {
        if (!(req.peer instanceof TLRPC.SelfPeer)) {
            PTRPC2.GroupQrCode code = groupCode(me, req.peer, req.isReset);
            code.styleId = req.style_id;
            return code;
        }
        PTRPC2.GroupQrCode code = (PTRPC2.GroupQrCode) qrCode(me, new PTRPC2.QrCodeRequest() {{ peer = req.peer; }});
        if (req.isReset) {
            return newUserCode(me, Math.max(ServerState.now(), code.date + 1), req.style_id);
        }
        code.styleId = req.style_id;
        return code;
    }

    /** Each group's join link (private groups), by chat id. */
    final Map<Integer, PTRPC2.GroupQrCode> groupCodes = new HashMap<>();

    /**
     * The code of the group the peer names (a channel's or a chat's id), for a member; a public
     * group's is its name's link. With reset, an admin's, the private link is replaced by a new one.
     */
    private PTRPC2.GroupQrCode groupCode(ServerState.Account me, TLRPC.InputChannel peer, boolean reset) {
        ServerState.ChatRecord chat = peer == null ? null : server.state.chats.get(peer.channel_id != 0 ? peer.channel_id : peer.chat_id);
        if (chat == null || !chat.inviterByMember.containsKey(me.id)) {
            throw new MessengerServer.Failure(400, "QR_CODE_NOT_FIND");
        }
        if (reset && me.id != chat.creator && !chat.admins.containsKey(me.id)) {
            throw new MessengerServer.Failure(403, "ADMIN_NO_RIGHTS");
        }
        PTRPC2.GroupQrCode code = groupCodes.get(chat.id);
        if (code == null || reset) {
            byte[] token = new byte[12];
            new java.security.SecureRandom().nextBytes(token);
            code = new PTRPC2.GroupQrCode();
            code.date = ServerState.now();
            code.link = "https://m.app.example/joinchat/" + Base64.getUrlEncoder().withoutPadding().encodeToString(token);
            groupCodes.put(chat.id, code);
        }
        if (chat.username != null) {
            PTRPC2.GroupQrCode named = new PTRPC2.GroupQrCode();
            named.link = "https://m.app.example/" + chat.username;
            named.isUserName = true;
            named.styleId = code.styleId;
            return named;
        }
        return code;
    }

    /** The id of the group that the join link leads to now, or null when it leads nowhere. */
    public Integer resolveGroupLink(String link) {
        synchronized (server) {
            for (Map.Entry<Integer, PTRPC2.GroupQrCode> entry : groupCodes.entrySet()) {
                if (entry.getValue().link.equals(link)) {
                    return entry.getKey();
                }
            }
            for (ServerState.ChatRecord chat : server.state.chats.values()) {
                if (chat.username != null && link.equals("https://m.app.example/" + chat.username)) {
                    return chat.id;
                }
            }
            return null;
        }
    }

    /** The user's current QR link, or null before one was asked for. */
    public String userQrLink(int userId) {
        synchronized (server) {
            PTRPC2.GroupQrCode code = userCodes.get(userId);
            return code == null ? null : code.link;
        }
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

    /** A desktop login waiting for a phone to confirm it: until when it waits, and who confirmed it. */
    static class LoginToken {
        final int expires;
        Integer confirmedBy;

        LoginToken(int expires) {
            this.expires = expires;
        }
    }

    /** How long a desktop login token waits for its answer, in seconds. */
    static final int LOGIN_TOKEN_SECONDS = 60;

    /** The desktop logins by their token, in URL-safe Base64. */
    final Map<String, LoginToken> loginTokens = new HashMap<>();

    /**
     * Starts a desktop login as a desktop client would: the URL-safe Base64 of a new token, which
     * the client shows as a "pt://login?token=" QR code.
     */
    public String startDesktopLogin() {
        synchronized (server) {
            byte[] bytes = new byte[16];
            new java.security.SecureRandom().nextBytes(bytes);
            String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            loginTokens.put(token, new LoginToken(ServerState.now() + LOGIN_TOKEN_SECONDS));
            return token;
        }
    }

    /** Who confirmed the desktop login of the token, or null. */
    public Integer desktopLoginConfirmedBy(String token) {
        synchronized (server) {
            LoginToken login = loginTokens.get(token);
            return login == null ? null : login.confirmedBy;
        }
    }

    /** The token's login if it still waits: known, not answered and not out of time. */
    private LoginToken waitingLogin(byte[] token) {
        LoginToken login = token == null ? null : loginTokens.get(Base64.getUrlEncoder().withoutPadding().encodeToString(token));
        if (login == null || login.confirmedBy != null || ServerState.now() > login.expires) {
            throw new MessengerServer.Failure(400, "AUTH_TOKEN_EXPIRED");
        }
        return login;
    }

    private TLObject importLoginToken(ServerState.Account me, byte[] token) {
        waitingLogin(token);
        return new TLRPC.TL_auth_loginSuccess();
    }

    private TLObject exportLoginToken(ServerState.Account me, byte[] token) {
        waitingLogin(token).confirmedBy = me.id;
        return new TLRPC2.LoginTokenPending();
    }
}
