package org.normebex.messenger;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import x260ky.m720gs.a2m0t.wz00h.R;

/** needDeleteDialog, as a group's profile posts it when its member leaves: the member is out of the group on the server. */
@RunWith(RobolectricTestRunner.class)
public class LeaveGroupTest {

    @After
    public void stop() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    @Test
    public void leavingAGroupTakesTheMemberOutOnTheServer() {
        // Lena signs up on account 1 and creates the group; Milo on account 0 is the member who
        // leaves.
        ServerCall.signUp(1, "+15557232", "Lena");
        TLRPC.User milo = ServerCall.signUp(0, "+15557231", "Milo");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Book club";
        // Account 1's controller builds the input user for Milo, because account 1 is the one
        // sending the request.
        create.users.add(MessagesController.getInstance(1).getInputUser(milo));
        TLRPC.Chat chat = ((TLRPC.Updates) ServerCall.send(1, create).response).chats.get(0);
        // Account 0 did not create the chat, so it is put into its controller before the
        // notification refers to it by id.
        MessagesController.getInstance(0).putChat(chat, false);

        // The dialog id passed is the chat id negated and widened to long.
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.needDeleteDialog, (long) -chat.id, false, null, false);

        TLRPC.TL_messages_getFullChat full = new TLRPC.TL_messages_getFullChat();
        full.chat_id = chat.id;
        // Each evaluation sends a fresh getFullChat from account 1. It returns true only once no
        // participant carries Milo's id, so the result changes after the leave reaches the server.
        BooleanSupplier left = () -> {
            for (TLRPC.ChatParticipant p : ((TLRPC.ChatFull) ServerCall.send(1, full).response).participants.participants) {
                if (p.user_id == milo.id) {
                    return false;
                }
            }
            return true;
        };
        ServerCall.idleUntil(left);
        // Re-checks after idling, so the test fails if idleUntil returned with Milo still listed.
        assertTrue(left.getAsBoolean());
    }
}
