/*
 * Opens ProfileSettingActivity directly in a Robolectric LaunchActivity, passing one user's id as
 * both user_id and dialog_id. It taps the screen's rows by their shown text and checks the results
 * in MessagesController and on the stub server. tapRow lays the screen out, uses list to find the
 * first RecyclerListView and clicks the first child row in which shows finds the text. forgetState
 * cleans accounts 0 and 1 and stops the server after each test.
 */
package org.normebex.ui.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.common.RecyclerListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A user's profile settings, opened as the profile's settings item opens them ("user_id", and the
 * user's id as "dialog_id"): the notifications switch mutes the chat, and the blacklist switch,
 * once confirmed, blocks the user on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingJobsTest {

    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static boolean shows(View view, String text) {
        // Matches by contains, so a row only needs to include the label; the search is depth first
        // and stops at the first hit.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static RecyclerListView list(View view) {
        // Returns the view itself or the first RecyclerListView found depth first, or null if
        // there is none.
        if (view instanceof RecyclerListView) {
            return (RecyclerListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lays the screen out and taps the row that shows the text. */
    private static void tapRow(View screen, String text) {
        // A 2400-pixel height lets more rows be created; only the children made by this layout are
        // searched, and a row outside them ends in "no row".
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 2400);
        RecyclerListView rows = list(screen);
        assertNotNull(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void muteAndBlockFromProfileSettings() {
        // Called before any sign-up; its result is not kept.
        ServerCall.server();
        TLRPC.User bob = ServerCall.signUp(1, "+15553311", "Bob");
        ServerCall.signUp(0, "+15553312", "Ann");
        UserConfig.selectedAccount = 0;
        MessagesController controller = MessagesController.getInstance(0);
        // Account 0 holds the user before the settings screen opens for them.
        controller.putUser(bob, false);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        // dialog_id is put as a long while user_id is an int; both carry the same id.
        args.putLong("dialog_id", bob.id);
        ProfileSettingActivity settings = new ProfileSettingActivity(args);
        assertTrue(activity.presentFragment(settings));
        View screen = settings.getFragmentView();

        // Not muted beforehand, so the tap is what mutes the chat.
        assertFalse(controller.isDialogMuted(bob.id));
        tapRow(screen, activity.getString(R.string.ProfileMessageNotifications));
        ServerCall.idleUntil(() -> controller.isDialogMuted(bob.id));
        assertTrue(controller.isDialogMuted(bob.id));

        tapRow(screen, activity.getString(R.string.AddToBlackListRow));
        // The block row asks first in an AlertDialog2; its positive button confirms the block.
        AlertDialog2 confirm = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getPositiveButton().performClick();
        // Checked in the local blocked set first, then on the server through account 0's blocked
        // list.
        ServerCall.idleUntil(() -> controller.blockedUsers.contains(bob.id));
        TLRPC.TL_contacts_blocked blocked = (TLRPC.TL_contacts_blocked) ServerCall.send(0, new TLRPC.TL_contacts_getBlocked()).response;
        boolean found = false;
        for (TLRPC.User user : blocked.users) {
            found |= user.id == bob.id;
        }
        assertTrue(found);
    }

    @Test
    public void clearingTheHistoryFromProfileSettingsEmptiesItOnTheServer() {
        ServerCall.server();
        TLRPC.User bob = ServerCall.signUp(1, "+15553321", "Bob");
        TLRPC.User ann = ServerCall.signUp(0, "+15553322", "Ann");
        UserConfig.selectedAccount = 0;
        MessagesController.getInstance(0).putUser(bob, false);
        TLRPC.TL_messages_sendMessage hello = new TLRPC.TL_messages_sendMessage();
        hello.peer = new TLRPC.InputPeer();
        hello.peer.user_id = ann.id;
        hello.message = "hi Ann";
        // Account 1 sends one message to account 0, so the history is not empty before the clear.
        ServerCall.send(1, hello);
        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = new TLRPC.InputPeer();
        history.peer.user_id = bob.id;
        // The same history request, with its peer set to the sender, is reused below to see the
        // clear on the server.
        assertFalse(((TLRPC.MessagesResponse) ServerCall.send(0, history).response).messages.isEmpty());

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        args.putLong("dialog_id", bob.id);
        ProfileSettingActivity settings = new ProfileSettingActivity(args);
        assertTrue(activity.presentFragment(settings));
        tapRow(settings.getFragmentView(), activity.getString(R.string.ClearHistory));
        ((AlertDialog2) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The clear goes once the snack's undo time is over.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // Polls as account 0 until the server returns no messages for that peer.
        ServerCall.idleUntil(() -> ((TLRPC.MessagesResponse) ServerCall.send(0, history).response).messages.isEmpty());
        assertTrue(((TLRPC.MessagesResponse) ServerCall.send(0, history).response).messages.isEmpty());
    }
}
