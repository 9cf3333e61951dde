/*
 * Keeps a lazily created QueryManager for each account slot; getInstance returns the same object
 * for the same num, which must be a valid array index.
 */
package org.normebex.messenger.query;

import org.normebex.messenger.UserConfig;

/** An account's query manager, as AccountAccessor hands it out. */
public class QueryManager {

    private static final QueryManager[] Instance = new QueryManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static QueryManager getInstance(int num) {
        QueryManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (QueryManager.class) {
                // Checked again under the class lock, so concurrent first calls still end up
                // sharing one object.
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new QueryManager(num);
                }
            }
        }
        return localInstance;
    }

    public QueryManager(int num) {
        currentAccount = num;
    }
}
