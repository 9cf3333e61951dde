package org.normebex.messenger;

/** An account's own display settings, kept in the account's preferences. */
public class UserSettings {

    private static final UserSettings[] Instance = new UserSettings[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    /** Whether the add-contact screen shows the user's own QR code. */
    public boolean qrCodeVisible = true;

    public static UserSettings getInstance(int num) {
        UserSettings localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (UserSettings.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new UserSettings(num);
                }
            }
        }
        return localInstance;
    }

    private UserSettings(int num) {
        currentAccount = num;
    }

    /** Reads the settings, then posts userSettingsLoaded on the UI thread. */
    public void load() {
        qrCodeVisible = new AccountAccessor(currentAccount).getPreferences().getBoolean("qrCodeVisible", true);
        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.userSettingsLoaded));
    }
}
