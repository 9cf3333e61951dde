package org.normebex.messenger;

/** An account's state controller, as AccountAccessor hands it out. */
public class AccountStateController {

    private static final AccountStateController[] Instance = new AccountStateController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static AccountStateController getInstance(int num) {
        AccountStateController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (AccountStateController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new AccountStateController(num);
                }
            }
        }
        return localInstance;
    }

    public AccountStateController(int num) {
        currentAccount = num;
    }
}
