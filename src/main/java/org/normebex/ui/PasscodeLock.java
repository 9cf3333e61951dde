package org.normebex.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.normebex.messenger.UserConfig;
import org.normebex.ui.components.SnackView2;

/**
 * The app passcode's lock over an activity: with a passcode set, the app is locked when it starts
 * and when it comes back after the auto-lock time (UserConfig.autoLockIn seconds, 0: never) in
 * the background; only the right passcode takes the lock away.
 */
class PasscodeLock {

    private final SnackView2 view;

    PasscodeLock(Activity activity, Runnable onUnlocked) {
        view = new SnackView2(activity);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setConfirmListener(() -> {
            UserConfig.appLocked = false;
            UserConfig.getInstance(UserConfig.selectedAccount).saveConfig(false);
            onUnlocked.run();
        });
        UserConfig.getInstance(UserConfig.selectedAccount).loadConfig();
        if (UserConfig.hasPasscode()) {
            UserConfig.appLocked = true;
        }
    }

    private static int uptime() {
        return (int) (SystemClock.elapsedRealtime() / 1000);
    }

    void onPause() {
        UserConfig.lastPauseTime = uptime();
    }

    /** Locks when it is due and shows the passcode entry while locked; true while it shows. */
    boolean onResume() {
        if (!UserConfig.hasPasscode()) {
            UserConfig.appLocked = false;
        } else if (UserConfig.autoLockIn != 0 && UserConfig.lastPauseTime != 0 && uptime() - UserConfig.lastPauseTime >= UserConfig.autoLockIn) {
            UserConfig.appLocked = true;
        }
        UserConfig.lastPauseTime = 0;
        if (UserConfig.appLocked && view.getVisibility() != View.VISIBLE) {
            view.reset();
            view.bringToFront();
        }
        return UserConfig.appLocked;
    }
}
