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
}
