/*
 * Drives the blocked-users screen end to end against the stub messenger server. Account 1 signs up
 * and account 0 blocks it with a direct server request. The screen is then shown in a launched
 * LaunchActivity, and its list is polled until the one blocked user appears. A click on that row
 * must raise a confirmation dialog with the unblock question fully formatted. Its positive button
 * must empty both the list and the server's blocked set.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.Cells.ContactCell;
import org.normebex.ui.components.common.RecyclerListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The blocked users screen lists whom the server says the account blocked, and unblocks one after a confirmation. */
@RunWith(RobolectricTestRunner.class)
public class BlockedUsersJobsTest {

    @After
    public void forgetState() {
        // JUnit runs @After methods even when a test fails, so the cached state of account 0 and
        // the running server never carry over into the next test.
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Depth-first search that checks the view itself before its children in order and returns the
     * first RecyclerListView found; it returns null when the tree holds none.
     */
    private static RecyclerListView list(View view) {
        if (view instanceof RecyclerListView) {
            return (RecyclerListView) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void blockedUserIsListedAndUnblocked() {
        TLRPC.User spammer = ServerCall.signUp(1, "+15550711", "Spam");
        ServerCall.signUp(0, "+15550712", "Ann");
        TLRPC.TL_contacts_block block = new TLRPC.TL_contacts_block();
        block.id = new TLRPC.InputUser();
        block.id.user_id = spammer.id;
        // A null error is the only check that the block took effect before the screen opens.
        assertEquals(null, ServerCall.send(0, block).error);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BlockedUsersFragment fragment = new BlockedUsersFragment();
        assertTrue(activity.presentFragment(fragment));
        RecyclerListView listView = list(fragment.getFragmentView());
        // The list fills asynchronously, so the test waits for exactly one row; the assertEquals
        // after it fails with the real count if the wait ended without it.
        ServerCall.idleUntil(() -> listView.getAdapter().getItemCount() == 1);
        assertEquals(1, listView.getAdapter().getItemCount());

        View view = fragment.getFragmentView();
        // Measuring and laying out at a fixed 480 by 800 gives the RecyclerView a size, so it
        // binds its visible rows; findViewHolderForAdapterPosition returns null for a row with no
        // bound holder.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        View row = listView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(spammer.id, ((ContactCell) row).getCurrentObject().id);
        row.performClick();
        AlertDialog2 confirm = (AlertDialog2) fragment.getVisibleDialog();
        assertTrue(ServerCall.texts(confirm.getWindow().getDecorView()).contains(ApplicationLoader.applicationContext.getString(R.string.AreYouSureUnblockContact)));
        // No '%' may remain in the dialog's text, which catches a format string shown without its
        // arguments filled in.
        assertFalse(String.join(" ", ServerCall.texts(confirm.getWindow().getDecorView())).contains("%"));
        confirm.getPositiveButton().performClick();

        ServerCall.idleUntil(() -> listView.getAdapter().getItemCount() == 0);
        assertEquals(0, listView.getAdapter().getItemCount());
        // The server's own blocked list is queried as well, so the test proves the unblock reached
        // the server and not only the adapter.
        TLRPC.TL_contacts_blocked kept = (TLRPC.TL_contacts_blocked) ServerCall.send(0, new TLRPC.TL_contacts_getBlocked()).response;
        assertTrue(kept.users.isEmpty());
    }
}
