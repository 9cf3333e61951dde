package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Stand-in for the messenger server. It runs in the app's process, listens at an address (the one
 * the app's datacenter setting names, 127.0.0.1 here) and answers each TL request that
 * ConnectionsManager hands it from the state it keeps in memory: accounts and login codes, the
 * two-step password, users, contacts and friend requests, dialogs and messages, chats, privacy
 * rules and sessions. The start command and the tests start it; they read the login codes it
 * "sends" through {@link #sentCode}.
 */
public class MessengerServer {

    /** A reply: the response, or the error the request ends with. */
    public static class Reply {
        public final TLObject response;
        public final TLRPC.RpcError error;
        public final long serverTime = System.currentTimeMillis();

        Reply(TLObject response, TLRPC.RpcError error) {
            this.response = response;
            this.error = error;
        }
    }

    /** Thrown by a service to end a request with an error. */
    public static class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    /** One service's handler of a request type. */
    interface Handler {
        TLObject handle(Session session, TLObject request);
    }

    private static final Map<String, MessengerServer> listening = new ConcurrentHashMap<>();

    final ServerState state = new ServerState();
    private final Map<Class<?>, Handler> handlers = new HashMap<>();
    private final Map<Long, Function<String, String>> jsonServices = new ConcurrentHashMap<>();

    private MessengerServer() {
        AuthService auth = new AuthService(this);
        auth.register();
        new SessionsService(this, auth).register();
        new ContactsService(this).register();
        ChatsService chats = new ChatsService(this);
        chats.register();
        new MessagesService(this, chats).register();
        new ChatRedPacketService(this, chats).register();
        new DialogsService(this).register();
        new ProfileService(this).register();
        new StatusService(this).register();
        new GroupListsService(this).register();
        new ContactNotesService(this).register();
        new RewardService(this).register();
        mainScreen.register();
        wallet.register();
        discovery.register();
        on(TLRPC2.ConnectionRequest.class, (session, request) -> answerJson(session, (TLRPC2.ConnectionRequest) request));
        captcha.register();
    }

    /** Starts a server listening at the address, or returns the one already there. */
    public static synchronized MessengerServer start(String address) {
        MessengerServer server = listening.get(address);
        if (server == null) {
            ServerState.clockOffset = 0;
            server = new MessengerServer();
            listening.put(address, server);
            System.out.println("messenger server stand-in listening at " + address);
        }
        return server;
    }

    public static synchronized void stop(String address) {
        listening.remove(address);
    }

    /** The server listening at the address, or null when none is. */
    public static MessengerServer at(String address) {
        return address == null ? null : listening.get(address);
    }

    void on(Class<? extends TLObject> type, Handler handler) {
        handlers.put(type, handler);
    }

    /**
     * Adds a service of the JSON entry point: a TLRPC2.ConnectionRequest whose header is the given
     * value has its data handed to the service, and the JSON it returns goes back in a
     * TLRPC.CaptchaAnswer.
     */
    public void registerJsonService(long header, Function<String, String> service) {
        jsonServices.put(header, service);
    }

    private TLObject answerJson(Session session, TLRPC2.ConnectionRequest request) {
        ServerState.Account me = session.requireUser();
        Function<String, String> service = jsonServices.get(request.header);
        UserJsonService userService = userJsonServices.get(request.header);
        if (service == null && userService == null) {
            throw new Failure(400, "HEADER_INVALID");
        }
        TLRPC.CaptchaAnswer answer = new TLRPC.CaptchaAnswer();
        answer.data = userService != null ? userService.answer(me, request.data) : service.apply(request.data);
        return answer;
    }

    /** Answers one request of the client connected with the given auth key. */
    public synchronized Reply handle(long authKeyId, TLObject request) {
        Session session = state.session(authKeyId);
        Handler handler = null;
        for (Class<?> type = request.getClass(); handler == null && type != null; type = type.getSuperclass()) {
            handler = handlers.get(type);
        }
        if (handler == null) {
            return new Reply(null, new TLRPC.RpcError(400, "METHOD_NOT_SUPPORTED"));
        }
        try {
            return new Reply(handler.handle(session, request), null);
        } catch (Failure failure) {
            return new Reply(null, new TLRPC.RpcError(failure.code, failure.getMessage()));
        }
    }

    /** Where each connection takes the updates pushed to it, by its auth key id. */
    private final Map<Long, Consumer<TLObject>> receivers = new ConcurrentHashMap<>();

    /** From now on the connection with this auth key takes the updates pushed to the user it is signed in as. */
    public void listen(long authKeyId, Consumer<TLObject> receiver) {
        receivers.put(authKeyId, receiver);
    }

    /** Pushes to each connection signed in as the user the update made for that user. */
    void push(int userId, Function<ServerState.Account, TLObject> update) {
        ServerState.Account user = state.accounts.get(userId);
        for (Session session : state.sessions.values()) {
            Consumer<TLObject> receiver = receivers.get(session.connection);
            if (user != null && session.userId == userId && receiver != null) {
                receiver.accept(update.apply(user));
            }
        }
    }

    /** A new message goes to its sender's connections and its receivers' (a group's members'), each seeing it as theirs. */
    void pushNewMessage(ServerState.StoredMessage message) {
        ServerState.ChatRecord chat = state.chats.get(message.chat);
        java.util.Set<Integer> receivers = new java.util.LinkedHashSet<>();
        receivers.add(message.from);
        if (chat != null) {
            receivers.addAll(chat.inviterByMember.keySet());
        } else {
            receivers.add(message.to);
        }
        for (int receiver : receivers) {
            push(receiver, viewer -> {
                TLRPC.Updates updates = new TLRPC.Updates();
                TLRPC.TL_updateNewMessage update = new TLRPC.TL_updateNewMessage();
                update.message = Converters.message(message, viewer);
                updates.updates.add(update);
                updates.users.add(Converters.user(state.accounts.get(message.from), viewer));
                if (chat != null) {
                    updates.chats.add(Converters.chat(chat, viewer));
                } else if (state.accounts.containsKey(message.to)) {
                    updates.users.add(Converters.user(state.accounts.get(message.to), viewer));
                }
                updates.date = message.date;
                return updates;
            });
        }
    }

    /** The user signed in on the session whose auth token (the key id in hex) is given, or 0. */
    public synchronized int userOfAuthToken(String token) {
        try {
            Session session = state.sessions.get(Long.parseUnsignedLong(token, 16));
            return session == null ? 0 : session.userId;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Moves the stand-in's clock on by the seconds, as if that time had passed (a new server's clock is the machine's). */
    public synchronized void passTime(int seconds) {
        ServerState.clockOffset += seconds;
    }

    /** The last login code sent to a phone number or email address, or null. */
    public synchronized String sentCode(String phoneOrEmail) {
        ServerState.LoginCode code = state.codes.get(phoneOrEmail);
        return code == null ? null : code.code;
    }

    /** Sets the two-step password of the account with this phone or email, as the settings page would. */
    public synchronized void setPassword(String phoneOrEmail, String password, String hint, String recoveryEmail) {
        ServerState.Account account = state.findAccount(phoneOrEmail);
        if (account == null) {
            throw new IllegalArgumentException("no account " + phoneOrEmail);
        }
        state.setPassword(account, password, hint, recoveryEmail);
    }

    /** A service of the JSON entry point that answers for the signed-in user who sends the request. */
    interface UserJsonService {
        String answer(ServerState.Account user, String data);
    }

    private final Map<Long, UserJsonService> userJsonServices = new ConcurrentHashMap<>();

    /** The wallets, red packets and pay passwords of the users. */
    public final WalletService wallet = new WalletService(this);

    void registerJsonService(long header, UserJsonService service) {
        userJsonServices.put(header, service);
    }

    /** The handler registered for the request type, so a service can add to what another answers. */
    Handler handlerOf(Class<? extends TLObject> type) {
        return handlers.get(type);
    }

    private final CaptchaService captcha = new CaptchaService(this);

    /** The digits an open image captcha shows, as a person reads them off the picture; null when none is open. */
    public synchronized String captchaAnswer(String token) {
        return captcha.challenges.get(token);
    }

    /** The kind of captcha asked for after three wrong codes: 1 slider, 2 image (unless set), 3 web page. */
    public synchronized void setCaptchaType(int type) {
        captcha.type = type;
    }
    /** The discover tab's settings of each user. */
    public final DiscoveryService discovery = new DiscoveryService(this);

    /** The main screen's start-up loads, secret chats and reports. */
    public final MainScreenService mainScreen = new MainScreenService(this);

    /** QR codes and QR logins. */
    public final QrService qr = new QrService(this);

    {
        qr.register();
    }

    /** The bot square's bots by category. */
    public final BotSquareService botSquare = new BotSquareService(this);

    {
        botSquare.register();
    }

    {
        new AccountBindService(this).register();
    }

    /** The sticker store and the sets each user has added. */
    public final StickersService stickers = new StickersService(this);

    {
        stickers.register();
    }

    /** People nearby: the reported locations and the greetings. */
    {
        new NearbyService(this).register();
    }

    /** Media messages and the uploads of their files. */
    public final MediaService media = new MediaService(this);

    {
        media.register();
        new SpeechService(this).register();
    }

    /** Who may see what of each user: the privacy rules by key. */
    {
        new PrivacyService(this).register();
    }

    /** The own profile's full update: names, bio, introduction and details. */
    {
        new ProfileDetailsService(this).register();
    }

    /** Group admins and restricted members. */
    {
        new ChatAdminsService(this).register();
    }

    /** The fraud warning before paying a user who isn't a contact. */
    {
        new FraudAlertService(this).register();
    }

    /** One-to-one calls' signalling: request, accept, discard. */
    private final CallsService calls = new CallsService(this);

    {
        calls.register();
    }

    /** The caller's other device calls the user (both given by phone), as a person there would; the call's id. */
    public synchronized long call(String callerPhone, String userPhone) {
        return calls.call(state.findAccount(callerPhone).id, state.findAccount(userPhone).id);
    }

    /** The other device of the user (given by phone) accepts, or declines, the call waiting for the user. */
    public synchronized void answerCall(String userPhone, boolean accept) {
        calls.answer(state.findAccount(userPhone).id, accept);
    }

    /** The call's state as the server keeps it (waiting, accepted, or discarded with its reason), or null. */
    public synchronized TLRPC.PhoneCall callState(long callId) {
        return calls.state(callId);
    }

    /** Transfers of a coin to a chat user or a scanned collect code's payee. */
    {
        new TransferService(this, wallet).register();
    }

    /** Group management's settings: all-banned, private chats, admins' mention of all, slow mode, default restrictions, invites, reactions, public name. */
    {
        new GroupSettingsService(this);
    }

    /** Group places' limit and members' nicknames in a group. */
    {
        new GroupInfoService(this).register();
    }

    /** One member's record in a group. */
    {
        new ParticipantService(this).register();
    }

    /**
     * Makes the user signed in with the auth token and the other user each other's contacts, as
     * the knock-knock server does when a request to add is allowed; false when either is unknown.
     */
    /** Whether the user owner has other among their contacts, on a server listening here. */
    public static boolean isContact(int owner, int other) {
        for (MessengerServer server : listening.values()) {
            synchronized (server) {
                ServerState.Account account = server.state.accounts.get(owner);
                if (account != null && account.contacts.contains(other)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean makeContacts(String token, int other) {
        for (MessengerServer server : listening.values()) {
            synchronized (server) {
                ServerState.Account me = server.state.accounts.get(server.userOfAuthToken(token));
                ServerState.Account them = server.state.accounts.get(other);
                if (me != null && them != null && me != them) {
                    me.contacts.add(them.id);
                    them.contacts.add(me.id);
                    return true;
                }
            }
        }
        return false;
    }
}
