/*
 * Checks the privacy screen for a new moment. open starts SharePrivacyFragment with a state and an
 * empty id list, and sets a delegate that copies whatever confirm reports into a Choice. tapRow
 * lays the screen out and clicks a row by adapter position, and confirm clicks the action-bar item
 * tagged 1. One test picks a contact through the GroupCreateActivity picker that the share-list
 * row opens. The other checks that a list row left empty cannot be confirmed, while the private
 * row can.
 */
package org.normebex.ui.moment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.find;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.UserCell2;
import org.normebex.ui.GroupCreateActivity;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.moment.cells.CheckableTextCell;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Who sees a new moment: the four privacy rows, the friend picker behind the list rows, the confirm button. */
@RunWith(RobolectricTestRunner.class)
public class SharePrivacyFragmentTest {

    /** What the compose screen is told on confirm. */
    private static class Choice {
        /**
         * -1 means the delegate was never called, which the empty-list test relies on.
         */
        int state = -1;
        ArrayList<Integer> ids;
        String allowList;
        String excludeList;
    }

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // Accounts 0 and 1 are the ones signUp uses in these tests, and their controllers keep
        // state between tests unless cleaned.
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
            ContactsController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static void layout(View view) {
        // An exact 480x800 size makes the RecyclerView bind rows, so findViewByPosition can return
        // them.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Opens the screen as the compose screen's share row does: its state counted from 0, the ids chosen before. */
    private static SharePrivacyFragment open(LaunchActivity activity, int state, Choice choice) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        // A null list means no ids were chosen before.
        bundle.putIntegerArrayList("list", null);
        SharePrivacyFragment fragment = new SharePrivacyFragment(bundle);
        fragment.setDelegate((s, ids, allow, exclude) -> {
            choice.state = s;
            choice.ids = ids;
            choice.allowList = allow;
            choice.excludeList = exclude;
        });
        assertTrue(activity.presentFragment(fragment));
        layout(fragment.getFragmentView());
        return fragment;
    }

    private static void tapRow(SharePrivacyFragment fragment, int position) {
        RecyclerView list = find(fragment.getFragmentView(), RecyclerView.class);
        // Lays the screen out again before the lookup, because findViewByPosition only returns
        // rows that are currently laid out. An unbound row would come back as null and fail the
        // check below.
        layout(fragment.getFragmentView());
        View row = list.getLayoutManager().findViewByPosition(position);
        assertTrue(row instanceof CheckableTextCell);
        row.performClick();
    }

    private static void confirm(SharePrivacyFragment fragment) {
        fragment.getActionBar().getRightMenu().findViewWithTag(1).performClick();
    }

    @Test
    public void aFriendPickedForTheShareListIsWhoSeesTheMoment() {
        ServerCall.signUp(0, "+15557001", "Lena");
        TLRPC.User friend = ServerCall.signUp(1, "+15557002", "Milo");
        ContactsController contacts = ContactsController.getInstance(0);
        Object[] added = new Object[1];
        // The callback's first argument signals that the add finished. The test waits for it
        // before loading contacts.
        contacts.addContact(friend, null, args -> added[0] = args[0]);
        ServerCall.idleUntil(() -> added[0] != null);
        contacts.loadContacts(false, 0);
        // Waits until the contact sections are filled and loading has stopped, so the picker has
        // the friend to show.
        ServerCall.idleUntil(() -> !contacts.sectionMap.isEmpty() && !contacts.isLoading());

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Choice choice = new Choice();
        SharePrivacyFragment privacy = open(activity, 0, choice);
        tapRow(privacy, SharePrivacyFragment.PRIVACY_SHARE_LIST);

        // The share-list row presents the picker on top of the privacy screen.
        GroupCreateActivity picker = (GroupCreateActivity) activity.getLastFragment();
        View view = picker.getFragmentView();
        view.findViewById(R.id.rb_contacts).performClick();
        // Each poll lays the picker out again, because its list fills later and user cells only
        // exist once they are bound.
        ServerCall.idleUntil(() -> {
            layout(view);
            return find(view, UserCell2.class) != null;
        });
        find(view, UserCell2.class).performClick();
        // Menu item 1 is the picker's done action, which hands the pick back and closes the
        // picker.
        picker.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() == privacy);

        confirm(privacy);
        assertEquals(SharePrivacyFragment.PRIVACY_SHARE_LIST, choice.state);
        // The allow list carries the friend's id as a decimal string, and nothing is excluded.
        assertEquals(String.valueOf(friend.id), choice.allowList);
        assertEquals("", choice.excludeList);
        assertEquals(1, choice.ids.size());
        assertEquals(friend.id, (int) choice.ids.get(0));
    }

    @Test
    public void aListRowWithNobodyInItCannotBeConfirmed_otherRowsCan() {
        ServerCall.signUp(0, "+15557003", "Nora");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Choice choice = new Choice();
        SharePrivacyFragment privacy = open(activity, 0, choice);

        tapRow(privacy, SharePrivacyFragment.PRIVACY_EXCLUDE_LIST);
        // the picker comes back with nobody
        activity.getLastFragment().finishFragment();
        assertSame(privacy, activity.getLastFragment());
        // Confirm then does nothing: the delegate is not called and the screen stays open.
        confirm(privacy);
        assertEquals(-1, choice.state);
        assertSame(privacy, activity.getLastFragment());

        // The private row opens no picker, so confirm works at once.
        tapRow(privacy, SharePrivacyFragment.PRIVACY_PRIVATE);
        confirm(privacy);
        assertEquals(SharePrivacyFragment.PRIVACY_PRIVATE, choice.state);
        assertEquals("", choice.allowList);
        assertEquals("", choice.excludeList);
        assertTrue(choice.ids.isEmpty());
        // A successful confirm closes the privacy screen.
        assertTrue(activity.getLastFragment() != privacy);
    }
}
