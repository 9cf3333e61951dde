/*
 * Holds one QueryStore for each account, made the first time getInstance asks for that index and
 * reused afterwards. The only state is the account number.
 */
package org.normebex.messenger.query;

import org.normebex.messenger.UserConfig;

/** An account's query store, as AccountAccessor hands it out. */
public class QueryStore {

    private static final QueryStore[] Instance = new QueryStore[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static QueryStore getInstance(int num) {
        QueryStore localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (QueryStore.class) {
                // The repeat check under the lock means only the first thread to enter creates the
                // store.
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new QueryStore(num);
                }
            }
        }
        return localInstance;
    }

    public QueryStore(int num) {
        currentAccount = num;
    }
}
