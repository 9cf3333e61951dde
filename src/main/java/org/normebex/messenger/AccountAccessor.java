/*
 * Ties one account number to that account's controllers, stores, databases and config objects.
 * Each getter passes accountId to the target class's own getInstance, getOrCreate or Companion
 * lookup at call time, so nothing is cached here and no other state is kept. The only getter that
 * ignores the account is the one for the global notification center. The last group of methods
 * builds on the earlier getters: preferences come from AppConfigs2, the user id from UserConfig
 * and server time from ConnectionsManager. Callers that need any of these can hold an accessor
 * instead of a bare account number.
 */
package org.normebex.messenger;

import org.normebex.messenger.ad.AdImageLoaderHolder;
import org.normebex.messenger.config.AppConfig;
import org.normebex.messenger.config.AppConfigs;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.messenger.config.ConfigStore;
import org.normebex.messenger.config.NotifyConfig;
import org.normebex.messenger.pwdRp.PwdRpController;
import org.normebex.messenger.query.DataQuery;
import org.normebex.messenger.query.DataQueryHelper;
import org.normebex.messenger.query.QueryCache;
import org.normebex.messenger.query.QueryController;
import org.normebex.messenger.query.QueryManager;
import org.normebex.messenger.query.QueryStore;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.messenger.redpacket.RedpacketManager;
import org.normebex.messenger.voip.db.VoipDatabase;
import org.normebex.messenger.wallet.WalletRequestManager;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.ui.moment.db.DBHelper;
import org.normebex.ui.nearby.NearbyController;

public class AccountAccessor {
    /**
     * Public and not final. Every getter reads it on each call, so assigning a new value makes all
     * later lookups resolve to that account.
     */
    public int accountId;

    /**
     * No range check is made; the number goes unchanged to each class's lookup.
     */
    public AccountAccessor(int num) {
        this.accountId = num;
    }

    public PwdRpController getPasswordManager() {
        // Classes like this one are reached through their Companion object rather than through a
        // static getInstance.
        return PwdRpController.Companion.get(accountId);
    }

    public RedpacketController getRedpacketController() {
        return RedpacketController.getInstance(accountId);
    }

    public DataQueryHelper getDataQueryHelper() {
        return DataQueryHelper.getInstance(accountId);
    }

    public MessageManager getMessageManager() {
        return MessageManager.getInstance(accountId);
    }

    public SendMessagesHelper getSendMessagesHelper() {
        return SendMessagesHelper.getInstance(accountId);
    }

    public SharedMediaType getSharedMediaType() {
        return SharedMediaType.getInstance(accountId);
    }

    public AppConfigs2 getAppConfigs2() {
        return AppConfigs2.Companion.getInstance(accountId);
    }

    public AccountStateController getAccountStateController() {
        return AccountStateController.getInstance(accountId);
    }

    public QueryController getQueryController() {
        return QueryController.getInstance(accountId);
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(accountId);
    }

    public VoipDatabase getVoipDb() {
        return VoipDatabase.Companion.getInstance(accountId);
    }

    public WalletRequestManager getWalletRequestManager() {
        return WalletRequestManager.Companion.getInstance(accountId);
    }

    public AppConfig getAppConfig() {
        return AppConfig.Companion.getInstance(accountId);
    }

    public AdImageLoaderHolder getAdImageLoaderHolder() {
        return AdImageLoaderHolder.Companion.getInstance(accountId);
    }

    public QueryManager getQueryManager() {
        return QueryManager.getInstance(accountId);
    }

    public RedpacketManager getRedpacketManager() {
        return RedpacketManager.getInstance(accountId);
    }

    public ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(accountId);
    }

    public ApplyStore getApplyStore() {
        return ApplyStore.getInstance(accountId);
    }

    public ContactsController getContactsController() {
        return ContactsController.getInstance(accountId);
    }

    public int getAccountId() {
        return accountId;
    }

    public DBHelper getDBHelper() {
        return DBHelper.Companion.getInstance(accountId);
    }

    public ConfigStore getConfigStore() {
        return ConfigStore.Companion.getInstance(accountId);
    }

    public AccountService getAccountService() {
        return AccountService.getInstance(accountId);
    }

    public DataQuery getDataQuery() {
        return DataQuery.getInstance(accountId);
    }

    public FileLoader getFileLoader() {
        return FileLoader.getInstance(accountId);
    }

    public NotificationCenter getGlobalNotificationCenter() {
        // Not keyed by accountId, so every accessor returns the same global center, unlike
        // getNotificationCenter, which returns the center for this account.
        return NotificationCenter.getGlobalInstance();
    }

    public LocationUtils getLocationUtils() {
        return LocationUtils.getInstance(accountId);
    }

    public AppConfigs getAppConfigs() {
        return AppConfigs.Companion.getOrCreate(accountId);
    }

    public AccountHelper getAccountHelper() {
        return AccountHelper.getInstance(accountId);
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(accountId);
    }

    public QueryStore getQueryStore() {
        return QueryStore.getInstance(accountId);
    }

    public QueryCache getQueryCache() {
        return QueryCache.getInstance(accountId);
    }

    /**
     * Performs the same lookup as getMessagesController. SendMessageTask reaches
     * updateEncryptedChat and setMessageSeq through this name.
     */
    public MessagesController getMessagesStorage() {
        return MessagesController.getInstance(accountId);
    }

    public MomentsProtoController getSecretChatManager() {
        return MomentsProtoController.Companion.getInstance(accountId);
    }

    public NearbyController getNearbyController() {
        return NearbyController.Companion.getInstance(accountId);
    }

    public NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(accountId);
    }

    public NotifyConfig getNotifyConfig() {
        return NotifyConfig.Companion.getOrCreate(accountId);
    }

    public NotificationsController getNotificationsController() {
        return NotificationsController.getInstance(accountId);
    }

    public MediaManager getMediaManager() {
        return MediaManager.getInstance(accountId);
    }

    public AccountController getAccountController() {
        return AccountController.getInstance(accountId);
    }

    public CoinStore getCoinStore() {
        return CoinStore.getInstance(accountId);
    }

    /** The account itself, as the callers that read its preferences name it. */
    public AccountAccessor getAccountInstance() {
        return this;
    }

    /** The account's main settings file (mainconfig), where the server's feature flags are kept. */
    public android.content.SharedPreferences getPreferences() {
        // Each call goes back through getAppConfigs2, so the file read is the one for the current
        // accountId.
        return getAppConfigs2().getMainConfig();
    }

    /** The signed-in user's id. */
    public int getSelfId() {
        // Read fresh from UserConfig on every call; getUserId delegates here, so both always
        // agree.
        return getUserConfig().getClientUserId();
    }

    /** The server's current time in seconds, the clock of the wallet's code countdowns. */
    public int getWaitSeconds() {
        return getConnectionsManager().getCurrentTime();
    }

    /** The signed-in user's id, as the account binding names it. */
    public int getUserId() {
        return getSelfId();
    }

    /** The server's current time in seconds, which stamps the wallet's account bindings. */
    public int getServerTimeOffset() {
        // Returns the same live clock reading as getWaitSeconds, not a stored difference.
        return getConnectionsManager().getCurrentTime();
    }

    /** When the last wallet email code was sent, in seconds of the server's clock (the screens keep it in ms as "smsStartTime"). */
    public long getSmsStartTime() {
        // The stored value is in milliseconds and is cut down by integer division: 5999 ms gives 5
        // s, and a missing key gives 0.
        return getPreferences().getLong("smsStartTime", 0) / 1000;
    }
}
