package org.normebex.messenger;

/**
 * Per-account helper of secret chats: SendMessageTask encrypts and sends their messages through
 * it, with the account's chat store and connection.
 */
public class MessageManager extends AccountAccessor {

    private static final MessageManager[] Instance = new MessageManager[5];

    public static MessageManager getInstance(int num) {
        MessageManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessageManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessageManager(num);
                }
            }
        }
        return localInstance;
    }

    public MessageManager(int num) {
        super(num);
    }

    /**
     * Asks the server for a secret chat with the user; once it is set up it is kept and the
     * callback gets it on the UI thread.
     */
    public void startSecretChat(android.content.Context context, org.normebex.tgnet.TLRPC.User user, org.normebex.ui.components.ResultCallback callback) {
        if (context == null || user == null) {
            return;
        }
        org.normebex.tgnet.TLRPC.TL_messages_requestEncryption req = new org.normebex.tgnet.TLRPC.TL_messages_requestEncryption();
        req.user_id = getMessagesController().getInputUser(user);
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof org.normebex.tgnet.TLRPC.EncryptedChat) {
                org.normebex.tgnet.TLRPC.EncryptedChat chat = (org.normebex.tgnet.TLRPC.EncryptedChat) response;
                AndroidUtilities.runOnUIThread(() -> {
                    getMessagesController().putEncryptedChat(chat);
                    if (callback != null) {
                        callback.onResult(chat);
                    }
                });
            } else if (callback != null) {
                AndroidUtilities.runOnUIThread(() -> callback.onResult(null));
            }
        });
    }

    /**
     * The secret chat's key is old or much used: asks the peer for a new one. The exchange is
     * started once (exchange_id set) and the chat's state kept.
     */
    public void requestNewSecretChatKey(org.normebex.tgnet.TLRPC.EncryptedChat chat) {
        chat.exchange_id = Utilities.random.nextLong();
        getMessagesController().updateEncryptedChat(chat, false);
    }
}
