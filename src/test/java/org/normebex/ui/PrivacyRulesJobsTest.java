/*
 * Checks privacy rules end to end against the stub server. One test picks Nobody on the last-seen
 * rules screen, saves, and checks both the ContactsController cache and the server's own answer.
 * The other test sets the voice-message and added-by-phone rules directly on the server. It then
 * clears the controller and reloads, so the cached rules must come from the server. forgetState
 * clears account 0 and stops the server after each test, so no state carries into the next test.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A privacy rule chosen on its screen is kept by the server and read back by the account. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyRulesJobsTest {

    /**
     * Runs after each test. It stops the server at the address from resources and clears account
     * 0's controller.
     */
    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    @Test
    public void lastSeenSetToNobodyIsKeptAndReadBack() {
        ServerCall.signUp(0, "+15550721", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The privacy screen opens the last-seen row's rules with type 0.
        PrivacyRulesFragment fragment = new PrivacyRulesFragment(0);
        assertTrue(activity.presentFragment(fragment));
        // The option is found by its resource string, so the tap matches whatever locale the test
        // runs in.
        org.normebex.tgnet.TestSetup.tap(fragment.getFragmentView(), activity.getString(R.string.PrivacyNobody));
        // Right-menu item 1 submits the choice. The fragment finishing is the signal that the
        // server answered.
        fragment.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(fragment::isFinishing);
        assertTrue(fragment.isFinishing());
        // The cache slot is 0, the same type the fragment was opened with.
        assertTrue(ContactsController.getInstance(0).getRules(0).get(0) instanceof TLRPC.PrivacyValueDisallowAll);

        // Asks the server directly with the last-seen key, so the check does not depend on the
        // client cache.
        TLRPC.GetPrivacyRulesRequest read = new TLRPC.GetPrivacyRulesRequest();
        read.key = new TLRPC.PrivacyKeyStatusTimestamp();
        TLRPC.PrivacyRulesResponse kept = (TLRPC.PrivacyRulesResponse) ServerCall.send(0, read).response;
        assertEquals(1, kept.rules.size());
        assertTrue(kept.rules.get(0) instanceof TLRPC.PrivacyValueDisallowAll);
    }

    @Test
    public void voiceAndAddedByPhoneRulesAreLoadedAgainAfterLogout() {
        ServerCall.signUp(0, "+15550722", "Ann");
        ContactsController contacts = ContactsController.getInstance(0);
        contacts.loadPrivacyRules();
        // Both flags turning false marks the initial load as answered before the rules are
        // changed.
        ServerCall.idleUntil(() -> !contacts.needsRulesO() && !contacts.needsRulesS());
        for (TLRPC.PrivacyKey key : new TLRPC.PrivacyKey[]{new TLRPC2.PrivacyKeyVoiceMessages(), new TLRPC2.PrivacyKeyAddedByPhone()}) {
            TLRPC.TL_account_setPrivacy set = new TLRPC.TL_account_setPrivacy();
            set.key = key;
            set.rules.add(new TLRPC.TL_privacyValueDisallowAll());
            // A null error means the server accepted the rule for this key.
            assertEquals(null, ServerCall.send(0, set).error);
        }
        // Dropping the cached rules forces the next load to fetch them again. Otherwise the cache
        // would still hold the values loaded before the change.
        contacts.cleanup();
        contacts.loadPrivacyRules();
        ServerCall.idleUntil(() -> !contacts.needsRulesO() && !contacts.needsRulesS());
        // Slots 5 and 6 are where the reload puts the voice-message and added-by-phone rules, in
        // that order.
        assertTrue(contacts.getRules(5).get(0) instanceof TLRPC.PrivacyValueDisallowAll);
        assertTrue(contacts.getRules(6).get(0) instanceof TLRPC.PrivacyValueDisallowAll);
    }
}
