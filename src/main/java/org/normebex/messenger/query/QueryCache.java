/*
 * Gives each account index one QueryCache, built on the first request and reused after that. It
 * holds only its account number, and num must lie between 0 and MAX_ACCOUNT_COUNT - 1.
 */
package org.normebex.messenger.query;

import org.normebex.messenger.UserConfig;

/** An account's query cache, as AccountAccessor hands it out. */
public class QueryCache {

    private static final QueryCache[] Instance = new QueryCache[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static QueryCache getInstance(int num) {
        QueryCache localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (QueryCache.class) {
                // The slot is read again under the lock, so two threads that both found null do
                // not each build an instance.
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new QueryCache(num);
                }
            }
        }
        return localInstance;
    }

    public QueryCache(int num) {
        currentAccount = num;
    }
}
