/*
 * Keeps one DataQuery per account slot, created lazily under a class-wide lock.
 */
package org.normebex.messenger.query;

import org.normebex.messenger.UserConfig;

/** An account's data query, as AccountAccessor hands it out. */
public class DataQuery {

    private static final DataQuery[] Instance = new DataQuery[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static DataQuery getInstance(int num) {
        // num must be between 0 and MAX_ACCOUNT_COUNT minus 1, otherwise the array access throws.
        DataQuery localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (DataQuery.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new DataQuery(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * Calling this directly makes an instance that is not stored in the slots getInstance uses.
     */
    public DataQuery(int num) {
        currentAccount = num;
    }
}
