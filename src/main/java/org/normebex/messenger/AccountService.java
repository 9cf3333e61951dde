package org.normebex.messenger;

/** An account's service, as AccountAccessor hands it out. */
public class AccountService {

    private static final AccountService[] Instance = new AccountService[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static AccountService getInstance(int num) {
        AccountService localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (AccountService.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new AccountService(num);
                }
            }
        }
        return localInstance;
    }

    public AccountService(int num) {
        currentAccount = num;
    }
}
