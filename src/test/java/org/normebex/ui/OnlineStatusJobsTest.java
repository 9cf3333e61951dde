/*
 * Tests online statuses against the stub messenger server. Picking a status on StatesListActivity
 * and saving is checked in three places: UserConfig's current status, a SelfInfoCell header bound
 * to the cached user, and the status another account reads from the server. A status created on
 * EditOnlineStatusFragment is read back from the server's own list, and the header's status view
 * is shown or hidden directly from the user object. After each test, forgetState clears account 0
 * and stops the server.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.Cells.SelfInfoCell;
import org.normebex.ui.components.common.RecyclerListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Online statuses: one picked from the list is worn, shown on the Me tab's header and seen by others; a status made on its screen is kept. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStatusJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Same depth-first search as in the other screen tests; the loop condition holds the ViewGroup
     * check, so a leaf view that is not a list returns null.
     */
    private static RecyclerListView list(View view) {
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

    /**
     * Measures and lays out the whole fragment view at 480 by 1600 pixels on every call, then asks
     * the list for the holder at that adapter position. It returns null while that position has no
     * bound holder, which the first test polls on.
     */
    private static View row(BaseFragmentView fragment, int position) {
        View view = fragment.view;
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        RecyclerView.ViewHolder holder = list(view).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Wraps a fragment's root view once, so the polling lambda can capture it and re-measure on
     * each try.
     */
    private static class BaseFragmentView {
        final View view;

        BaseFragmentView(View view) {
            this.view = view;
        }
    }

    /**
     * Asks the server, as the given account, for a user's full info and returns its user, so the
     * test sees a status the way that account sees it.
     */
    private static TLRPC.User seenBy(int account, int userId) {
        TLRPC.TL_users_getFullUser full = new TLRPC.TL_users_getFullUser();
        full.id = new TLRPC.InputUser();
        full.id.user_id = userId;
        return ((TLRPC2.UserFull) ServerCall.send(account, full).response).user;
    }

    @Test
    public void statusPickedFromTheListIsWornAndShown() {
        TLRPC.User me = ServerCall.signUp(0, "+15550411", "Ann");
        TLRPC.User other = ServerCall.signUp(1, "+15550412", "Bob");
        // Caches the signed-up user so that the header can later be bound from
        // MessagesController.getUser.
        MessagesController.getInstance(0).putUser(me, false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        StatesListActivity fragment = new StatesListActivity();
        assertTrue(activity.presentFragment(fragment));
        BaseFragmentView screen = new BaseFragmentView(fragment.getFragmentView());
        // Waits for both the default status to load and row 0 to be bound before anything is
        // clicked.
        ServerCall.idleUntil(() -> MessagesController.defaultUserStatus != null && row(screen, 0) != null);

        // The server's own statuses come first; the first is "Busy".
        View first = row(screen, 0);
        assertTrue(first instanceof StatesListActivity.StatusItemView);
        first.performClick();
        // Right-menu item 1 is the save action, and it must be enabled once a status is picked.
        assertTrue(fragment.getActionBar().getRightMenu().getItem(1).isEnabled());
        fragment.getActionBar().getRightMenu().getItem(1).performClick();
        // Saving finishes asynchronously; the screen finishing marks it as done.
        ServerCall.idleUntil(fragment::isFinishing);

        assertTrue(fragment.isFinishing());
        TLRPC2.OnlineStatus worn = UserConfig.getInstance(0).getCurrentStatus();
        assertNotNull(worn);
        assertEquals("Busy", worn.title);
        SelfInfoCell header = new SelfInfoCell(activity);
        header.bindUser(MessagesController.getInstance(0).getUser(me.id));
        assertEquals("Busy", header.getStatusText().getText().toString());
        TLRPC.UserStatus seen = seenBy(1, me.id).status;
        assertTrue(seen instanceof TLRPC2.OnlineStatus);
        assertEquals("Busy", ((TLRPC2.OnlineStatus) seen).title);
        // The other account picked nothing, so its status must not be an OnlineStatus, which shows
        // that the pick changed only account 0.
        assertFalse(seenBy(0, other.id).status instanceof TLRPC2.OnlineStatus);
    }

    @Test
    public void statusMadeOnItsScreenIsKeptAndATitleIsNeeded() {
        ServerCall.signUp(0, "+15550421", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The constructor arguments are used as they stand; the saved status is later asserted to
        // have id 1.
        EditOnlineStatusFragment fragment = new EditOnlineStatusFragment(null, false, 1);
        assertTrue(activity.presentFragment(fragment));
        View save = fragment.getActionBar().getRightMenu().getItem(1);
        android.widget.EditText title = fragment.getFragmentView().findViewById(R.id.etName);
        // Blank input is dropped, so there is no title and nothing to save.
        title.setText("   ");
        // Three spaces read back as an empty string, so blank input is stripped and save stays
        // off.
        assertEquals("", title.getText().toString());
        assertFalse(save.isEnabled());
        title.setText("Reading");
        assertTrue(save.isEnabled());
        fragment.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(fragment::isFinishing);

        assertTrue(fragment.isFinishing());
        // Exactly one own status must be kept, titled "Reading", with id 1 and a duration of 30 *
        // 60 = 1800.
        TLRPC2.OnlineStatuses kept = (TLRPC2.OnlineStatuses) ServerCall.send(0, new TLRPC2.GetOnlineStatusesRequest()).response;
        assertEquals(1, kept.own.statuses.size());
        assertEquals("Reading", kept.own.statuses.get(0).title);
        assertEquals(1, kept.own.statuses.get(0).id);
        assertEquals(30 * 60, kept.own.statuses.get(0).duration);
    }

    @Test
    public void headerDropsAStatusTakenOff() {
        // No server round trip is checked here: the status is set on the user object and the
        // header is bound again each time.
        TLRPC.User me = ServerCall.signUp(0, "+15550431", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TLRPC2.OnlineStatus worn = new TLRPC2.OnlineStatus();
        worn.title = "Busy";
        worn.emoji = "\u26d4";
        me.status = worn;
        SelfInfoCell header = new SelfInfoCell(activity);
        header.bindUser(me);
        assertEquals(View.VISIBLE, header.getStatusView().getVisibility());
        me.status = null;
        header.bindUser(me);
        // Binding again with a null status must hide the status view, not leave the old one
        // showing.
        assertEquals(View.GONE, header.getStatusView().getVisibility());
    }
}
