/*
 * Sets the app passcode for account 0 on PasscodeSettingsFragment by typing an entry, a differing
 * confirmation and then a matching one, checking that UserConfig.passcodeHash stays empty until
 * the match. The change row then shows a verifier overlay that a wrong passcode leaves up and only
 * the right one dismisses, after which the entry field shows.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.UserConfig;
import org.normebex.ui.components.SnackView2;
import org.normebex.ui.myviews.pwlib.PasswordInput;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The app passcode: set twice on the passcode screen, then asked for before a change. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeJobsTest {

    /**
     * The verifier is taken as the last child of the fragment's root view; the cast fails if
     * another view is added after it.
     */
    private static SnackView2 verifier(View view) {
        android.view.ViewGroup root = (android.view.ViewGroup) view;
        return (SnackView2) root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void passcodeSetIsAskedForAndOnlyTheRightOneUnlocks() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PasscodeSettingsFragment fragment = new PasscodeSettingsFragment(0);
        assertTrue(activity.presentFragment(fragment));
        View view = fragment.getFragmentView();

        view.findViewById(R.id.tv_open).performClick();
        PasswordInput input = view.findViewById(R.id.inputPassword);
        // Each four-digit setText counts as one complete entry: first the new passcode, then its
        // confirmation.
        input.setText("1234");
        input.setText("4321");
        // A confirmation that differs keeps the first entry and saves nothing.
        assertEquals("", UserConfig.passcodeHash);
        input.setText("1234");
        // Idling the main looper lets any posted work run before the hash is read.
        ShadowLooper.idleMainLooper();
        assertNotEquals("", UserConfig.passcodeHash);
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_change).getVisibility());

        view.findViewById(R.id.tv_change).performClick();
        SnackView2 verifier = verifier(view);
        assertEquals(View.VISIBLE, verifier.getVisibility());
        // The verifier's input is the second child of its first child.
        PasswordInput asked = (PasswordInput) ((android.view.ViewGroup) verifier.getChildAt(0)).getChildAt(1);
        asked.setText("0000");
        assertEquals(View.VISIBLE, verifier.getVisibility());
        asked.setText("1234");
        assertEquals(View.GONE, verifier.getVisibility());
        // The right passcode opens the entry of a new one.
        assertEquals(View.VISIBLE, ((View) input.getParent()).getVisibility());
    }
}
