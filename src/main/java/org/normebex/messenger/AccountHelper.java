package org.normebex.messenger;

/** An account's helper, as AccountAccessor hands it out. */
public class AccountHelper {

    private static final AccountHelper[] Instance = new AccountHelper[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static AccountHelper getInstance(int num) {
        AccountHelper localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (AccountHelper.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new AccountHelper(num);
                }
            }
        }
        return localInstance;
    }

    public AccountHelper(int num) {
        currentAccount = num;
    }
}
