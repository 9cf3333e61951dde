/*
 * Robolectric tests of ContactsController for account 0, with users created through
 * ServerCall.signUp. The first test adds a contact, loads the list from the server, then clears
 * the list, stops the server and syncs again to show the list comes back from the account's cache.
 * The second test pre-fills contactsByNumber with a flagged entry and checks that adding the
 * matching user resets the flag. Each asynchronous step is awaited with ServerCall.idleUntil on a
 * callback result or on the list's state.
 */
package org.normebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** ContactsController: a contact added through it loads from the server, and again from the cache. */
@RunWith(RobolectricTestRunner.class)
public class ContactsControllerTest {

    private final MessengerServer server = ServerCall.server();

    /**
     * Also stores the user in the account's own MessagesController, so later lookups by id find
     * it.
     */
    private TLRPC.User signUp(int account, String phone, String firstName) {
        TLRPC.User user = ServerCall.signUp(account, phone, firstName);
        MessagesController.getInstance(account).putUser(user, false);
        return user;
    }

    @Test
    public void addedContactLoadsFromTheServerThenFromTheCache() {
        TLRPC.User ivy = signUp(1, "+15552001", "Ivy");
        signUp(0, "+15552002", "Jack");
        ContactsController contacts = ContactsController.getInstance(0);

        Object[] added = new Object[1];
        // The callback's args[0] is the outcome, true on success.
        contacts.addContact(ivy, null, args -> added[0] = args[0]);
        ServerCall.idleUntil(() -> added[0] != null);
        assertEquals(true, added[0]);

        contacts.loadContacts(false, 0);
        // Waits until the list is filled and no load is still running, so the size check sees a
        // finished load.
        ServerCall.idleUntil(() -> !contacts.contactList.isEmpty() && !contacts.isLoading());
        assertEquals(1, contacts.contactList.size());
        assertEquals(ivy.id, contacts.contactList.get(0).user_id);

        // With the server gone, only the account's cache can give the list back.
        contacts.cleanup();
        assertTrue(contacts.contactList.isEmpty());
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
        contacts.syncContacts();
        ServerCall.idleUntil(() -> !contacts.contactList.isEmpty());
        assertEquals(ivy.id, contacts.contactList.get(0).user_id);
        assertEquals("Ivy", MessagesController.getInstance(0).getUser(contacts.contactList.get(0).user_id).first_name);
    }

    /** Kim has Leo among her contacts already; Leo adds her, and her number in his phone book is marked added. */
    @Test
    public void addingAContactMarksTheirPhoneBookNumberAdded() {
        TLRPC.User kim = signUp(1, "+15552003", "Kim");
        TLRPC.User leo = signUp(0, "+15552004", "Leo");
        Object[] added = new Object[1];
        // Kim adds Leo first, so Leo is already among her contacts before he adds her.
        ContactsController.getInstance(1).addContact(leo, null, args -> added[0] = args[0]);
        ServerCall.idleUntil(() -> added[0] != null);
        ContactsController contacts = ContactsController.getInstance(0);
        ContactsController.ContactEntry entry = new ContactsController.ContactEntry();
        // The phone-book entry is keyed by the number without its plus and starts with flag 1;
        // adding Kim must set that flag to 0.
        entry.sourceNumbers.add("15552003");
        entry.flags.add(1);
        contacts.contactsByNumber.put("15552003", entry);

        added[0] = null;
        contacts.addContact(kim, null, args -> added[0] = args[0]);
        ServerCall.idleUntil(() -> added[0] != null);
        assertEquals(true, added[0]);
        assertEquals(Integer.valueOf(0), entry.flags.get(0));
    }
}
