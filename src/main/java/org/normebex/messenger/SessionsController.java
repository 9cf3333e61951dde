package org.normebex.messenger;

import org.normebex.messenger.config.AppConfigs;
import org.normebex.tgnet.TLRPC;

/**
 * The account's signed-in sessions as the security screen shows them: how many there are (loaded
 * from the server's authorizations) and whether the account allows logins on several devices at
 * once, kept in the account's AppConfigs.
 */
public class SessionsController extends AccountAccessor {

    private static final SessionsController[] instances = new SessionsController[UserConfig.MAX_ACCOUNT_COUNT];

    private int sessionsCount = -1;
    private boolean loadingSessions;

    public static SessionsController getInstance(int num) {
        SessionsController local = instances[num];
        if (local == null) {
            synchronized (SessionsController.class) {
                local = instances[num];
                if (local == null) {
                    instances[num] = local = new SessionsController(num);
                }
            }
        }
        return local;
    }

    public SessionsController(int num) {
        super(num);
    }

    /** Asks the server for the authorizations; the count is -1 until the first answer. */
    public void loadSessions() {
        if (loadingSessions) {
            return;
        }
        loadingSessions = true;
        getConnectionsManager().sendRequest(new TLRPC.GetAuthorizationsRequest(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingSessions = false;
            if (error == null && response instanceof TLRPC.AuthorizationsResponse) {
                sessionsCount = ((TLRPC.AuthorizationsResponse) response).authorizations.size();
                getAppConfigs().setAuthorizationsNum(sessionsCount);
                getNotificationCenter().postNotification(NotificationCenter.accountSettingsChanged);
            }
        }));
    }

    public int getSessionsCount() {
        return sessionsCount;
    }

    /** Reads the stored choice; a choice that was still being saved is applied first. */
    public void loadMultiDeviceSetting() {
        int pending = getAppConfigs().getMultiDeviceLoginUpdate();
        if (pending != -1) {
            getAppConfigs().setAllowMultiDeviceLogin(pending);
            getAppConfigs().setMultiDeviceLoginUpdate(-1);
        }
    }

    /** Allowed unless the user turned it off (never set counts as allowed). */
    public boolean isMultiDeviceLoginAllowed() {
        return getAppConfigs().getAllowMultiDeviceLogin() != 0;
    }

    public void setMultiDeviceLoginAllowed(boolean allowed) {
        int value = allowed ? 1 : 0;
        getAppConfigs().setAllowMultiDeviceLogin(value);
        getAppConfigs().setMultiDeviceLoginUpdate(-1);
        getNotificationCenter().postNotification(NotificationCenter.multiDeviceLoginChanged);
    }

    public boolean isMultiDeviceUpdating() {
        return getAppConfigs().getMultiDeviceLoginUpdate() != -1;
    }

    public void resetMultiDeviceUpdate() {
        getAppConfigs().setMultiDeviceLoginUpdate(-1);
    }
}
