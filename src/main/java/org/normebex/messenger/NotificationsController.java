package org.normebex.messenger;

import androidx.core.app.NotificationManagerCompat;

/** An account's notification controller: a dialog's shown notifications and its settings on the server. */
public class NotificationsController {

    private static final NotificationsController[] Instance = new NotificationsController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static NotificationsController getInstance(int num) {
        NotificationsController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (NotificationsController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new NotificationsController(num);
                }
            }
        }
        return localInstance;
    }

    public NotificationsController(int num) {
        currentAccount = num;
    }

    /** Cancels the notification shown for the dialog, tagged with the account and the dialog id. */
    public void removeNotificationsForDialog(long dialogId) {
        NotificationManagerCompat.from(ApplicationLoader.applicationContext).cancel(currentAccount + "_" + dialogId, 0);
    }

    /** Sends the dialog's notify settings, as set locally, to the server. */
    public void updateServerNotificationsSettings(long dialogId) {
        MessagesController.getInstance(currentAccount).updateDialogNotifySettings(dialogId);
    }

    /** Whether notifications are muted while a personalized status is worn (the status screen's switch). */
    public boolean isSyncAllowed() {
        return org.normebex.messenger.config.AppConfigs2.Companion.getInstance(currentAccount).getNotificationsConfig().getBoolean("closeNotifyWithPersonalizedStatus", true);
    }
}
