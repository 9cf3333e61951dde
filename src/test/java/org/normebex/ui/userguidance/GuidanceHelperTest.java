/*
 * Exercises GuidanceHelper's per-account record of done steps together with its guide dialog in a
 * plain Robolectric activity. The test inits account 0 and shows the guide for 8 and 1 with
 * callbacks that record taps. It taps "Got it" and checks that the dialog closed and only the skip
 * callback ran, that callback marking 8 as done. A second init reloads the record; the guide for 8
 * and 1 then no longer shows, while 11 and 1 is still pending.
 */
package org.normebex.ui.userguidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The settings-tab guide shows until its button is tapped and the step is stored as done. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceHelperTest {

    /**
     * Depth-first search for an exact text match, first in child order; null when none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void guideShowsOnceUntilItsStepIsDone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuidanceHelper.init(0);
        ArrayList<String> taps = new ArrayList<>();

        // The skip callback is what marks 8 as done, so the second half of the test depends on it
        // having run.
        assertTrue(GuidanceHelper.showGuide(0, activity, null, args -> taps.add("confirm"), args -> {
            taps.add("skip");
            GuidanceHelper.markStepDone(0, 8);
        }, 8, 1));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        View gotIt = findText(guide.getWindow().getDecorView(), "Got it");
        assertNotNull(gotIt);
        // Tapping "Got it" must close the dialog and run only the skip callback, not confirm.
        gotIt.performClick();
        assertFalse(guide.isShowing());
        assertEquals("[skip]", taps.toString());

        // Init runs again so the check below reads the stored record, not what was held before the
        // reload.
        GuidanceHelper.init(0);
        assertFalse(GuidanceHelper.isStepPending(8, 1));
        assertFalse(GuidanceHelper.showGuide(0, activity, null, null, null, 8, 1));
        assertTrue(GuidanceHelper.isStepPending(11, 1));
    }
}
