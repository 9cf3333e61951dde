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

    /** The selected account's controller. */
    public static NotificationsController getInstance() {
        return getInstance(UserConfig.selectedAccount);
    }

    /** Turned off while the call screen shows. */
    private boolean notificationsEnabled = true;

    public void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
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

    /** Whether the dialog's notifications are muted now. */
    public boolean isMuted(long dialogId) {
        return MessagesController.getInstance(currentAccount).isDialogMuted(dialogId);
    }

    public boolean isDialogMuted(long dialogId) {
        return isMuted(dialogId);
    }

    public boolean isNotificationsEnabled(long dialogId) {
        return !isMuted(dialogId);
    }

    /** Mutes the dialog for good or unmutes it, here and on the server; returns whether it is muted. */
    public boolean setMuted(long dialogId, boolean muted) {
        return applyMuteUntil(dialogId, muted ? Integer.MAX_VALUE : 0);
    }

    /** Mutes the dialog for that many seconds from now, here and on the server; returns whether it is muted. */
    public boolean muteFor(long dialogId, int seconds) {
        int now = org.normebex.tgnet.ConnectionsManager.getInstance(currentAccount).getCurrentTime();
        return applyMuteUntil(dialogId, (int) Math.min(Integer.MAX_VALUE, (long) now + seconds));
    }

    public boolean muteDialogFor(long dialogId, int seconds) {
        return muteFor(dialogId, seconds);
    }

    private boolean applyMuteUntil(long dialogId, int muteUntil) {
        MessagesController controller = MessagesController.getInstance(currentAccount);
        org.normebex.tgnet.TLRPC.Dialog2 dialog = controller.dialogsDict.get(dialogId);
        if (dialog == null) {
            // A peer never chatted with gets its dialog here; the server's answer replaces it.
            dialog = new org.normebex.tgnet.TLRPC.Dialog2();
            dialog.id = dialogId;
            controller.dialogsDict.put(dialogId, dialog);
        }
        dialog.notify_settings = new org.normebex.tgnet.TLRPC.NotifySettings();
        dialog.notify_settings.mute_until = muteUntil;
        updateServerNotificationsSettings(dialogId);
        if (muteUntil != 0) {
            removeNotificationsForDialog(dialogId);
        }
        return isMuted(dialogId);
    }

    /** Mutes the dialog when its notifications are on, else turns them on again; returns whether they are on now. */
    public boolean toggleNotifications(long dialogId) {
        return !setMuted(dialogId, !isMuted(dialogId));
    }

    /** The title of the sound picked for all notifications ("NoSound" for none), else the default sound's label. */
    public String getGlobalSoundName() {
        return org.normebex.messenger.config.NotifyConfig.Companion.getOrCreate(currentAccount).getGlobalSound();
    }

    /** The address of the sound picked for all notifications ("NoSound" for none, "" when none was picked). */
    public String getGlobalSoundPath() {
        return org.normebex.messenger.config.NotifyConfig.Companion.getOrCreate(currentAccount).getGlobalSoundPath();
    }
}
