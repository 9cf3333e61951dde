package org.normebex.messenger.query;

import org.normebex.messenger.UserConfig;

import java.util.ArrayList;

/**
 * An account's queue of moment messages waiting to be seen: while it holds any, the discover tab
 * keeps its dot.
 */
public class MessagesQuery {

    private static final MessagesQuery[] Instance = new MessagesQuery[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final ArrayList<Object> pendingList = new ArrayList<>();

    public static MessagesQuery getInstance(int num) {
        MessagesQuery localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesQuery.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesQuery(num);
                }
            }
        }
        return localInstance;
    }

    public MessagesQuery(int num) {
        currentAccount = num;
    }

    public ArrayList<Object> getPendingList() {
        return pendingList;
    }

    /** Loads the online statuses (the server's and the user's); statusListLoaded brings them. */
    public void loadStatuses(int offset, boolean cache, boolean force) {
        org.normebex.messenger.MessagesController.getInstance(currentAccount).refreshUserStatus();
    }
}
