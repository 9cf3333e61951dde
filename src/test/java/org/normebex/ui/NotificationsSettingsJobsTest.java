/*
 * Opens the notifications settings screen and clicks its first row twice, checking that account
 * 0's NotifyConfig flips from enabled to disabled and back.
 */
package org.normebex.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.config.NotifyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Notifications and sounds: a switch turned off is kept where the notifications read it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsSettingsJobsTest {

    @Test
    public void messageNotificationsTurnedOffAreKept() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        NotificationsSettingsActivity fragment = new NotificationsSettingsActivity();
        assertTrue(activity.presentFragment(fragment));
        // A fresh config starts with all notifications enabled, so the first click must turn them
        // off.
        assertTrue(NotifyConfig.Companion.getOrCreate(0).isEnableAll());
        ViewGroup frame = (ViewGroup) fragment.getFragmentView();
        // The row is reached by position: the frame's first child is a ScrollView whose child
        // holds the rows, so a layout change moves which switch is clicked.
        ViewGroup rows = (ViewGroup) ((ScrollView) frame.getChildAt(0)).getChildAt(0);
        rows.getChildAt(0).performClick();
        assertFalse(NotifyConfig.Companion.getOrCreate(0).isEnableAll());
        rows.getChildAt(0).performClick();
        assertTrue(NotifyConfig.Companion.getOrCreate(0).isEnableAll());
    }
}
