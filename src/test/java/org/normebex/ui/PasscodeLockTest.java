/*
 * Sets the passcode "2468" on PasscodeSettingsFragment, then pauses and resumes the activity with
 * the looper clock moved ahead 10 seconds and then 3601 seconds. Only the longer time away must
 * show the lock. A wrong code leaves the lock up and the right one hides it, and a newly built
 * LaunchActivity starts locked, because the passcode is kept outside the activity.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.ui.components.SnackView2;
import org.normebex.ui.myviews.pwlib.PasswordInput;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A passcode set on its screen locks the app after the auto-lock time away, and on the next start; only it unlocks. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockTest {

    /**
     * The lock overlay is the last child of the activity's content view.
     */
    private static SnackView2 lock(LaunchActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (SnackView2) content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Setting the full passcode as the overlay input's text is the whole attempt.
     */
    private static void enter(SnackView2 lock, String passcode) {
        ((PasswordInput) ((ViewGroup) lock.getChildAt(0)).getChildAt(1)).setText(passcode);
    }

    @Test
    public void passcodeSetLocksTheAppAndOnlyItUnlocks() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        assertFalse(activity.isPasscodeShowing());
        PasscodeSettingsFragment fragment = new PasscodeSettingsFragment(0);
        assertTrue(activity.presentFragment(fragment));
        fragment.getFragmentView().findViewById(R.id.tv_open).performClick();
        PasswordInput input = fragment.getFragmentView().findViewById(R.id.inputPassword);
        // The same four digits twice make the entry and its matching confirmation.
        input.setText("2468");
        input.setText("2468");
        ShadowLooper.idleMainLooper();

        // A short time away leaves the app open; the auto-lock time (an hour by default) locks it.
        controller.pause();
        // Idling with a duration moves the looper's clock ahead, which simulates the time spent
        // away.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        controller.resume();
        assertFalse(activity.isPasscodeShowing());
        controller.pause();
        // 3601 seconds is one second past the default hour.
        ShadowLooper.idleMainLooper(3601, TimeUnit.SECONDS);
        controller.resume();
        assertTrue(activity.isPasscodeShowing());
        SnackView2 lock = lock(activity);
        assertEquals(View.VISIBLE, lock.getVisibility());

        enter(lock, "1357");
        assertTrue(activity.isPasscodeShowing());
        enter(lock, "2468");
        assertFalse(activity.isPasscodeShowing());
        assertEquals(View.GONE, lock.getVisibility());

        // A new activity is built instead of resuming the old one, so it checks the lock on start.
        LaunchActivity restarted = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(restarted.isPasscodeShowing());
    }
}
