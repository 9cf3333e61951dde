package org.normebex.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;

/** Signing the account out. */
public class AccountController {

    private static final AccountController[] Instance = new AccountController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static AccountController getInstance(int num) {
        AccountController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (AccountController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new AccountController(num);
                }
            }
        }
        return localInstance;
    }

    public AccountController(int num) {
        currentAccount = num;
    }

    /**
     * Ends the session on the server when sendRequest is set, then forgets the account here: its
     * user, settings, cached users and chats, pending requests and the connection's auth key; then
     * tells its observers.
     */
    public void performLogout(boolean sendRequest) {
        ConnectionsManager connectionsManager = ConnectionsManager.getInstance(currentAccount);
        if (sendRequest) {
            connectionsManager.sendRequest(new TLRPC.TL_auth_logOut(), null);
        }
        UserConfig.getInstance(currentAccount).clearConfig();
        MessagesController.getInstance(currentAccount).cleanup();
        connectionsManager.cleanup();
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.accountLoggedOut, currentAccount);
    }

    /** The state of the account's connection (ConnectionsManager.ConnectionState*; 3 is connected). */
    public int getAccountState() {
        return ConnectionsManager.getInstance(currentAccount).getConnectionState();
    }

    /** The account's main settings file: "mainconfig", with the account number after it for accounts past the first. */
    public SharedPreferences getMainSettings() {
        String name = currentAccount == 0 ? "mainconfig" : "mainconfig" + currentAccount;
        return ApplicationLoader.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getClientUserId() {
        return UserConfig.getInstance(currentAccount).getClientUserId();
    }

    /** Whether the account may show its own QR code (the "Me" page's QR button). */
    public boolean canShowQrCode = true;

    /** Asks the account's chat list to load again, as after its notification settings changed. */
    public void setNeedReload(boolean reload) {
        if (reload) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
        }
    }

    /**
     * Binds the Google account of the id token to this account; the callback gets the reply or the
     * error. With notify set, a successful bind also tells the screens that the bind info changed.
     */
    public void bindGoogleToken(String idToken, boolean notify, java.util.function.Consumer<Object[]> callback) {
        org.normebex.tgnet.TLRPC2.GoogleBindRequest request = new org.normebex.tgnet.TLRPC2.GoogleBindRequest();
        request.token = idToken;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null && notify) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.bindInfoUpdated);
            }
            callback.accept(new Object[]{error != null ? error : response});
        }));
    }

    /** Lets the server recommend this account to others, as the privacy screen's switch does. */
    public void setRecommendFriendEnabled(boolean enabled) {
        PrivacyState.getInstance(currentAccount).setRecommendFriend(enabled);
    }
}
