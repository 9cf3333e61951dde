package org.normebex.ui.ptactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.normebex.tgnet.ServerCall.find;
import static org.normebex.tgnet.ServerCall.texts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarMenuSubItem;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ChannelIntroFragment;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.Contact.AddContactFragment;
import org.normebex.ui.CreateGroupTypeFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.bottombar.BottomBar;
import org.normebex.ui.main.ContactsView;
import org.normebex.ui.main.DialogsView;
import org.normebex.ui.main.DiscoveryView;
import org.normebex.ui.main.GameCenterView;
import org.normebex.ui.main.SettingsView;
import org.normebex.ui.myviews.DotCounterView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The main screen of a logged-in account: its tabs, the chat list from the stand-in, and a row's
 * actions (pin, mute, mark read, clear history, archive and the archived chats, delete).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * The server is shared through ServerCall. It is stopped after each test, and the three
     * accounts' controllers are cleaned.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Requests a code for the phone and reads the code the server sent. It signs up with the code
     * and its hash, then stores the user as the account's current user and marks the client
     * activated. With both set, the app's launch goes straight to the main screen.
     */
    private TLRPC.User signUp(int account, String phone, String name) {
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = phone;
        TLRPC.SignUp req = new TLRPC.SignUp();
        req.phone_number = phone;
        req.phone_code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(account, code).response).phone_code_hash;
        req.phone_code = server.sentCode(phone);
        req.first_name = name;
        req.last_name = "";
        TLRPC.User user = ((TLRPC.AuthorizationResponse) ServerCall.send(account, req).response).user;
        UserConfig config = UserConfig.getInstance(account);
        config.setCurrentUser(user);
        config.setClientActivated(true);
        return user;
    }

    /**
     * Sends a text message from the account to a user id. The response is not checked.
     */
    private static void send(int account, int to, String text) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = to;
        req.message = text;
        ServerCall.send(account, req);
    }

    /** The page of that type is the one the pager shows. */
    private static void assertShown(MainActivity_V2 main, ViewPager pager, Class<? extends View> page) {
        texts(main.getFragmentView());
        assertEquals(page.getSimpleName(), find(pager, page).getLeft(), pager.getScrollX());
    }

    @Test
    public void mainScreenSwitchesItsTabsAndListsTheChatsFromTheServer() {
        TLRPC.User ann = signUp(0, "+15553001", "Ann");
        signUp(1, "+15553002", "Bob");
        send(1, ann.id, "hi Ann");

        // Logged in, the app's start shows the main screen.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(activity.getLastFragment() instanceof MainActivity_V2);
        MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();

        // contacts, chats, discover, game (the game center has an address), me; the chats first
        ViewPager pager = find(main.getFragmentView(), ViewPager.class);
        // The pager has five pages, and the chat page is shown first.
        assertEquals(5, pager.getAdapter().getCount());
        assertShown(main, pager, DialogsView.class);
        BottomBar bar = main.getBottomBar();
        bar.getContactLayout().performClick();
        assertShown(main, pager, ContactsView.class);
        bar.getDiscoveryLayout().performClick();
        assertShown(main, pager, DiscoveryView.class);
        bar.getGameLayout().performClick();
        assertShown(main, pager, GameCenterView.class);
        bar.getSettingLayout().performClick();
        assertShown(main, pager, SettingsView.class);
        bar.getChatLayout().performClick();
        assertShown(main, pager, DialogsView.class);

        DialogsView chats = find(pager, DialogsView.class);
        // Idles until Bob's chat appears in the list. Account 0's main dialog list then holds
        // exactly that one chat.
        ServerCall.idleUntil(() -> texts(chats).contains("Bob"));
        assertTrue(texts(chats).contains("Bob"));
        assertEquals(1, MessagesController.getInstance(0).getDialogs(0).size());

        // A tap on the row opens the chat with its messages; a sent text reaches the server.
        assertTrue(row(find(chats, RecyclerListView.class), "Bob").performClick());
        assertTrue(activity.getLastFragment() instanceof ChatActivity);
        View chat = activity.getLastFragment().getFragmentView();
        ServerCall.idleUntil(() -> texts(chat).contains("hi Ann"));
        assertTrue(texts(chat).contains("hi Ann"));
        find(chat, EditText.class).setText("hello Bob");
        TestSetup.tap(chat, "Send");
        ServerCall.idleUntil(() -> texts(chat).contains("hello Bob"));
        // Reads Bob's side from the server. The test expects the first message returned to be
        // Ann's reply, the newest one.
        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = new TLRPC.InputPeer();
        history.peer.user_id = ann.id;
        TLRPC.MessagesResponse inbox = (TLRPC.MessagesResponse) ServerCall.send(1, history).response;
        assertEquals("hello Bob", inbox.messages.get(0).message);
    }

    @Test
    public void theChatTabsPlusOpensItsMenuWhoseItemsOpenTheirScreens() {
        signUp(0, "+15553021", "Ann");
        // Camera permission is granted before launch, so the Scan item opens QrScanActivity as the
        // loop expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();
        // Each pair holds a menu label's string id and the fragment class its item should open.
        Object[][] items = {{R.string.NewGroup, CreateGroupTypeFragment.class}, {R.string.NewChannel, ChannelIntroFragment.class},
                {R.string.Scan, QrScanActivity.class}, {R.string.AddContactChat, AddContactFragment.class}};
        for (Object[] item : items) {
            texts(main.getFragmentView());
            // The plus button is found again each round: it is the shown menu item whose sub items
            // include the create-group id. If more than one matches, the last one found is used.
            ActionBarMenuItem plus = null;
            List<ActionBarMenuItem> buttons = new ArrayList<>();
            all(main.getActionBarView(), ActionBarMenuItem.class, buttons);
            for (ActionBarMenuItem button : buttons) {
                if (button.isShown() && button.getSubItemIds().contains(main.actionBarBuilder.getCreateGroupId())) {
                    plus = button;
                }
            }
            assertNotNull(plus);
            plus.performClick();
            assertTrue(plus.isSubMenuShowing());
            View popup = plus.getPopupWindow().getContentView();
            TestSetup.tap(popup, main.getParentActivity().getString((Integer) item[0]));
            // The opened screen must be the expected fragment class.
            assertEquals(item[1], activity.getLastFragment().getClass());
            // The screen is closed without animation, so the next round starts again on the main
            // screen.
            activity.getLastFragment().finishFragment(false);
        }
    }

    /** Bob writes while Ann's chat list shows: his row comes with his last text and two unread; her open chat shows his next text as it comes. */
    @Test
    public void newMessagesArriveInTheShownChatListAndTheOpenChat() {
        TLRPC.User ann = signUp(0, "+15553011", "Ann");
        signUp(1, "+15553012", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();
        texts(main.getFragmentView());
        RecyclerListView list = find(find(main.getFragmentView(), DialogsView.class), RecyclerListView.class);
        // Waiting for the first dialog load to finish means a missing row shows that Bob has no
        // chat yet, not that the list hasn't loaded.
        ServerCall.idleUntil(() -> !MessagesController.getInstance(0).getDialogsLoading().get(0));
        assertEquals(null, row(list, "Bob"));

        send(1, ann.id, "are you there?");
        send(1, ann.id, "Ann?");
        // Idles until Bob's row exists and shows the unread count 2 for his two messages. His last
        // text, "Ann?", is checked next.
        ServerCall.idleUntil(() -> row(list, "Bob") != null && texts(row(list, "Bob")).contains("2"));
        assertTrue(texts(row(list, "Bob")).contains("Ann?"));
        assertTrue(texts(row(list, "Bob")).contains("2"));

        row(list, "Bob").performClick();
        View chat = activity.getLastFragment().getFragmentView();
        ServerCall.idleUntil(() -> texts(chat).contains("Ann?"));
        assertTrue(texts(chat).contains("are you there?"));
        // This message is sent while the chat is open and must appear there without reopening.
        send(1, ann.id, "I'm outside");
        ServerCall.idleUntil(() -> texts(chat).contains("I'm outside"));
        assertTrue(texts(chat).contains("I'm outside"));
    }

    /** Bob's friend request, pushed to Ann's running app, shows on her contacts tab's badge. */
    @Test
    public void aFriendRequestShowsOnTheContactsTabsBadgeAsItComes() {
        TLRPC.User ann = signUp(0, "+15553013", "Ann");
        signUp(1, "+15553014", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DotCounterView badge = ((MainActivity_V2) activity.getLastFragment()).getBottomBar().findViewById(R.id.unReadCount);
        // Before the request, with the first dialog load finished, the contacts badge shows no
        // text.
        ServerCall.idleUntil(() -> !MessagesController.getInstance(0).getDialogsLoading().get(0));
        assertTrue(badge.hasNoText());

        // Builds a contact request from Bob's account addressed to Ann's user id. The server must
        // accept it with no error.
        TLRPC2.ContactApplyRequest ask = new TLRPC2.ContactApplyRequest();
        TLRPC2.InputPeer to = new TLRPC2.InputUserWrapper();
        to.inputUser = new TLRPC.InputUserContact();
        to.inputUser.user_id = ann.id;
        ask.contactApplyFrom = to;
        assertEquals(null, ServerCall.send(1, ask).error);
        ServerCall.idleUntil(() -> !badge.hasNoText());
        assertFalse(badge.hasNoText());
        // Ann's controller counts the one pending request.
        assertEquals(1, ContactsController.getInstance(0).unreadCount);
    }

    /** The list's row that shows the text. */
    private static View row(RecyclerListView list, String text) {
        // Only the list's current children are searched, so a row that is not laid out as a child
        // is not found and null is returned.
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Searches depth-first and returns the first bottom sheet cell in child order whose text
     * equals the given one, or null.
     */
    private static BottomSheet.BottomSheetCell cell(View view, String text) {
        if (view instanceof BottomSheet.BottomSheetCell && text.contentEquals(((BottomSheet.BottomSheetCell) view).getText())) {
            return (BottomSheet.BottomSheetCell) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BottomSheet.BottomSheetCell found = cell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A long press on the row opens its sheet, as the user does; then the action is tapped. */
    private static void longPress(RecyclerListView list, String name, String action) {
        // The row must exist and accept the long press. The sheet is then taken as the latest
        // dialog, and its cell with the action's text is clicked.
        View row = row(list, name);
        assertNotNull(row);
        assertTrue(row.performLongClick());
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        texts(sheet);
        BottomSheet.BottomSheetCell item = cell(sheet, action);
        assertNotNull(item);
        item.performClick();
    }

    /**
     * Appends every view of the type to out in depth-first order, starting with the view itself.
     * The loop's condition skips children of views that are not ViewGroups.
     */
    private static <T> void all(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    /** Taps the main screen's action bar button of that text, or opens its menu that has an item of that text and taps the item. */
    public static void menu(MainActivity_V2 main, String label) {
        // Collects every menu item in the action bar. The first item whose own text matches is
        // clicked. Failing that, the item's sub items are checked in order, and on a match the
        // item's sub menu is toggled before the sub item is clicked. If nothing matches, the test
        // fails.
        List<ActionBarMenuItem> items = new ArrayList<>();
        all(main.getActionBarView(), ActionBarMenuItem.class, items);
        for (ActionBarMenuItem item : items) {
            if (item.getTextView() != null && label.contentEquals(item.getTextView().getText())) {
                item.performClick();
                return;
            }
            for (int id : item.getSubItemIds()) {
                ActionBarMenuSubItem sub = (ActionBarMenuSubItem) item.getSubItem(id);
                if (label.contentEquals(sub.getTextView().getText())) {
                    item.toggleSubMenu();
                    sub.performClick();
                    return;
                }
            }
        }
        fail("no menu item " + label);
    }

    /** The view that shows the text. */
    private static View text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the messages with the peer that the server still gives the account. */
    private static ArrayList<String> history(int account, int peer) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = peer;
        req.limit = 50;
        ArrayList<String> texts = new ArrayList<>();
        for (TLRPC.Message message : ((TLRPC.MessagesResponse) ServerCall.send(account, req).response).messages) {
            texts.add(message.message);
        }
        return texts;
    }

    /**
     * Returns the dialog ids in order, skipping TgDialogHeader entries, so index 0 is the first
     * chat.
     */
    private static ArrayList<Long> ids(ArrayList<TLRPC.Dialog2> dialogs) {
        ArrayList<Long> ids = new ArrayList<>();
        for (TLRPC.Dialog2 dialog : dialogs) {
            if (!(dialog instanceof TLRPC.TgDialogHeader)) {
                ids.add(dialog.id);
            }
        }
        return ids;
    }

    @Test
    public void rowLongPressActionsChangeTheChatList() {
        TLRPC.User ann = signUp(0, "+15553011", "Ann");
        TLRPC.User bob = signUp(1, "+15553012", "Bob");
        TLRPC.User cid = signUp(2, "+15553013", "Cid");
        send(1, ann.id, "from Bob");
        send(2, ann.id, "from Cid");

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();
        texts(main.getFragmentView());
        DialogsView chats = find(main.getFragmentView(), DialogsView.class);
        RecyclerListView list = find(chats, RecyclerListView.class);
        MessagesController controller = MessagesController.getInstance(0);
        ServerCall.idleUntil(() -> row(list, "Bob") != null && row(list, "Cid") != null);
        // Cid sent last, so his chat heads Ann's list before any pin.
        assertEquals((long) cid.id, (long) ids(controller.getDialogs(0)).get(0));

        // pin: Bob's chat moves to the top
        longPress(list, "Bob", main.getParentActivity().getString(R.string.PinToTop));
        // Idles until pinning moves Bob's chat to the head of the list. The test then checks that
        // its pinned flag is set.
        ServerCall.idleUntil(() -> ids(controller.getDialogs(0)).get(0) == bob.id);
        assertTrue(controller.dialogsDict.get((long) bob.id).pinned);

        // mute, then mark read: Bob's chat is muted and has nothing unread left
        assertEquals(1, controller.dialogsDict.get((long) bob.id).unread_count);
        longPress(list, "Bob", main.getParentActivity().getString(R.string.Mute));
        assertTrue(controller.isDialogMuted(bob.id));
        longPress(list, "Bob", main.getParentActivity().getString(R.string.SetToRead));
        assertEquals(0, controller.dialogsDict.get((long) bob.id).unread_count);

        // clear history: Edit, pick Bob's chat, the menu's clear-history item, OK; the chat
        // stays, empty on Ann's side only
        menu(main, main.getParentActivity().getString(R.string.Edit));
        row(list, "Bob").performClick();
        menu(main, main.getParentActivity().getString(R.string.ClearHistoryCache));
        ((AlertDialog2) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Ann's history with Bob is empty on the server, but the chat stays in her list.
        ServerCall.idleUntil(() -> history(0, bob.id).isEmpty());
        assertTrue(ids(controller.getDialogs(0)).contains((long) bob.id));

        // archive: Cid's chat leaves the list, the archive's row opens the archived chats
        // (ArchivedDialogsActivity) with it
        longPress(list, "Cid", main.getParentActivity().getString(R.string.Archive));
        ServerCall.idleUntil(() -> row(list, "Cid") == null);
        // Dialog list 1 holds the archived chats, and Cid's chat is now there.
        assertTrue(ids(controller.getDialogs(1)).contains((long) cid.id));
        texts(list);
        // After archiving, the first child of the list is the archive's row, and a tap on it opens
        // ArchivedDialogsActivity.
        list.getChildAt(0).performClick();
        assertTrue(activity.getLastFragment() instanceof ArchivedDialogsActivity);
        View archived = activity.getLastFragment().getFragmentView();
        ServerCall.idleUntil(() -> texts(archived).contains("Cid"));
        assertFalse(texts(archived).contains("Bob"));

        // unarchive from the archived chats: Cid's chat is back in the chats
        RecyclerListView archivedList = find(archived, RecyclerListView.class);
        longPress(archivedList, "Cid", main.getParentActivity().getString(R.string.Unarchive));
        ServerCall.idleUntil(() -> ids(controller.getDialogs(0)).contains((long) cid.id));
        assertFalse(ids(controller.getDialogs(1)).contains((long) cid.id));
        // Closing the archived chats returns to the main list, where Cid's row comes back.
        activity.getLastFragment().finishFragment(false);
        ServerCall.idleUntil(() -> row(list, "Cid") != null);

        // delete for both sides, confirmed: Bob's chat is gone here and on the server, and Bob
        // no longer sees its messages either
        assertEquals(1, history(1, ann.id).size());
        longPress(list, "Bob", main.getParentActivity().getString(R.string.Delete));
        AlertDialog2 confirm = (AlertDialog2) ShadowDialog.getLatestDialog();
        View bothSides = text(confirm.getWindow().getDecorView(), main.getParentActivity().getString(R.string.DeleteForBothSide));
        ((View) bothSides.getParent().getParent()).performClick();
        confirm.getPositiveButton().performClick();
        ServerCall.idleUntil(() -> row(list, "Bob") == null);
        // Dialogs are reloaded from the server, and the test waits until both lists finish
        // loading. Bob's absence then shows the server dropped the chat, not only the view.
        controller.loadDialogs(0, 100, false);
        ServerCall.idleUntil(() -> !controller.getDialogsLoading().get(0) && !controller.getDialogsLoading().get(1));
        assertFalse(ids(controller.getDialogs(0)).contains((long) bob.id));
        ServerCall.idleUntil(() -> history(1, ann.id).isEmpty());
        assertTrue(history(1, ann.id).isEmpty());
        // a plain delete leaves the peer's messages: Cid keeps his
        texts(list);
        longPress(list, "Cid", main.getParentActivity().getString(R.string.Delete));
        ((AlertDialog2) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        ServerCall.idleUntil(() -> row(list, "Cid") == null);
        // The plain delete removes Cid's row on Ann's side, but Cid still has his one message with
        // Ann.
        assertEquals(1, history(2, ann.id).size());
    }
}
