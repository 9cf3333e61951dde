package org.normebex.messenger;

/** An account's red packet controller, as AccountAccessor hands it out. */
public class RedpacketController {

    private static final RedpacketController[] Instance = new RedpacketController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static RedpacketController getInstance(int num) {
        RedpacketController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (RedpacketController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new RedpacketController(num);
                }
            }
        }
        return localInstance;
    }

    public RedpacketController(int num) {
        currentAccount = num;
    }
}
