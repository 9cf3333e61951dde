/*
 * Tests giving a contact a name from the contact edit screen, against a local server. Account 0
 * finds the other user with a contacts search request and caches the results, opens the edit
 * fragment for that user id, fills the first two fields and saves. The test then checks the cached
 * first name and the full user the server returns to account 0. It also checks that the other
 * account, asking about itself, gets empty name info. editTexts gathers edit fields depth-first in
 * child order, so indexes follow their order in the layout.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A contact's note, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // Only accounts 0 and 1 are signed up in this class.
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(int account, String phone, String name) {
        return ServerCall.signUp(account, phone, name);
    }

    private static void editTexts(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aNoteGivenToAContactIsKeptAndShowsInItsProfile() {
        signUp(0, "+15554001", "Ann");
        TLRPC.User bob = signUp(1, "+15554002", "Bob");
        TLRPC.SearchResponse found = (TLRPC.SearchResponse) ServerCall.send(0, search("Bob")).response;
        // Caching the search results lets the edit screen resolve the user id passed to it.
        MessagesController.getInstance(0).putUsers(found.users, false);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        EditContactFragment edit = new EditContactFragment(args);
        activity.presentFragment(edit);
        List<EditText> fields = new ArrayList<>();
        editTexts(edit.getFragmentView(), fields);
        // The first field takes the first name and the second the last name, as the assertions
        // after saving show.
        fields.get(0).setText("Bobby");
        fields.get(1).setText("Work");
        edit.getActionBar().getRightMenu().getItem(1).performClick();
        // Saving is asynchronous; the wait holds until the edit screen closes.
        ServerCall.idleUntil(() -> activity.getLastFragment() != edit);
        assertNotSame(edit, activity.getLastFragment());
        assertEquals("Bobby", MessagesController.getInstance(0).getUser(bob.id).first_name);

        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = new TLRPC.InputUser();
        req.id.user_id = bob.id;
        TLRPC2.UserFull full = (TLRPC2.UserFull) ServerCall.send(0, req).response;
        assertEquals("Bobby", full.userNameInfo.getFirstName());
        assertEquals("Work", full.userNameInfo.getLastName());
        // The same request sent by account 1 asks for its own user, where the name account 0 gave
        // is not applied.
        TLRPC2.UserFull seenByBob = (TLRPC2.UserFull) ServerCall.send(1, req).response;
        // The concatenation is empty only when both name parts are empty strings.
        assertEquals("", seenByBob.userNameInfo.getFirstName() + seenByBob.userNameInfo.getLastName());
    }

    private static TLRPC.ContactsSearchRequest search(String q) {
        TLRPC.ContactsSearchRequest req = new TLRPC.ContactsSearchRequest();
        req.q = q;
        // The search returns at most 10 results.
        req.limit = 10;
        return req;
    }
}
