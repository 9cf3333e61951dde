package org.normebex.messenger.voip;

import android.app.Activity;

import org.normebex.messenger.NotificationCenter;

/**
 * The app's side of calls: it follows the call screen's voipCallStarted and voipCallFinished, and
 * a call still running when the main screen opens gets its overlay back there.
 */
public class VoipService implements NotificationCenter.NotificationCenterDelegate {

    private static final VoipService instance = new VoipService();

    private volatile boolean callRunning;

    public static VoipService getInstance() {
        return instance;
    }

    private VoipService() {
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.voipCallStarted);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.voipCallFinished);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        callRunning = id == NotificationCenter.voipCallStarted;
    }

    public void checkPendingCalls(Activity activity) {
        if (activity != null && callRunning) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.voipOverlayRestored);
        }
    }
}
