/*
 * Drives LaunchActivity with the app's links as ACTION_VIEW intents and checks which fragment ends
 * up last on its stack. Each test first creates users, usernames or groups on the server through
 * ServerCall on numbered accounts. It then either builds the activity with the link as its
 * starting intent or delivers the link later through newIntent. ServerCall.idleUntil waits between
 * steps, because the screens open asynchronously. The @After method clears per-account controllers
 * and config for accounts 0 to 2 and stops the server, so no test sees another test's users or
 * selected account.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.PTRPC2;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.chat.ChannelProfileActivity;
import org.normebex.ui.ptactivities.InnerBrowseActivity;
import org.normebex.ui.pwdRp.PwdRpActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The app's links, opened as intents the way the system hands them to LaunchActivity, or from its own browser. */
@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest {

    @After
    public void forgetState() {
        // Accounts 0, 1 and 2 are the most any test here uses (the join test signs up all three);
        // each is cleared, or the next test would start with this test's users and cached chats.
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
            ContactsController.getInstance(account).cleanup();
            UserConfig.getInstance(account).clearConfig();
        }
        // Resets the selected account to 0, so the next test's activity starts from account 0.
        UserConfig.selectedAccount = 0;
        // The server is stopped by the address read from the app's resources, which discards every
        // user signed up in this test.
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Builds the intent the system delivers when a link is opened: ACTION_VIEW with the link
     * parsed as its data Uri.
     */
    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void aResolveLinkShowsTheUserAsAnIntentAndFromTheBrowser() {
        // Bobby is signed up on account 1 and given a username so the resolve link can find him by
        // name; account 0 gets its own user so the activity has a signed-in account to open the
        // link from.
        TLRPC.User bobby = ServerCall.signUp(1, "+15553501", "Bobby");
        TLRPC.TL_account_updateUsername name = new TLRPC.TL_account_updateUsername();
        name.username = "bobby";
        ServerCall.send(1, name);
        ServerCall.signUp(0, "+15553502", "Ann");

        // The link is the activity's starting intent, and setup() takes it through create, start
        // and resume; the chat for the resolved user appears later, hence the wait.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, view("tt://resolve?domain=bobby")).setup().get();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChatActivity);
        // The chat is checked twice: by its user_id argument and by Bobby's name among the texts
        // in its view.
        assertEquals(bobby.id, activity.getLastFragment().getArguments().getInt("user_id"));
        assertTrue(ServerCall.texts(activity.getLastFragment().getFragmentView()).contains("Bobby"));

        // A page in the app's browser leads to the same link.
        activity.getLastFragment().finishFragment(false);
        // The browser is pushed with a local page; only its WebViewClient is used, since the link
        // is handed straight to shouldOverrideUrlLoading.
        Bundle page = new Bundle();
        page.putString("url", "http://127.0.0.1:18080/agreement");
        InnerBrowseActivity browser = new InnerBrowseActivity(page);
        assertTrue(activity.presentFragment(browser));
        WebView web = ServerCall.find(browser.getFragmentView(), WebView.class);
        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tt://resolve?domain=bobby"));
        // Advances the main looper's clock by 300 ms, so work that handling the link posts with a
        // delay can run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChatActivity);
        assertEquals(bobby.id, activity.getLastFragment().getArguments().getInt("user_id"));
    }

    @Test
    public void aPasswordRedPacketLinkShowsItsScreen() {
        ServerCall.signUp(0, "+15553511", "Ann");
        // Here the activity starts with no intent and receives the link afterwards through
        // newIntent; the screen is checked at once, with no wait.
        ActivityController<LaunchActivity> started = Robolectric.buildActivity(LaunchActivity.class).setup();
        started.newIntent(view("tt://view/passwordRedPacket"));
        assertTrue(started.get().getLastFragment() instanceof PwdRpActivity);
    }

    @Test
    public void aGroupsJoinLinkMakesTheUserAMember() {
        // Kai (account 2) is added when the group is created, Lena (account 1) creates it and Milo
        // (account 0) joins through the link, giving three members at the end.
        TLRPC.User kai = ServerCall.signUp(2, "+15553521", "Kai");
        ServerCall.signUp(1, "+15553522", "Lena");
        ServerCall.signUp(0, "+15553523", "Milo");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Night owls";
        create.users.add(new TLRPC.InputUser());
        create.users.get(0).user_id = kai.id;
        TLRPC.Chat chat = ((TLRPC.Updates) ServerCall.send(1, create).response).chats.get(0);
        // The QR code request for the group returns its join link; the group's chat_id goes on an
        // InputChannel peer even though the group came from createChat.
        PTRPC2.QrCodeRequest code = new PTRPC2.QrCodeRequest();
        code.peer = new TLRPC.InputChannel();
        code.peer.chat_id = chat.id;
        String link = ((PTRPC2.GroupQrCode) ServerCall.send(1, code).response).link;

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, view(link)).setup().get();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChannelProfileActivity);
        ChannelProfileActivity profile = (ChannelProfileActivity) activity.getLastFragment();
        assertTrue(ServerCall.texts(profile.getFragmentView()).contains("Night owls"));
        // The button's picture, under its text, takes the tap.
        ServerCall.texts(profile.getFragmentView());
        ((android.view.ViewGroup) TestSetup.shownText(profile.getFragmentView(), activity.getString(R.string.JoinGroup)).getParent()).getChildAt(0).performClick();
        // Joining opens the group's chat, whose chat_id argument must be the created group's id.
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChatActivity);
        assertEquals(chat.id, activity.getLastFragment().getArguments().getInt("chat_id"));
        // Account 0 reads the full chat from the server: the creator, the added member and the
        // joiner make 3 participants.
        assertEquals(3, ((TLRPC.ChatFull) ServerCall.send(0, fullChat(chat.id)).response).participants.participants.size());
    }

    /**
     * Builds the getFullChat request for one group id, used for the member count check.
     */
    private static TLRPC.TL_messages_getFullChat fullChat(int chatId) {
        TLRPC.TL_messages_getFullChat req = new TLRPC.TL_messages_getFullChat();
        req.chat_id = chatId;
        return req;
    }
}
