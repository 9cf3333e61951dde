package org.normebex.messenger.redpacket;

import org.normebex.messenger.UserConfig;

/** An account's red packet manager, as AccountAccessor hands it out. */
public class RedpacketManager {

    private static final RedpacketManager[] Instance = new RedpacketManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static RedpacketManager getInstance(int num) {
        RedpacketManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (RedpacketManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new RedpacketManager(num);
                }
            }
        }
        return localInstance;
    }

    public RedpacketManager(int num) {
        currentAccount = num;
    }
}
