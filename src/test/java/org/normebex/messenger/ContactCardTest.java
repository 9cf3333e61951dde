/*
 * Robolectric test of a shared contact card, sent through ServerCall to the MessengerServer.
 * Accounts 0, 1 and 2 sign up as Ann, Bob and Cid. Ann renames her copy of Bob to "Robert" and
 * sends it to Cid, then Cid's history with Ann is read from the server until the card arrives.
 * After the test, forgetState cleans the controllers of all three accounts and stops the server at
 * the configured address.
 */
package org.normebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A profile shares a user as a contact card (SendMessagesHelper.sendContact): the card arrives
 * with the user's own phone and name as the server knows them, not what the sender's copy says.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCardTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Builds a plain InputPeer holding only the user id and returns the server's messages for that
     * account's dialog with the peer.
     */
    private static ArrayList<TLRPC.Message> history(int account, int peer) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = peer;
        return ((TLRPC.MessagesResponse) ServerCall.send(account, req).response).messages;
    }

    @Test
    public void aSharedContactArrivesWithTheUsersOwnNameAndPhone() {
        TLRPC.User ann = ServerCall.signUp(0, "+15553501", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553502", "Bob");
        TLRPC.User cid = ServerCall.signUp(2, "+15553503", "Cid");
        // Ann's controller must know Cid before a message can be addressed to his id.
        MessagesController.getInstance(0).putUser(cid, false);
        // Only the sender's local object changes; the "Bob" checked below shows the card is not
        // filled from it.
        bob.first_name = "Robert";

        SendMessagesHelper.getInstance(0).sendContact(bob, cid.id, null, null, null);
        // The send is asynchronous, so the test polls the server until exactly one message is in
        // Cid's dialog with Ann.
        ServerCall.idleUntil(() -> history(2, ann.id).size() == 1);

        TLRPC.Message message = history(2, ann.id).get(0);
        assertTrue(message.media instanceof TLRPC.TL_messageMediaContact);
        TLRPC.TL_messageMediaContact card = (TLRPC.TL_messageMediaContact) message.media;
        assertEquals(bob.id, card.user_id);
        assertEquals("Bob", card.first_name);
        // The phone arrives without its leading plus: "+15553502" becomes "15553502".
        assertEquals("15553502", card.phone_number);
    }
}
