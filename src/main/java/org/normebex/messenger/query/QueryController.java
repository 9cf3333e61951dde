/*
 * Hands out one QueryController per account index, created lazily by getInstance and kept in the
 * static array. Each instance stores just the account number it was built for.
 */
package org.normebex.messenger.query;

import org.normebex.messenger.UserConfig;

/** An account's query controller, as AccountAccessor hands it out. */
public class QueryController {

    private static final QueryController[] Instance = new QueryController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static QueryController getInstance(int num) {
        QueryController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (QueryController.class) {
                // A second read inside the synchronized block stops a thread that waited for the
                // lock from replacing the instance another thread just stored.
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new QueryController(num);
                }
            }
        }
        return localInstance;
    }

    public QueryController(int num) {
        currentAccount = num;
    }
}
