package org.normebex.messenger;

import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.RequestDelegate;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

/** Sends the account's messages. */
public class SendMessagesHelper {

    /** A photo or file picked to be sent. */
    public static class SendingMediaInfo {
        public String path;
        public String caption;
    }

    /** A message that shares a link, such as the password red packet page, to a dialog. */
    public static class PwdRedPacketMessage {
        public long dialogId;
        public TLRPC2.WebPageMedia media;
    }

    private static final SendMessagesHelper[] Instance = new SendMessagesHelper[UserConfig.MAX_ACCOUNT_COUNT];

    private static final SecureRandom random = new SecureRandom();

    private final int currentAccount;

    public static SendMessagesHelper getInstance(int num) {
        SendMessagesHelper localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (SendMessagesHelper.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new SendMessagesHelper(num);
                }
            }
        }
        return localInstance;
    }

    public SendMessagesHelper(int num) {
        currentAccount = num;
    }

    /**
     * Sends a text message to the dialog peer. The sent message comes back in an Updates reply,
     * which MessagesController takes in before the callback runs.
     */
    public void sendMessage(String message, long peer, MessageObject replyToMsg, MessageObject replyToTopMsg, boolean searchLinks,
                            ArrayList<TLRPC.MessageEntity> entities, TLObject replyMarkup, HashMap<String, String> params) {
        sendMessage(message, peer, replyToMsg, entities, null);
    }

    public void sendMessage(String message, long peer, MessageObject replyToMsg, ArrayList<TLRPC.MessageEntity> entities, RequestDelegate onSent) {
        if (message == null || message.trim().isEmpty()) {
            return;
        }
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer((int) peer);
        req.message = message;
        req.random_id = random.nextLong();
        if (replyToMsg != null) {
            req.reply_to_msg_id = replyToMsg.getId();
        }
        if (entities != null) {
            req.entities = entities;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.Updates) {
                MessagesController.getInstance(currentAccount).processUpdates((TLRPC.Updates) response, false);
            }
            if (onSent != null) {
                onSent.run(response, error);
            }
        });
    }
}
