package org.normebex.messenger.query;

import org.normebex.messenger.UserConfig;

/** An account's shared media types, as AccountAccessor hands it out. */
public class SharedMediaType {

    private static final SharedMediaType[] Instance = new SharedMediaType[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static SharedMediaType getInstance(int num) {
        SharedMediaType localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (SharedMediaType.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new SharedMediaType(num);
                }
            }
        }
        return localInstance;
    }

    public SharedMediaType(int num) {
        currentAccount = num;
    }
}
