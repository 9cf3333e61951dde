package org.normebex.messenger;

import android.content.Context;
import android.content.SharedPreferences;

/** Per-account configuration: who is logged in on each account slot, kept in SharedPreferences. */
public class UserConfig {

    public static final int MAX_ACCOUNT_COUNT = 3;
    public static int selectedAccount;

    private static final UserConfig[] Instance = new UserConfig[MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    private long clientUserId;
    private boolean configLoaded;

    public static UserConfig getInstance(int num) {
        UserConfig localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (UserConfig.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new UserConfig(num);
                }
            }
        }
        return localInstance;
    }

    public UserConfig(int instance) {
        currentAccount = instance;
    }

    private SharedPreferences getPreferences() {
        String name = currentAccount == 0 ? "userconfing" : "userconfig" + currentAccount;
        return ApplicationLoader.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void loadConfig() {
        synchronized (this) {
            if (configLoaded) {
                return;
            }
            clientUserId = getPreferences().getLong("clientUserId", 0);
            configLoaded = true;
        }
    }

    public void saveConfig() {
        synchronized (this) {
            getPreferences().edit().putLong("clientUserId", clientUserId).apply();
        }
    }

    public long getClientUserId() {
        loadConfig();
        return clientUserId;
    }

    public void setClientUserId(long id) {
        loadConfig();
        clientUserId = id;
        saveConfig();
    }

    /** True while the account is not activated: the action bar's menu then answers only its back button. */
    public boolean isEnabled() {
        return !isClientActivated();
    }

    public boolean isClientActivated() {
        return getClientUserId() != 0;
    }

    /** The app-lock passcode's hash; empty while no passcode is set. */
    public static String passcodeHash = "";

    public static boolean hasPasscode() {
        return passcodeHash.length() > 0;
    }
}
