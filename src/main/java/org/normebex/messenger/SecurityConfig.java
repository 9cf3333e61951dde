package org.normebex.messenger;

import org.normebex.tgnet.TLRPC2;

/**
 * How an account proves itself before a protected action (ending sessions): mode 1 by its login
 * password, when it has one (as the last verify status said), else 0 by a code sent to its phone
 * or email.
 */
public class SecurityConfig {

    private static final SecurityConfig[] Instance = new SecurityConfig[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static synchronized SecurityConfig getInstance(int num) {
        if (Instance[num] == null) {
            Instance[num] = new SecurityConfig(num);
        }
        return Instance[num];
    }

    private SecurityConfig(int num) {
        currentAccount = num;
    }

    public int getVerifyMode() {
        TLRPC2.PasswordSettings settings = UserConfig.getInstance(currentAccount).passwordSettings;
        return settings != null && settings.hasLoginPassword ? 1 : 0;
    }
}
