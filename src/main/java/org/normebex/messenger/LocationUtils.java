package org.normebex.messenger;

/** An account's location helper, as AccountAccessor hands it out. */
public class LocationUtils {

    private static final LocationUtils[] Instance = new LocationUtils[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static LocationUtils getInstance(int num) {
        LocationUtils localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (LocationUtils.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new LocationUtils(num);
                }
            }
        }
        return localInstance;
    }

    public LocationUtils(int num) {
        currentAccount = num;
    }
}
