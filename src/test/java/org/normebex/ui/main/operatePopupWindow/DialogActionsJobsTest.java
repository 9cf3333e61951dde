/*
 * Drives a chat-list row's action sheet against the messenger server that ServerCall reaches. Each
 * test signs up accounts, has other accounts send messages so that account 0's dialog list fills,
 * then opens DialogOperatePopupWindow for one dialog, lays it out and clicks the cell with the
 * wanted label. ServerCall.idleUntil polls until the controller's lists show the change, and a
 * later loadDialogs checks that the server kept it. The MessagesController singletons and
 * UserConfig.selectedAccount are shared between tests, so forgetState clears them and stops the
 * server after each test.
 */
package org.normebex.ui.main.operatePopupWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ContactsActivity;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A chat-list row's action sheet, opened as the chat list opens it on a long press: pin, archive,
 * mute and mark read change the dialog on the server and in the list; the list's clear history
 * empties the chat and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActionsJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // Three accounts are the most any test here signs up (the pin test uses 0, 1 and 2), so
        // this loop clears every controller the tests fill.
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        // The server is stopped by the address read from resources, the same one the app's
        // resources give for it.
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(int account, String phone, String name) {
        return ServerCall.signUp(account, phone, name);
    }

    /**
     * Only peer.user_id and the text are set, and the request is sent as the given account. Two
     * sends from Bob to Ann leave Bob's dialog with unread_count 2 in account 0, which
     * muteAndMarkReadReachTheServer asserts.
     */
    private static void send(int account, int to, String text) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = to;
        req.message = text;
        ServerCall.send(account, req);
    }

    /**
     * Depth-first search returning the first BottomSheetCell whose text equals the label;
     * contentEquals compares against the CharSequence from getText. It returns null when no cell
     * matches, and tap turns that into an assertion failure.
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

    /** Opens the row's sheet as the chat list does and taps the action. */
    private static void tap(ContactsActivity host, MessagesController controller, long dialogId, int label) {
        // bindDialog takes the controller's current Dialog2 for the id, so the sheet offers
        // actions for the dialog's present state, for example Unmute once it is muted.
        DialogOperatePopupWindow sheet = new DialogOperatePopupWindow(host.getParentActivity());
        sheet.setBaseFragment(host);
        sheet.bindDialog(controller.dialogsDict.get(dialogId));
        sheet.show();
        View root = sheet.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 480 by 1600 pixels so the sheet's
        // cells are sized and in place before the search and the click.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        BottomSheet.BottomSheetCell action = cell(root, host.getParentActivity().getString(label));
        assertNotNull(action);
        action.performClick();
    }

    /**
     * Entries of type TgDialogHeader are skipped, so index 0 and the size count only real dialogs.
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
    public void pinMovesTheDialogUpAndArchiveMovesItToTheArchive() {
        TLRPC.User ann = signUp(0, "+15554001", "Ann");
        TLRPC.User bob = signUp(1, "+15554002", "Bob");
        TLRPC.User cid = signUp(2, "+15554003", "Cid");
        send(1, ann.id, "from Bob");
        send(2, ann.id, "from Cid");
        UserConfig.selectedAccount = 0;
        MessagesController controller = MessagesController.getInstance(0);
        controller.loadDialogs(0, 100, false);
        ServerCall.idleUntil(() -> ids(controller.getDialogs(0)).size() == 2);
        assertEquals((long) cid.id, (long) ids(controller.getDialogs(0)).get(0));

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ContactsActivity host = new ContactsActivity(new Bundle());
        assertTrue(activity.presentFragment(host));

        tap(host, controller, bob.id, R.string.PinToTop);
        // The pin is applied asynchronously, so the test waits until Bob reaches index 0 before
        // checking his pinned flag.
        ServerCall.idleUntil(() -> ids(controller.getDialogs(0)).get(0) == bob.id);
        assertTrue(controller.dialogsDict.get((long) bob.id).pinned);

        // Archive moves the dialog from folder 0 to folder 1, the list returned by getDialogs(1).
        tap(host, controller, bob.id, R.string.Archive);
        ServerCall.idleUntil(() -> ids(controller.getDialogs(1)).contains((long) bob.id));
        assertFalse(ids(controller.getDialogs(0)).contains((long) bob.id));
        // Folder 1 is reloaded, and the wait lasts until its loading flag clears, so the final
        // check sees the archive as the server returns it and not only the local move.
        controller.loadDialogs(1, 100, false);
        ServerCall.idleUntil(() -> !controller.getDialogsLoading().get(1));
        assertTrue(ids(controller.getDialogs(1)).contains((long) bob.id));
    }

    @Test
    public void muteAndMarkReadReachTheServer() {
        TLRPC.User ann = signUp(0, "+15554011", "Ann");
        TLRPC.User bob = signUp(1, "+15554012", "Bob");
        send(1, ann.id, "one");
        send(1, ann.id, "two");
        UserConfig.selectedAccount = 0;
        MessagesController controller = MessagesController.getInstance(0);
        controller.loadDialogs(0, 100, false);
        ServerCall.idleUntil(() -> ids(controller.getDialogs(0)).size() == 1);
        // Two sends from Bob give one dialog with two unread messages.
        assertEquals(2, controller.dialogsDict.get((long) bob.id).unread_count);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ContactsActivity host = new ContactsActivity(new Bundle());
        assertTrue(activity.presentFragment(host));

        // Mute and mark read are checked right after each tap without waiting, so both must update
        // the local dialog synchronously.
        tap(host, controller, bob.id, R.string.Mute);
        assertTrue(controller.isDialogMuted(bob.id));
        tap(host, controller, bob.id, R.string.SetToRead);
        assertEquals(0, controller.dialogsDict.get((long) bob.id).unread_count);

        // what the server kept comes back with the next load
        controller.dialogsDict.get((long) bob.id).notify_settings = new TLRPC.NotifySettings();
        // The notify_settings reset just above wipes the local mute, so a muted state after this
        // load can only come from what the server returns.
        controller.loadDialogs(0, 100, false);
        // The wait lasts until both folder 0 and folder 1 have finished loading, and then until
        // the mute shows, before the asserts run.
        ServerCall.idleUntil(() -> !controller.getDialogsLoading().get(0) && !controller.getDialogsLoading().get(1));
        ServerCall.idleUntil(() -> controller.isDialogMuted(bob.id));
        assertTrue(controller.isDialogMuted(bob.id));
        assertEquals(0, controller.dialogsDict.get((long) bob.id).unread_count);

        // the sheet of a muted dialog offers unmute, which the server keeps too
        tap(host, controller, bob.id, R.string.Unmute);
        // Unmute is checked locally first, then again after a reload from the server.
        assertFalse(controller.isDialogMuted(bob.id));
        controller.loadDialogs(0, 100, false);
        ServerCall.idleUntil(() -> !controller.getDialogsLoading().get(0) && !controller.getDialogsLoading().get(1));
        assertFalse(controller.isDialogMuted(bob.id));
    }

    /** The texts of the dialog's messages that the server still gives the account, newest first. */
    private static ArrayList<String> history(int account, int peer) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = peer;
        // A limit of 50 is well above the three messages any test sends, so an empty list means
        // the history was cleared and not paged away.
        req.limit = 50;
        ArrayList<String> texts = new ArrayList<>();
        // The response is cast to MessagesResponse, and the texts are taken in the order the
        // server lists them.
        for (TLRPC.Message message : ((TLRPC.MessagesResponse) ServerCall.send(account, req).response).messages) {
            texts.add(message.message);
        }
        return texts;
    }

    @Test
    public void clearHistoryKeepsTheDialogAndHidesOnlyTheEarlierMessages() {
        TLRPC.User ann = signUp(0, "+15554021", "Ann");
        TLRPC.User bob = signUp(1, "+15554022", "Bob");
        send(1, ann.id, "one");
        send(1, ann.id, "two");
        UserConfig.selectedAccount = 0;
        MessagesController controller = MessagesController.getInstance(0);
        controller.loadDialogs(0, 100, false);
        ServerCall.idleUntil(() -> ids(controller.getDialogs(0)).size() == 1);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ContactsActivity host = new ContactsActivity(new Bundle());
        assertTrue(activity.presentFragment(host));

        // the chat list's clear-history action asks first; OK clears
        ArrayList<Long> selected = new ArrayList<>();
        selected.add((long) bob.id);
        // The confirmation is an AlertDialog2, and it is the latest dialog ShadowDialog recorded,
        // so clicking its positive button confirms the clear.
        host.getDialogActions().showClearHistoryConfirm(selected);
        ((AlertDialog2) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The clear reaches the server asynchronously, so the test polls account 0's history until
        // it is empty.
        ServerCall.idleUntil(() -> history(0, bob.id).isEmpty());
        assertTrue(history(0, bob.id).isEmpty());
        assertEquals(0, controller.dialogsDict.get((long) bob.id).unread_count);
        assertTrue(ids(controller.getDialogs(0)).contains((long) bob.id));

        // Bob still has his messages, and what he writes next reaches Ann's emptied chat
        assertEquals(2, history(1, ann.id).size());
        send(1, ann.id, "three");
        // Only "three" comes back, so the clear hid the messages up to that point and not the ones
        // sent later.
        assertEquals(1, history(0, bob.id).size());
        assertEquals("three", history(0, bob.id).get(0));
        // After a reload the emptied dialog is still in folder 0.
        controller.loadDialogs(0, 100, false);
        ServerCall.idleUntil(() -> !controller.getDialogsLoading().get(0) && !controller.getDialogsLoading().get(1));
        assertTrue(ids(controller.getDialogs(0)).contains((long) bob.id));
    }
}
