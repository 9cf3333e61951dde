/*
 * Drives the contacts tab with two accounts against the server reached through ServerCall. Each
 * test signs accounts up and may seed contacts or requests with direct server calls. It then
 * builds a LaunchActivity for an account through contactsTab and clicks rows, buttons and
 * bottom-sheet cells found by their shown text. Waiting goes through ServerCall.idleUntil, and
 * most lookups force a 480x800 layout first. The static lastApp holds the most recently built
 * activity, UserConfig.selectedAccount decides which account that activity starts as, and teardown
 * clears both accounts and resets the selection to 0.
 */
package org.normebex.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.find;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.Contact.AddContactFragment;
import org.normebex.ui.Contact.NewFriendsFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.fragments.ContactsListAdapter;
import org.normebex.ui.myviews.LetterSectionsView;
import org.normebex.ui.myviews.slidelayout.SlideDeleteView;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.normebex.ui.ptcells.ContactApplyCell;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The contacts tab with two accounts: one finds the other by username and asks to be friends, the
 * other accepts in new friends; both list each other, search finds the contact, delete removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /**
     * Initialised when JUnit constructs the instance for each test, before the test body runs.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // Message caches, contacts and config are cleared for both account indexes the tests use.
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
            ContactsController.getInstance(account).cleanup();
            UserConfig.getInstance(account).clearConfig();
        }
        // contactsTab changes the selected account, so it goes back to 0 for the next test.
        UserConfig.selectedAccount = 0;
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    @Test
    public void aRequestSentByUsernameAndAcceptedMakesBothContactsWhoAreFoundAndDeleted() {
        // Bob signs up and takes the username "bobby" before Ann signs up, so Ann's search has
        // something to find.
        ServerCall.signUp(1, "+15558002", "Bob");
        TLRPC.TL_account_updateUsername name = new TLRPC.TL_account_updateUsername();
        name.username = "bobby";
        ServerCall.send(1, name);
        ServerCall.signUp(0, "+15558001", "Ann");

        // Ann: the main screen's add-contact item opens the user search; by username; the row's add button.
        contactsTab(0);
        LaunchActivity annApp = lastApp;
        AddContactFragment add = new AddContactFragment();
        assertTrue(annApp.getLastFragment().presentFragment(add));
        SearchView userSearch = find(add.getFragmentView(), SearchView.class);
        userSearch.getEditText().setText("bobby");
        // Triggering the search editor action starts the search the way the keyboard's search key
        // would.
        userSearch.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ServerCall.idleUntil(() -> texts(add.getFragmentView()).contains("Bob"));
        View bobRow = row(add.getFragmentView(), "Bob");
        assertNotNull(bobRow);
        ((ViewGroup) bobRow).getChildAt(2).performClick();
        // hasRequest asks the server directly, so this checks that the request was stored for Bob,
        // not just that the UI reacted.
        ServerCall.idleUntil(() -> hasRequest(1));
        assertTrue(hasRequest(1));

        // Bob: contacts tab, its new friends row (counting the request pushed to him), Ann's request there accepted.
        ContactsView bobContacts = contactsTab(1);
        LaunchActivity bobApp = lastApp;
        // The row's label carries the pending count, "(1)" for Ann's single request.
        row(bobContacts, "New friends (1)").performClick();
        NewFriendsFragment requests = (NewFriendsFragment) bobApp.getLastFragment();
        ServerCall.idleUntil(() -> find(requests.getFragmentView(), ContactApplyCell.class) != null
                && texts(requests.getFragmentView()).contains("Ann"));
        ContactApplyCell annRow = find(requests.getFragmentView(), ContactApplyCell.class);
        TextView accept = button(annRow, "Add");
        assertNotNull(accept);
        accept.performClick();
        // Once the request is accepted, the row's label changes to "Added".
        ServerCall.idleUntil(() -> texts(requests.getFragmentView()).contains("Added"));
        assertTrue(texts(requests.getFragmentView()).contains("Added"));
        // Closing the requests page goes back to Bob's contacts tab, which must then list Ann.
        requests.finishFragment(false);
        ServerCall.idleUntil(() -> texts(bobContacts).contains("Ann"));
        assertTrue(texts(bobContacts).contains("Ann"));

        // Ann sees Bob among her contacts; the search finds him; delete removes him everywhere.
        ContactsView annAgain = contactsTab(0);
        ServerCall.idleUntil(() -> texts(annAgain).contains("Bob"));
        assertTrue(texts(annAgain).contains("Bob"));

        annAgain.showSearchBarAction();
        SearchView search = find(annAgain, SearchView.class);
        search.getEditText().setText("Bo");
        // For "Bo" the name is shown twice, and for "Zed" once. One occurrence therefore comes
        // from the search results and the other stays whatever the query.
        ServerCall.idleUntil(() -> countOf(texts(annAgain), "Bob") == 2);
        assertEquals(2, countOf(texts(annAgain), "Bob"));
        search.getEditText().setText("Zed");
        ServerCall.idleUntil(() -> countOf(texts(annAgain), "Bob") == 1);
        assertEquals(1, countOf(texts(annAgain), "Bob"));
        annAgain.hideSearch(false);

        assertTrue(row(annAgain, "Bob").performLongClick());
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Lays out the sheet at phone size before its cells are searched.
        texts(sheet);
        BottomSheet.BottomSheetCell remove = sheetCell(sheet, "Remove friend");
        assertNotNull(remove);
        remove.performClick();
        ((AlertDialog2) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        ServerCall.idleUntil(() -> !texts(annAgain).contains("Bob"));
        assertFalse(texts(annAgain).contains("Bob"));
        // Both server lists come back empty, so removal takes the contact off both sides.
        TLRPC.ContactsResponse annList = (TLRPC.ContactsResponse) ServerCall.send(0, new TLRPC.GetContactsRequest()).response;
        assertTrue(annList.contacts.isEmpty());
        TLRPC.ContactsResponse bobList = (TLRPC.ContactsResponse) ServerCall.send(1, new TLRPC.GetContactsRequest()).response;
        assertTrue(bobList.contacts.isEmpty());
    }

    @Test
    public void aUserSearchWithNoMatchShowsTheNoResultText() {
        ServerCall.signUp(1, "+15558012", "Bob");
        ServerCall.signUp(0, "+15558011", "Ann");
        contactsTab(0);
        AddContactFragment add = new AddContactFragment();
        assertTrue(lastApp.getLastFragment().presentFragment(add));
        SearchView userSearch = find(add.getFragmentView(), SearchView.class);
        userSearch.getEditText().setText("nobody");
        userSearch.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ServerCall.idleUntil(() -> texts(add.getFragmentView()).contains("No contact for search result"));
        assertTrue(texts(add.getFragmentView()).contains("No contact for search result"));
        // The query matches no one, so Bob must not appear although he exists.
        assertFalse(texts(add.getFragmentView()).contains("Bob"));
    }

    /** The user search, once open, shows its Cancel; Cancel clears the search and its no-result text. */
    @Test
    public void theUserSearchsCancelClearsTheSearch() {
        ServerCall.signUp(0, "+15558031", "Ann");
        contactsTab(0);
        AddContactFragment add = new AddContactFragment();
        assertTrue(lastApp.getLastFragment().presentFragment(add));
        SearchView userSearch = find(add.getFragmentView(), SearchView.class);
        // Clicking the search view opens it, which is what makes its Cancel appear.
        userSearch.performClick();
        userSearch.getEditText().setText("nobody");
        userSearch.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ServerCall.idleUntil(() -> texts(add.getFragmentView()).contains("No contact for search result"));

        TestSetup.tap(userSearch, "Cancel");
        // Cancel empties the query text as well as clearing the no-result line.
        assertEquals("", userSearch.getEditText().getText().toString());
        assertFalse(texts(add.getFragmentView()).contains("No contact for search result"));
    }

    @Test
    public void aRequestDeletedInNewFriendsLeavesTheListAndTheServer() {
        TLRPC.User bob = ServerCall.signUp(1, "+15558022", "Bob");
        ServerCall.signUp(0, "+15558021", "Ann");
        // The request is sent from account 0 straight to the server, aimed at Bob's id through
        // contactApplyFrom; a null error means the server accepted it.
        TLRPC2.ContactApplyRequest ask = new TLRPC2.ContactApplyRequest();
        TLRPC2.InputPeer to = new TLRPC2.InputUserWrapper();
        to.inputUser = new TLRPC.InputUserContact();
        to.inputUser.user_id = bob.id;
        ask.contactApplyFrom = to;
        assertEquals(null, ServerCall.send(0, ask).error);

        ContactsView bobContacts = contactsTab(1);
        row(bobContacts, "New friends (1)").performClick();
        NewFriendsFragment requests = (NewFriendsFragment) lastApp.getLastFragment();
        ServerCall.idleUntil(() -> texts(requests.getFragmentView()).contains("Ann"));
        // Clicking the slide view deletes the request. The hasRequest check after it confirms the
        // server dropped it too, not only the list.
        find(requests.getFragmentView(), SlideDeleteView.class).performClick();
        ServerCall.idleUntil(() -> !texts(requests.getFragmentView()).contains("Ann"));
        assertFalse(texts(requests.getFragmentView()).contains("Ann"));
        assertFalse(hasRequest(1));
    }

    @Test
    public void removingOneOfTwoContactsTakesItOffTheList() {
        TLRPC2.AddContactsRequest add = new TLRPC2.AddContactsRequest();
        for (String name : new String[]{"Bob", "Cid"}) {
            TLRPC2.ContactInput contact = new TLRPC2.ContactInput();
            // Bob and Cid are both signed up on account 1 in turn; each gets its own phone number,
            // picked by name.
            contact.userId = ServerCall.signUp(1, name.equals("Bob") ? "+15558051" : "+15558052", name).id;
            add.contacts.add(contact);
        }
        ServerCall.signUp(0, "+15558050", "Ann");
        // Ann adds both at once with a single request.
        assertEquals(null, ServerCall.send(0, add).error);

        ContactsView contacts = contactsTab(0);
        ServerCall.idleUntil(() -> texts(contacts).contains("Bob") && texts(contacts).contains("Cid"));
        assertTrue(row(contacts, "Bob").performLongClick());
        sheetCell(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove friend").performClick();
        ((AlertDialog2) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        ServerCall.idleUntil(() -> !texts(contacts).contains("Bob"));
        assertFalse(texts(contacts).contains("Bob"));
        // Only the removed contact leaves; the other stays listed.
        assertTrue(texts(contacts).contains("Cid"));
    }

    @Test
    public void inviteFriendsListsThePhoneBookAndInvitesOneBySms() {
        ServerCall.signUp(0, "+15558060", "Ann");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Two people, each a phone row and a name row sharing one contact id and key; Eli has no
        // family name.
        TestSetup.phoneBook(
                new Object[]{1, "k1", Phone.CONTENT_ITEM_TYPE, "+1 555 0101", 2, null, null},
                new Object[]{1, "k1", StructuredName.CONTENT_ITEM_TYPE, "Dora Diaz", "Dora", "Diaz", null},
                new Object[]{2, "k2", Phone.CONTENT_ITEM_TYPE, "+1 555 0102", 2, null, null},
                new Object[]{2, "k2", StructuredName.CONTENT_ITEM_TYPE, "Eli", "Eli", null, null});

        ContactsView contacts = contactsTab(0);
        row(contacts, "Invite friends").performClick();
        View invite = lastApp.getLastFragment().getFragmentView();
        ServerCall.idleUntil(() -> texts(invite).contains("Dora Diaz") && texts(invite).contains("Eli"));
        assertFalse(texts(invite).contains("No contacts"));
        View dora = row(invite, "Dora Diaz");
        button(dora, "Invite").performClick();
        // The next started activity is the SMS intent. Its number keeps the spaces it was stored
        // with, and its body is the account's invite text.
        Intent sms = shadowOf(lastApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+1 555 0101", sms.getDataString());
        assertEquals(ContactsController.getInstance(0).getInviteText(0), sms.getStringExtra("sms_body"));
    }

    @Test
    public void theLetterIndexScrollsTheContactsToTheLetterTapped() {
        String[] names = {"Amy", "Bob", "Cid", "Dan", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jon", "Kim", "Lea", "Max", "Ned", "Zoe"};
        TLRPC2.AddContactsRequest add = new TLRPC2.AddContactsRequest();
        for (int i = 0; i < names.length; i++) {
            TLRPC2.ContactInput contact = new TLRPC2.ContactInput();
            // Phones are "+1555803" followed by 10 through 24, i.e. +155580310 to +155580324, one
            // per name.
            contact.userId = ServerCall.signUp(1, "+1555803" + (10 + i), names[i]).id;
            add.contacts.add(contact);
        }
        ServerCall.signUp(0, "+15558030", "Ann");
        assertEquals(null, ServerCall.send(0, add).error);

        ContactsView contacts = contactsTab(0);
        ServerCall.idleUntil(() -> texts(contacts).contains("Amy"));
        assertTrue(texts(contacts).contains("Amy"));
        // Before the index is touched, Amy is on screen and Zoe is not.
        assertFalse(texts(contacts).contains("Zoe"));
        // The index holds the names' letters: A, B, C ... N, Z.
        ContactsListAdapter adapter = (ContactsListAdapter) find(contacts, RecyclerView.class).getAdapter();
        assertTrue(adapter.getSectionTitles().containsAll(java.util.Arrays.asList("A", "B", "C", "Z")));
        LetterSectionsView index = find(contacts, LetterSectionsView.class);
        // The touch lands (15 - 1) × 16dp / 2 = 112dp below the index's vertical middle, the point
        // the test treats as Z, the last of the 15 letters.
        float y = index.getHeight() / 2f + AndroidUtilities.dp(16) * (names.length - 1) / 2f;
        // The scroll is expected to happen during dispatch, since the list is checked right after
        // UP with no idling.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, index.getWidth() / 2f, y, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, index.getWidth() / 2f, y, 0));
        assertTrue(texts(contacts).contains("Zoe"));
        assertFalse(texts(contacts).contains("Amy"));
    }

    @Test
    public void manyContactsSharingNamesAreSortedInTheirSection() {
        ContactsController contacts = ContactsController.getInstance(0);
        java.util.Random random = new java.util.Random(1);
        // 200 users with ids 700000 to 700199 are put straight into the cache and contact list
        // without the server. Each name is "A" followed by one of a to e, drawn from a seeded
        // Random, so names repeat and all fall under section A.
        for (int i = 0; i < 200; i++) {
            TLRPC.User user = new TLRPC.TLUserStub();
            user.id = 700000 + i;
            user.first_name = "A" + (char) ('a' + random.nextInt(5));
            MessagesController.getInstance(0).putUser(user, false);
            TLRPC.ContactRecord contact = new TLRPC.ContactRecord();
            contact.user_id = user.id;
            contacts.contactList.add(contact);
        }
        boolean[] sorted = new boolean[1];
        contacts.sortContacts(args -> sorted[0] = true);
        ServerCall.idleUntil(() -> sorted[0]);
        List<TLRPC.ContactRecord> section = contacts.sectionMap.get("A");
        assertEquals(200, section.size());
        // Neighbours are compared with compareTo <= 0, so equal names may sit in either order but
        // the section must never go backwards.
        for (int i = 1; i < section.size(); i++) {
            String before = MessagesController.getInstance(0).getUser(section.get(i - 1).user_id).first_name;
            assertTrue(before.compareTo(MessagesController.getInstance(0).getUser(section.get(i).user_id).first_name) <= 0);
        }
    }

    /** Whether the account has a friend request waiting on the server. */
    private static boolean hasRequest(int account) {
        // A pending request shows up as at least one entry in the response's other_updates.
        TLRPC2.UpdatesCombined res = (TLRPC2.UpdatesCombined) ServerCall.send(account, new TLRPC2.ContactApplyListRequest()).response;
        return !res.other_updates.objects.isEmpty();
    }

    /** Starts the app for the account, as LaunchActivity does, and shows its contacts tab. */
    private static LaunchActivity lastApp;

    /**
     * lastApp is overwritten on every call, so after a second call it refers only to the newest
     * activity.
     */
    private static ContactsView contactsTab(int account) {
        // The account is selected before the activity is built, so the activity starts signed in
        // as that account.
        UserConfig.selectedAccount = account;
        LaunchActivity app = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        lastApp = app;
        // The account must already be signed up; otherwise the top fragment is not the main screen
        // and the assertion fails.
        assertTrue(app.getLastFragment() instanceof MainActivity_V2);
        MainActivity_V2 main = (MainActivity_V2) app.getLastFragment();
        main.getBottomBar().getContactLayout().performClick();
        ViewPager pager = find(main.getFragmentView(), ViewPager.class);
        ContactsView contacts = find(pager, ContactsView.class);
        // The layout pass lets the pager settle; the pager must then be scrolled exactly to the
        // contacts page's left edge.
        texts(main.getFragmentView());
        assertEquals(contacts.getLeft(), pager.getScrollX());
        return contacts;
    }

    /**
     * Counts exact matches only, so "Bobby" would not count as "Bob".
     */
    private static int countOf(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            if (t.equals(text)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Depth-first, the view before its children. It returns the first TextView with exactly this
     * text and a click listener, or null.
     */
    private static TextView button(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BottomSheet.BottomSheetCell sheetCell(View view, String text) {
        // Matches the cell's text exactly. Unlike the row search, it does not check visibility.
        if (view instanceof BottomSheet.BottomSheetCell && text.contentEquals(((BottomSheet.BottomSheetCell) view).getText().toString())) {
            return (BottomSheet.BottomSheetCell) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BottomSheet.BottomSheetCell found = sheetCell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The deepest clickable view that holds the text: a list row. */
    private static View row(View view, String text) {
        texts(view);
        return rowIn(view, text);
    }

    private static View rowIn(View view, String text) {
        // Children are searched before the view itself, so the deepest shown view that is
        // clickable or long-clickable and holds the text wins. A hidden group is never descended
        // into.
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        if (view.isShown() && (view.hasOnClickListeners() || view.isLongClickable()) && textsOf(view).contains(text)) {
            return view;
        }
        return null;
    }

    private static List<String> textsOf(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts shown, after a layout pass at a phone's size. */
    private static List<String> texts(View view) {
        // Callers get the shown texts in depth-first order after an exact 480x800 layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return textsOf(view);
    }
}
