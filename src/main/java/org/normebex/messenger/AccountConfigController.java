package org.normebex.messenger;

import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;

/**
 * An account's configuration the main screen starts from: its saved config and whether the
 * wallet bot is there to talk to (the server knows a bot under the wallet bot's username).
 */
public class AccountConfigController extends AccountAccessor {

    /** The username the wallet bot goes by. */
    public static final String WALLET_BOT_USERNAME = "WalletBot";

    private static final AccountConfigController[] Instance = new AccountConfigController[UserConfig.MAX_ACCOUNT_COUNT];

    /** Set once the server's search found the wallet bot. */
    public volatile boolean walletBotEnabled;

    /** Set once the wallet bot's lookup was answered: the account's config is ready (guidanceConfigLoaded). */
    public volatile boolean configReady;

    public static AccountConfigController getInstance(int num) {
        AccountConfigController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (AccountConfigController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new AccountConfigController(num);
                }
            }
        }
        return localInstance;
    }

    public AccountConfigController(int num) {
        super(num);
    }

    /** Looks the wallet bot up on the server; walletBotEnabled tells whether it is there. */
    public void loadWalletBot() {
        TLRPC.ContactsSearchRequest req = new TLRPC.ContactsSearchRequest();
        req.q = WALLET_BOT_USERNAME;
        req.limit = 20;
        ConnectionsManager.getInstance(accountId).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.SearchResponse) {
                boolean found = false;
                for (TLRPC.User user : ((TLRPC.SearchResponse) response).users) {
                    if (user.bot && WALLET_BOT_USERNAME.equalsIgnoreCase(user.username)) {
                        MessagesController.getInstance(accountId).putUser(user, false);
                        found = true;
                    }
                }
                walletBotEnabled = found;
            }
            // The account's config is ready either way: the main screen may show its guides.
            configReady = true;
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.guidanceConfigLoaded));
        });
    }

    /** Reads the account's saved config and its app settings again. */
    public void loadConfig() {
        getUserConfig().loadConfig();
        getUserConfig().loadChatSettings();
    }
}
