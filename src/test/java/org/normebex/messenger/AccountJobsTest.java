/*
 * Robolectric tests of account flows, sent through ServerCall to the MessengerServer that
 * ServerCall.server() returns. Account indexes 0, 1 and 2 act as separate clients. Requests are
 * built by hand, and each test checks either the response or errorText. The helpers chain
 * together: sendCode gets a code hash, the server's sentCode hands the test the matching code,
 * signIn or SignUp returns an authorization, and finishLogin stores its user as the login screen
 * would. Asynchronous calls on MessagesController and SendMessagesHelper are awaited with
 * ServerCall.idleUntil on a one-element array set by their callback.
 */
package org.normebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TlRpcApi;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

/** Sign-up, logout and login, then finding a user, adding them and sending them a message. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The tests read sent codes and auth-token owners from this object directly instead of going
     * through the client.
     */
    private final MessengerServer server = ServerCall.server();

    /**
     * The returned phone_code_hash must accompany the code in a later SignIn or SignUp for the
     * same phone.
     */
    private TLRPC.SentCodeResponse sendCode(int account, String phone) {
        TlRpcApi.SendPhoneCode req = new TlRpcApi.SendPhoneCode();
        req.phone_number = phone;
        return (TLRPC.SentCodeResponse) ServerCall.send(account, req).response;
    }

    /**
     * Returns the whole ServerCall, not its response, so callers can check errorText on a failure
     * or pass a success to finishLogin.
     */
    private ServerCall signIn(int account, String phone, String hash, String code) {
        TLRPC.SignIn req = new TLRPC.SignIn();
        req.phone_number = phone;
        req.phone_code_hash = hash;
        req.phone_code = code;
        return ServerCall.send(account, req);
    }

    /** What the login screen does with an authorization: the account's user, activated and saved. */
    private TLRPC.User finishLogin(int account, ServerCall call) {
        // The response is cast straight to AuthorizationResponse, so the call must have succeeded.
        TLRPC.User user = ((TLRPC.AuthorizationResponse) call.response).user;
        UserConfig config = UserConfig.getInstance(account);
        // Clearing first keeps an earlier login from mixing with the new user; saveConfig(true)
        // then persists it, which is checked below by building a fresh UserConfig.
        config.clearConfig();
        config.setCurrentUser(user);
        config.setClientActivated(true);
        config.saveConfig(true);
        MessagesController.getInstance(account).putUser(user, false);
        return user;
    }

    private TLRPC.User signUp(int account, String phone, String firstName) {
        TLRPC.SentCodeResponse sent = sendCode(account, phone);
        // With the right code, signing in to a number with no account has to fail with
        // PHONE_NUMBER_UNOCCUPIED; SignUp then reuses the same hash and code.
        ServerCall unoccupied = signIn(account, phone, sent.phone_code_hash, server.sentCode(phone));
        assertEquals("PHONE_NUMBER_UNOCCUPIED", unoccupied.errorText());
        TLRPC.SignUp req = new TLRPC.SignUp();
        req.phone_number = phone;
        req.phone_code_hash = sent.phone_code_hash;
        req.phone_code = server.sentCode(phone);
        req.first_name = firstName;
        req.last_name = "";
        return finishLogin(account, ServerCall.send(account, req));
    }

    @Test
    public void signUpLogOutAndLogInAgain() {
        TLRPC.User user = signUp(0, "+15551001", "Ann");
        assertEquals("Ann", user.first_name);
        assertTrue(UserConfig.getInstance(0).isClientActivated());
        // A newly constructed UserConfig for account 0 must name the same user, which shows the
        // login was saved and not only held in the shared instance.
        assertEquals(user.id, new UserConfig(0).getCurrentUser().id);

        String token = UserConfig.getInstance(0).getAuthToken();
        assertEquals(user.id, server.userOfAuthToken(token));
        // After logout the client is no longer activated, the cached user is gone, the server
        // rejects the session and the old token maps to user 0, meaning no user.
        AccountController.getInstance(0).performLogout(true);
        assertFalse(UserConfig.getInstance(0).isClientActivated());
        assertNull(MessagesController.getInstance(0).getUser(user.id));
        assertEquals("AUTH_KEY_UNREGISTERED", ServerCall.send(0, new TLRPC.GetContactsRequest()).errorText());
        assertEquals(0, server.userOfAuthToken(token));

        // The number keeps its account, so a new code reports phone_registered.
        TLRPC.SentCodeResponse sent = sendCode(0, "+15551001");
        assertTrue(sent.phone_registered);
        // A wrong code is refused, and the same hash still works with the right code afterwards.
        assertEquals("PHONE_CODE_INVALID", signIn(0, "+15551001", sent.phone_code_hash, "wrong").errorText());
        TLRPC.User again = finishLogin(0, signIn(0, "+15551001", sent.phone_code_hash, server.sentCode("+15551001")));
        assertEquals(user.id, again.id);
        assertEquals(user.id, UserConfig.getInstance(0).getClientUserId());
    }

    @Test
    public void loginWithTwoStepPasswordHashedAsTheLoginScreenDoes() throws Exception {
        signUp(0, "+15551002", "Bob");
        server.setPassword("+15551002", "secret", "hint", null);
        AccountController.getInstance(0).performLogout(true);

        TLRPC.SentCodeResponse sent = sendCode(0, "+15551002");
        // Once a password is set, a correct code alone ends with SESSION_PASSWORD_NEEDED;
        // GetPassword then gives the hint and the salt to hash with.
        assertEquals("SESSION_PASSWORD_NEEDED", signIn(0, "+15551002", sent.phone_code_hash, server.sentCode("+15551002")).errorText());
        TLRPC.PasswordSettingsBase settings = (TLRPC.PasswordSettingsBase) ServerCall.send(0, new TLRPC.GetPassword()).response;
        assertEquals("hint", settings.hint);

        TLRPC.CheckPassword wrong = new TLRPC.CheckPassword();
        wrong.password_hash = hash(settings.current_salt, "guess");
        assertEquals("PASSWORD_HASH_INVALID", ServerCall.send(0, wrong).errorText());
        TLRPC.CheckPassword right = new TLRPC.CheckPassword();
        right.password_hash = hash(settings.current_salt, "secret");
        // Only the hash of the right password completes the login and returns Bob's authorization.
        assertEquals("Bob", ((TLRPC.AuthorizationResponse) ServerCall.send(0, right).response).user.first_name);
    }

    /**
     * SHA-256 over salt, then the UTF-8 password, then the salt again; for salt S and "secret"
     * this digests S + "secret" + S into 32 bytes, and the order must match the server's.
     */
    private static byte[] hash(byte[] salt, String password) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        digest.update(password.getBytes(StandardCharsets.UTF_8));
        digest.update(salt);
        return digest.digest();
    }

    @Test
    public void tooManyCodesWaitForFlood() {
        // The first five code requests for one number succeed; the sixth is refused with a
        // FLOOD_WAIT_ error, whose suffix varies, so only the prefix is checked.
        for (int i = 0; i < 5; i++) {
            assertNotNull(sendCode(0, "+15551003"));
        }
        TlRpcApi.SendPhoneCode req = new TlRpcApi.SendPhoneCode();
        req.phone_number = "+15551003";
        assertTrue(ServerCall.send(0, req).errorText().startsWith("FLOOD_WAIT_"));
    }

    @Test
    public void findAUserAddThemAndSendThemAMessage() {
        TLRPC.User carol = signUp(1, "+15551004", "Carol");
        TLRPC.User dave = signUp(0, "+15551005", "Dave");

        TLRPC.ContactsSearchRequest search = new TLRPC.ContactsSearchRequest();
        // The lowercase query finds "Carol", so the search matches without regard to case.
        search.q = "carol";
        search.limit = 20;
        TLRPC.SearchResponse found = (TLRPC.SearchResponse) ServerCall.send(0, search).response;
        // Results carry only user ids, so the user objects in found.users must be stored before
        // getUser can return Carol.
        MessagesController.getInstance(0).putUsersAndChats(found.users, found.chats, true, true);
        TLRPC.User foundCarol = MessagesController.getInstance(0).getUser(found.results.get(0).user_id);
        assertEquals(carol.id, foundCarol.id);
        assertFalse(foundCarol.contact);

        TLRPC2.AddContactsRequest add = new TLRPC2.AddContactsRequest();
        TLRPC2.ContactInput input = new TLRPC2.ContactInput();
        input.userId = foundCarol.id;
        input.firstName = foundCarol.first_name;
        // One ContactInput with Carol's id and first name; the returned user is then flagged as a
        // contact and heads the contact list.
        add.contacts.add(input);
        TLRPC.AddContactsResult added = (TLRPC.AddContactsResult) ServerCall.send(0, add).response;
        assertTrue(added.users.get(0).contact);
        TLRPC.ContactsResponse contacts = (TLRPC.ContactsResponse) ServerCall.send(0, new TLRPC.GetContactsRequest()).response;
        assertEquals(carol.id, contacts.contacts.get(0).user_id);

        boolean[] sent = new boolean[1];
        // The callback sets the flag only when error is null; a one-element array lets the lambda
        // write to it.
        SendMessagesHelper.getInstance(0).sendMessage("hello Carol", foundCarol.id, null, null, (response, error) -> sent[0] = error == null);
        ServerCall.idleUntil(() -> sent[0]);
        assertTrue(sent[0]);
        // The sent message is kept locally under the dialog id equal to Carol's user id, as a
        // long.
        assertEquals("hello Carol", MessagesController.getInstance(0).messagesByDialog.get((long) carol.id).get(0).message);

        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        // Carol's account reads her dialog with Dave from the server and sees the message as
        // incoming (out is false).
        history.peer = MessagesController.getInstance(1).getInputPeer(dave.id);
        history.limit = 10;
        TLRPC.MessagesResponse inbox = (TLRPC.MessagesResponse) ServerCall.send(1, history).response;
        assertEquals("hello Carol", inbox.messages.get(0).message);
        assertFalse(inbox.messages.get(0).out);
    }

    @Test
    public void blockedUserCanNoLongerWrite() {
        TLRPC.User erin = signUp(1, "+15551006", "Erin");
        TLRPC.User finn = signUp(0, "+15551007", "Finn");
        // Erin's controller needs Finn's user object before it can block him.
        MessagesController.getInstance(1).putUser(finn, false);
        MessagesController.getInstance(1).blockUser(finn.id);
        ServerCall.idleUntil(() -> MessagesController.getInstance(1).blockedUsers.contains(finn.id));
        assertTrue(MessagesController.getInstance(1).blockedUsers.contains(finn.id));

        MessagesController.getInstance(0).putUser(erin, false);
        String[] error = new String[1];
        // The callback records "none" on success or the error text otherwise, so null means no
        // answer yet.
        SendMessagesHelper.getInstance(0).sendMessage("hi", erin.id, null, null, (response, e) -> error[0] = e == null ? "none" : e.text);
        ServerCall.idleUntil(() -> error[0] != null);
        assertEquals("USER_IS_BLOCKED", error[0]);

        // After unblocking is confirmed, the same kind of send from Finn goes through.
        MessagesController.getInstance(1).unblockUser(finn.id);
        ServerCall.idleUntil(() -> !MessagesController.getInstance(1).blockedUsers.contains(finn.id));
        // Reset so the next wait is for the new send's result, not the old one.
        error[0] = null;
        SendMessagesHelper.getInstance(0).sendMessage("hi again", erin.id, null, null, (response, e) -> error[0] = e == null ? "none" : e.text);
        ServerCall.idleUntil(() -> error[0] != null);
        assertEquals("none", error[0]);
    }

    @Test
    public void friendRequestIsListedReadAndAcceptedIntoMutualContacts() {
        TLRPC.User gina = signUp(1, "+15551008", "Gina");
        signUp(0, "+15551009", "Hugo");
        TLRPC2.ContactApplyRequest apply = new TLRPC2.ContactApplyRequest();
        apply.contactApplyFrom = new TLRPC2.ContactApplyFromPhone();
        apply.contactApplyFrom.inputUser = MessagesController.getInstance(0).getInputUser(gina);
        apply.source = gina.phone;
        // A request from Hugo naming Gina by phone is accepted with no error.
        assertNull(ServerCall.send(0, apply).error);
        // Applying to oneself with ContactApplyFromNone is refused with CONTACT_ID_INVALID; the
        // anonymous subclass sets its fields in an instance initializer.
        assertEquals("CONTACT_ID_INVALID", ServerCall.send(0, new TLRPC2.ContactApplyRequest() {{
            contactApplyFrom = new TLRPC2.ContactApplyFromNone();
            contactApplyFrom.inputUser = MessagesController.getInstance(0).getInputUser(UserConfig.getInstance(0).getCurrentUser());
        }}).errorText());

        TLRPC2.UpdatesCombined list = (TLRPC2.UpdatesCombined) ServerCall.send(1, new TLRPC2.ContactApplyListRequest()).response;
        assertEquals(1, list.state.unread_count);
        TLRPC2.ContactApplication application = ((TLRPC2.UpdateContactApply) list.other_updates.objects.get(0)).contactApply;
        // Gina sees one unread application, listed with source 4 for a request sent through
        // ContactApplyFromPhone.
        assertEquals(4, application.source);
        TLRPC2.MarkAppliesReadRequest read = new TLRPC2.MarkAppliesReadRequest();
        // Marking read up to this apply id brings the unread count to 0.
        read.max_apply_id = application.apply_id;
        ServerCall.send(1, read);
        assertEquals(0, ((TLRPC2.UpdatesCombined) ServerCall.send(1, new TLRPC2.ContactApplyListRequest()).response).state.unread_count);

        TLRPC2.AcceptContactApplyRequest accept = new TLRPC2.AcceptContactApplyRequest();
        accept.apply_id = application.apply_id;
        // Accepting returns Hugo already marked as a mutual contact, and Hugo's own contact list
        // shows Gina as mutual too.
        TLRPC.User hugo = ((TLRPC.AddContactsResult) ServerCall.send(1, accept).response).users.get(0);
        assertTrue(hugo.mutual_contact);
        TLRPC.ContactsResponse hugosContacts = (TLRPC.ContactsResponse) ServerCall.send(0, new TLRPC.GetContactsRequest()).response;
        assertTrue(hugosContacts.contacts.get(0).mutual);
    }

    @Test
    public void groupIsMadeWrittenToAndLeft() {
        TLRPC.User jack = signUp(1, "+15551010", "Jack");
        TLRPC.User ivy = signUp(0, "+15551011", "Ivy");
        MessagesController ivys = MessagesController.getInstance(0);
        ivys.putUser(jack, false);
        ArrayList<TLRPC.InputUser> members = new ArrayList<>();
        members.add(ivys.getInputUser(jack));
        Object[][] result = new Object[1][];
        // The callback's args hold success at index 0 (true) and the new chat id as an Integer at
        // index 1.
        ivys.updateChatMembers(0, members, null, args -> result[0] = args);
        ServerCall.idleUntil(() -> result[0] != null);
        assertEquals(true, result[0][0]);
        int chatId = (Integer) result[0][1];
        // The title is built from the creator's name followed by the member's: "Ivy, Jack".
        assertEquals("Ivy, Jack", ivys.getChat(chatId).title);

        // Loading the full chat is asynchronous; the test waits until getChatFull returns it.
        ivys.loadFullChat(chatId, 0, true);
        ServerCall.idleUntil(() -> ivys.getChatFull(chatId) != null);
        ArrayList<TLRPC.ChatParticipant> participants = ivys.getChatFull(chatId).participants.participants;
        // The creator comes first, followed by Jack, whose inviter is Ivy.
        assertTrue(participants.get(0) instanceof TLRPC.TL_chatParticipantCreator);
        assertEquals(jack.id, participants.get(1).user_id);
        assertEquals(ivy.id, participants.get(1).inviter_id);

        boolean[] sent = new boolean[1];
        // A group is addressed by its negated id, so chat 12 is peer -12, and messages read back
        // carry dialog_id -chatId.
        SendMessagesHelper.getInstance(0).sendMessage("hello group", -chatId, null, null, (response, e) -> sent[0] = e == null);
        ServerCall.idleUntil(() -> sent[0]);
        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = new TLRPC.TL_inputPeerChat();
        history.peer.chat_id = chatId;
        TLRPC.MessagesResponse read = (TLRPC.MessagesResponse) ServerCall.send(1, history).response;
        assertEquals("hello group", read.messages.get(0).message);
        assertEquals(-chatId, read.messages.get(0).dialog_id);
        // ChatHistoryRequest with Jack's input user returns the chats that Ivy shares with him,
        // here the new group.
        TLRPC.ChatHistoryRequest common = new TLRPC.ChatHistoryRequest();
        common.user_id = ivys.getInputUser(jack);
        common.limit = 10;
        assertEquals(chatId, ((TLRPC.ChatsResponse) ServerCall.send(0, common).response).chats.get(0).id);

        TLRPC.TL_messages_deleteChatUser kick = new TLRPC.TL_messages_deleteChatUser();
        kick.chat_id = chatId;
        kick.user_id = ivys.getInputUser(ivy);
        // Jack is not an admin, so he cannot remove Ivy and gets CHAT_ADMIN_REQUIRED.
        assertEquals("CHAT_ADMIN_REQUIRED", ServerCall.send(1, kick).errorText());
        MessagesController.getInstance(1).deleteUserFromChat(chatId, jack, null);
        // Jack knows the group from the message pushed to him; leaving marks it left.
        ServerCall.idleUntil(() -> MessagesController.getInstance(1).getChat(chatId) != null && MessagesController.getInstance(1).getChat(chatId).left);
        assertTrue(MessagesController.getInstance(1).getChat(chatId).left);
        // Once Jack has left, reading the group history is refused with CHAT_WRITE_FORBIDDEN.
        assertEquals("CHAT_WRITE_FORBIDDEN", ServerCall.send(1, history).errorText());
    }

    @Test
    public void otherSessionEndsOnlyAfterVerification() {
        signUp(0, "+15551012", "Kim");
        // Account 1 logs in to Kim's number, giving her a second session.
        TLRPC.SentCodeResponse sent = sendCode(1, "+15551012");
        finishLogin(1, signIn(1, "+15551012", sent.phone_code_hash, server.sentCode("+15551012")));
        TLRPC.AuthorizationsResponse sessions = (TLRPC.AuthorizationsResponse) ServerCall.send(0, new TLRPC.GetAuthorizationsRequest()).response;
        assertEquals(2, sessions.authorizations.size());
        // Picks whichever session is not flagged current for account 0.
        TLRPC.Authorization other = sessions.authorizations.get(0).current ? sessions.authorizations.get(1) : sessions.authorizations.get(0);

        TLRPC2.ResetAuthorizationRequest reset = new TLRPC2.ResetAuthorizationRequest();
        reset.hash = other.hash;
        // Without verification the reset is refused with VERIFY_NEED; a SendCodeRequest then
        // supplies the hash for a code sent to Kim's phone.
        assertEquals("VERIFY_NEED", ServerCall.send(0, reset).errorText());
        TLRPC2.SendCodeResponse code = (TLRPC2.SendCodeResponse) ServerCall.send(0, new TLRPC2.SendCodeRequest()).response;
        // flags is set to 1 together with the verify field carrying the hash and the sent code.
        reset.flags = 1;
        reset.verify = new TLRPC2.PhoneVerificationInput();
        reset.verify.phone_code_hash = code.phone_code_hash;
        reset.verify.phone_code = server.sentCode("+15551012");
        assertNull(ServerCall.send(0, reset).error);
        // Only the reset session ends: account 1 is now unregistered, while account 0 still works.
        assertEquals("AUTH_KEY_UNREGISTERED", ServerCall.send(1, new TLRPC.GetContactsRequest()).errorText());
        assertNull(ServerCall.send(0, new TLRPC.GetContactsRequest()).error);
    }

    @Test
    public void emailSignUpAsksForANameThenSignsIn() {
        TlRpcApi.RequestEmailCode request = new TlRpcApi.RequestEmailCode();
        request.email = "lena@example.org";
        // The email code's hash comes back in the phone_code_hash field.
        TLRPC.SentCodeResponse sent = (TLRPC.SentCodeResponse) ServerCall.send(0, request).response;
        TlRpcApi.SendEmailCodeRequest signUp = new TlRpcApi.SendEmailCodeRequest();
        signUp.email = request.email;
        signUp.email_code_hash = sent.phone_code_hash;
        // Chooses a code that cannot equal the real one: "11111" if the sent code is "00000",
        // otherwise "00000".
        signUp.email_code = "00000".equals(server.sentCode(request.email)) ? "11111" : "00000";
        signUp.first_name = "";
        signUp.last_name = "";
        assertEquals("EMAIL_CODE_INVALID", ServerCall.send(0, signUp).errorText());
        signUp.email_code = server.sentCode(request.email);
        // With the right code but empty names the server answers FIRSTNAME_LASTNAME_EMPTY, so
        // names are checked after the code.
        assertEquals("FIRSTNAME_LASTNAME_EMPTY", ServerCall.send(0, signUp).errorText());
        signUp.first_name = "Lena";
        TLRPC.User lena = finishLogin(0, ServerCall.send(0, signUp));
        assertEquals("lena@example.org", lena.email);

        AccountController.getInstance(0).performLogout(true);
        // After logout, for_sign_in asks for a sign-in code for the existing email account, and
        // EmailSignIn returns the same user id.
        request.for_sign_in = true;
        sent = (TLRPC.SentCodeResponse) ServerCall.send(0, request).response;
        TlRpcApi.EmailSignIn signIn = new TlRpcApi.EmailSignIn();
        signIn.email = request.email;
        signIn.email_code_hash = sent.phone_code_hash;
        signIn.email_code = server.sentCode(request.email);
        assertEquals(lena.id, finishLogin(0, ServerCall.send(0, signIn)).id);
    }
}
