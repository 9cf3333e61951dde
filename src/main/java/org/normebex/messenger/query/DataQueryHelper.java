package org.normebex.messenger.query;

import org.normebex.messenger.UserConfig;

/** An account's data query helper, as AccountAccessor hands it out. */
public class DataQueryHelper {

    private static final DataQueryHelper[] Instance = new DataQueryHelper[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    /** The attach menu's entries that bots added; the menu shows itself once none is left. */
    public final java.util.ArrayList<Object> entries = new java.util.ArrayList<>();

    /** The bots offered in the attach menu; their hint shows only when there is one. */
    public final java.util.ArrayList<org.normebex.tgnet.TLRPC.User> attachBots = new java.util.ArrayList<>();

    public static DataQueryHelper getInstance(int num) {
        DataQueryHelper localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (DataQueryHelper.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new DataQueryHelper(num);
                }
            }
        }
        return localInstance;
    }

    public DataQueryHelper(int num) {
        currentAccount = num;
    }
}
