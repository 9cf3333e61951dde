package org.normebex.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TgStream;

import java.util.ArrayList;

/** Per-account configuration: who is logged in on each account slot, kept in SharedPreferences. */
public class UserConfig {

    public static final int MAX_ACCOUNT_COUNT = 5;
    public static int selectedAccount;

    /** App passcode: its hash and salt, its type, and the auto-lock delay in seconds (0: off). */
    public static String passcodeHash = "";
    public static byte[] passcodeSalt = new byte[0];
    public static int passcodeType;
    public static int autoLockIn = 60 * 60;
    public static boolean useFingerprint = true;
    public static boolean allowScreenshots;
    public static boolean appLocked;

    private static final UserConfig[] Instance = new UserConfig[MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    private int clientUserId;
    private boolean clientActivated;
    private TLRPC.User currentUser;
    private boolean configLoaded;
    public int contactsSyncTime;
    public int savedContactsCount;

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

    /** The account slots that have a logged-in user. */
    public static ArrayList<Integer> getActivatedAccounts() {
        ArrayList<Integer> accounts = new ArrayList<>();
        for (int a = 0; a < MAX_ACCOUNT_COUNT; a++) {
            if (getInstance(a).isClientActivated()) {
                accounts.add(a);
            }
        }
        return accounts;
    }

    public static ArrayList<Integer> getActivatedAccountsSubset() {
        return getActivatedAccounts();
    }

    /** The first account slot with no logged-in user, where another account can be added; -1 when all are taken. */
    public static int getFreeAccount() {
        for (int a = 0; a < MAX_ACCOUNT_COUNT; a++) {
            if (!getInstance(a).isClientActivated()) {
                return a;
            }
        }
        return -1;
    }

    public static boolean hasPasscode() {
        return passcodeHash.length() > 0;
    }

    /** Whether the chats are hidden behind the lock; the lock itself is the app passcode. */
    public static boolean chatLocked;

    public static boolean hasChatLock() {
        return hasPasscode();
    }

    public SharedPreferences getPreferences() {
        String name = currentAccount == 0 ? "userconfing" : "userconfig" + currentAccount;
        return ApplicationLoader.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void loadConfig() {
        synchronized (this) {
            if (configLoaded) {
                return;
            }
            SharedPreferences preferences = getPreferences();
            clientUserId = preferences.getInt("clientUserId", 0);
            clientActivated = preferences.getBoolean("clientActivated", clientUserId != 0);
            contactsSyncTime = preferences.getInt("contactsSyncTime", 0);
            savedContactsCount = preferences.getInt("savedContactsCount", 0);
            String user = preferences.getString("user", null);
            if (user != null) {
                TgStream stream = new TgStream(Base64.decode(user, Base64.DEFAULT));
                currentUser = TLRPC.User.deserialize(stream, stream.readInt32(false), false);
            }
            loadPasscode();
            configLoaded = true;
        }
    }

    public void saveConfig(boolean withUser) {
        synchronized (this) {
            SharedPreferences.Editor editor = getPreferences().edit()
                    .putInt("clientUserId", clientUserId)
                    .putBoolean("clientActivated", clientActivated)
                    .putInt("contactsSyncTime", contactsSyncTime)
                    .putInt("savedContactsCount", savedContactsCount);
            if (withUser) {
                if (currentUser != null) {
                    TgStream stream = new TgStream();
                    currentUser.serializeToStream(stream);
                    editor.putString("user", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
                } else {
                    editor.remove("user");
                }
            }
            editor.apply();
            savePasscode();
        }
    }

    public int getClientUserId() {
        loadConfig();
        return clientUserId;
    }

    public void setClientUserId(int id) {
        loadConfig();
        clientUserId = id;
        saveConfig(false);
    }

    public int getId() {
        return getClientUserId();
    }

    public int getUserId() {
        return getClientUserId();
    }

    /** Set while the screen is in landscape; the discover page lays out by it. */
    public boolean isLandscape;
    /** One-shot requests the main screen takes up when it resumes: open its first page, show the QR dialog. */
    public boolean openFirstPage;
    public boolean showQrDialog;
    /** An action left for the main screen, dropped when it resumes. */
    public Object pendingAction;

    /** Loads the account's own full profile from the server. */
    public void loadUserInfo() {
        TLRPC.User user = getCurrentUser();
        if (user != null) {
            MessagesController.getInstance(currentAccount).loadFullUser(user, 0, true);
        }
    }

    /** Reads the account's chat settings (wallpaper, text size, send key) again. */
    public void loadChatSettings() {
        org.normebex.messenger.config.AppConfig.getInstance(currentAccount).load();
    }

    /** The user id of the selected account. */
    public static int getCurrentUid() {
        return getInstance(selectedAccount).getClientUserId();
    }

    public TLRPC.User getCurrentUser() {
        loadConfig();
        return currentUser;
    }

    public void setCurrentUser(TLRPC.User user) {
        loadConfig();
        currentUser = user;
        clientUserId = user == null ? 0 : user.id;
    }

    /** True while the account is not activated: the action bar's menu then answers only its back button. */
    public boolean isEnabled() {
        return !isClientActivated();
    }

    /** A logged-in account syncs its contacts; ContactsController.syncContacts skips a list already held. */
    public boolean needsSync() {
        return isClientActivated();
    }

    public boolean isClientActivated() {
        loadConfig();
        return clientActivated && currentUser != null;
    }

    public void setClientActivated(boolean value) {
        loadConfig();
        clientActivated = value;
    }

    /** The token other services (gRPC, mini programs) know this account's session by. */
    public String getAuthToken() {
        return String.format(java.util.Locale.US, "%016x", ConnectionsManager.getInstance(currentAccount).getAuthKeyId());
    }

    public boolean isPremium() {
        TLRPC.User user = getCurrentUser();
        return user != null && user.premium;
    }

    /** Forgets the account's user and settings, as after a logout. */
    public void clearConfig() {
        getPreferences().edit().clear().apply();
        synchronized (this) {
            currentUser = null;
            clientUserId = 0;
            clientActivated = false;
            contactsSyncTime = 0;
            savedContactsCount = 0;
            configLoaded = true;
            emailBound = false;
        }
    }

    /** Whether the account has bound an email to its wallet's pay password. */
    public boolean emailBound;

    /** Reads the account's saved config again. */
    public void refreshUserConfig() {
        loadConfig();
    }

    /** Whether the signed-in user has a phone number on the account. */
    public boolean isPhoneBound() {
        TLRPC.User user = getCurrentUser();
        return user != null && user.phone != null && !user.phone.isEmpty();
    }

    /** Seconds of the device's uptime when the app last went to the background. */
    public static int lastPauseTime;

    private static SharedPreferences passcodePreferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("passcodeconfig", Context.MODE_PRIVATE);
    }

    /** The app passcode and its lock settings, kept for all accounts in one file. */
    private static void savePasscode() {
        passcodePreferences().edit()
                .putString("passcodeHash", passcodeHash)
                .putString("passcodeSalt", Base64.encodeToString(passcodeSalt, Base64.DEFAULT))
                .putInt("passcodeType", passcodeType)
                .putInt("autoLockIn", autoLockIn)
                .putBoolean("useFingerprint", useFingerprint)
                .putBoolean("allowScreenshots", allowScreenshots)
                .putBoolean("appLocked", appLocked)
                .apply();
    }

    private static void loadPasscode() {
        SharedPreferences preferences = passcodePreferences();
        passcodeHash = preferences.getString("passcodeHash", passcodeHash);
        String salt = preferences.getString("passcodeSalt", null);
        if (salt != null) {
            passcodeSalt = Base64.decode(salt, Base64.DEFAULT);
        }
        passcodeType = preferences.getInt("passcodeType", passcodeType);
        autoLockIn = preferences.getInt("autoLockIn", autoLockIn);
        useFingerprint = preferences.getBoolean("useFingerprint", useFingerprint);
        allowScreenshots = preferences.getBoolean("allowScreenshots", allowScreenshots);
        appLocked = preferences.getBoolean("appLocked", appLocked);
    }

    // ---- The main screen's state and the loads it starts when it opens ----

    /** The pinned dialogs come at the head of the chat list's reply: this loads the chat list. */
    public void loadPinnedDialogs() {
        MessagesController.getInstance(currentAccount).loadDialogs(0, 100, false);
    }

    /** The archive is folder 1 of the dialogs. */
    public void loadFolders() {
        MessagesController.getInstance(currentAccount).loadDialogs(1, 100, false);
    }

    /** The app settings the main screen shows by: which discover entries the user keeps. */
    public void loadAppSettings() {
        MessagesController.getInstance(currentAccount).loadDiscoverySettings();
    }

    /** A logged-in account syncs its contacts with the server. */
    public void syncSettings() {
        ContactsController.getInstance(currentAccount).syncContacts();
    }

    /** True while no user is signed in on this account. */
    public boolean isGuest() {
        return !isClientActivated();
    }

    // ---- More of the loads the main screen starts when it opens ----

    /**
     * Loads the first offset + count dialogs of the chat list; without force a list already held
     * is kept. onLoaded, when given, gets the folder id once the chats have come.
     */
    public void loadDialogs(int offset, int count, boolean fromCache, org.normebex.ui.components.ResultCallback onLoaded, boolean force) {
        MessagesController controller = MessagesController.getInstance(currentAccount);
        if (!force && !controller.getDialogs(0).isEmpty()) {
            if (onLoaded != null) {
                onLoaded.onResult(0);
            }
            return;
        }
        if (onLoaded != null) {
            NotificationCenter center = NotificationCenter.getInstance(currentAccount);
            center.addObserver(new NotificationCenter.NotificationCenterDelegate() {
                @Override
                public void didReceivedNotification(int id, int account, Object... args) {
                    if (args.length > 0 && Integer.valueOf(0).equals(args[0])) {
                        center.removeObserver(this, NotificationCenter.dialogsDidLoad);
                        onLoaded.onResult(0);
                    }
                }
            }, NotificationCenter.dialogsDidLoad);
        }
        controller.loadDialogs(0, offset + count, fromCache);
    }

    /** Asks the server which users the account blocked; blockedUsersDidLoad follows. */
    public void loadBlockedUsers() {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_contacts_getBlocked(), (response, error) -> {
            if (!(response instanceof TLRPC.TL_contacts_blocked)) {
                return;
            }
            // The answer comes on the UI thread in the order the requests went, so an (un)block sent later applies after it.
            ArrayList<TLRPC.User> users = ((TLRPC.TL_contacts_blocked) response).users;
            MessagesController controller = MessagesController.getInstance(currentAccount);
            controller.putUsers(users, false);
            controller.blockedUsers.clear();
            for (TLRPC.User user : users) {
                controller.blockedUsers.add(user.id);
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.blockedUsersDidLoad);
        });
    }

    /** Asks the wallet service for the wallet's main info (coins and balances); walletInfoUpdated brings its JSON. */
    public void loadWalletInfo() {
        org.normebex.tgnet.TLRPC2.ConnectionRequest req = new org.normebex.tgnet.TLRPC2.ConnectionRequest();
        req.header = 6;
        req.data = "{}";
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.CaptchaAnswer) {
                String data = ((TLRPC.CaptchaAnswer) response).data;
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount)
                        .postNotificationName(NotificationCenter.walletInfoUpdated, data));
            }
        });
    }

    /** Loads the sticker sets the account installed; MediaDataController keeps them and posts stickersDidLoad. */
    public void loadStickers() {
        org.normebex.messenger.query.MediaDataController.getInstance(currentAccount).checkStickers(0);
    }

    /**
     * The promoted rows of the chat list come from the ad service, which serves none here: the ad
     * rows left from before are taken out.
     */
    public void loadPromoData() {
        MessagesController controller = MessagesController.getInstance(currentAccount);
        ArrayList<TLRPC.AdItem> ads = new ArrayList<>();
        for (int folder = 0; folder <= 1; folder++) {
            for (TLRPC.Dialog2 dialog : controller.getDialogs(folder)) {
                if (dialog instanceof TLRPC.AdItem) {
                    ads.add((TLRPC.AdItem) dialog);
                }
            }
        }
        controller.removeDialogAds(ads);
    }

    /** Asks the server how often to remind of fraud; the callback gets its IntervalUpdate on the UI thread. */
    public void requestReminderInterval(org.normebex.ui.components.ResultCallback callback) {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new org.normebex.tgnet.TLRPC2.GetIntervalRequest(), (response, error) -> {
            if (response != null) {
                AndroidUtilities.runOnUIThread(() -> callback.onResult(response));
            }
        });
    }

    /** Whether the chat list shows the chats' history rows; on until the user hides them. */
    public boolean isChatHistoryVisible() {
        return getPreferences().getBoolean("chatHistoryVisible", true);
    }

    /** The account's settings; the wallet screens read the pay password state through it. */
    public static UserConfig getAccountConfig(int account) {
        return getInstance(account);
    }

    /** Whether the wallet of the selected account has its pay password set (last wallet info read). */
    public boolean isWalletPasswordSet() {
        return org.normebex.ui.wallet.model.WalletState.getWallet().getPassword_state() == 1;
    }
    /** Whether the account may make game groups (the group type screen shows that card then). */
    public boolean allowGameGroup;

    /** Whether the app is locked by its passcode; meanwhile the Me tab opens only account security. */
    public boolean isLocked() {
        return appLocked;
    }

    /** When the account's premium ends, in seconds (0: no premium bought). */
    public long premiumExpireTime;

    /** The custom status the account's user wears, or null. */
    public org.normebex.tgnet.TLRPC2.OnlineStatus getCurrentStatus() {
        return UserObject.getCustomStatus(currentAccount, MessagesController.getInstance(currentAccount).getUser(getClientUserId()));
    }

    public boolean isCurrentStatus(int statusId) {
        org.normebex.tgnet.TLRPC2.OnlineStatus status = getCurrentStatus();
        return status != null && status.id == statusId;
    }

    public int getCurrentUserId() {
        return getClientUserId();
    }

    /** A person's own account, not a bot's: only those may mute notifications while a status is worn. */
    public boolean isPersonalAccount() {
        TLRPC.User user = getCurrentUser();
        return user != null && !user.bot;
    }

    /** Whether this device's sessions were checked since the others were ended. */
    public boolean sessionsVerified = true;

    /** The state flags the accounts' state is refreshed with. */
    public static int accountFlags;

    /** The logged-in user's id, as the settings screens name it. */
    public int getSelfId() {
        return getClientUserId();
    }

    /** Whether no user is logged in on this account slot. */
    public boolean isLoggedOut() {
        return !isClientActivated();
    }

    public boolean hasPhone() {
        return isPhoneBound();
    }

    /** Whether the signed-in user has a phone number others may see on the profile. */
    public boolean isPhoneVisible() {
        return isPhoneBound();
    }

    public boolean hasEmail() {
        TLRPC.User user = getCurrentUser();
        return user != null && user.email != null && !user.email.isEmpty();
    }

    public boolean hasUsername() {
        TLRPC.User user = getCurrentUser();
        return user != null && user.username != null && !user.username.isEmpty();
    }

    /** An email once bound can't be replaced from the profile. */
    public boolean isEmailRestricted() {
        return hasEmail();
    }

    /** The profile can't be edited while the app is locked by its passcode. */
    public boolean isEditLocked() {
        return isLocked();
    }

    /** The custom status the user wears, or null. */
    public org.normebex.tgnet.TLRPC2.OnlineStatus getOnlineStatus() {
        return getCurrentStatus();
    }

    /** After how many minutes new messages delete themselves; 0: off. */
    public int getAutoDeleteMinutes() {
        return getPreferences().getInt("autoDeleteMinutes", 0);
    }

    /** Whether the user is the one logged in on this account. */
    public boolean isSelf(int userId) {
        return userId != 0 && userId == getClientUserId();
    }

    public void setAutoDeleteMinutes(int minutes) {
        getPreferences().edit().putInt("autoDeleteMinutes", minutes).apply();
    }

    /** What the account is bound to, as its verify status last said (MessagesController.checkVerifyStatus); null before. */
    public TLRPC2.PasswordSettings passwordSettings;

    /** The logged-in user, under the name ConnectErrorReport reads it by. */
    public TLRPC.User currentUser() {
        return getCurrentUser();
    }

    /** Whether the server marks the user restricted: calls and contact actions are not offered. */
    public boolean isRestricted(org.normebex.tgnet.TLRPC.User user) {
        return user != null && user.restricted;
    }

    /** A fresh nonce for a payment whose pay way came without one. */
    public long newNonce() {
        return Utilities.random.nextLong() & Long.MAX_VALUE;
    }
}
