/*
 * Exercises the app's own dialog types inside a Robolectric LaunchActivity: an AlertDialog2 built
 * with two buttons, a BottomSheet built from items with a dismiss delegate, and a SnackView whose
 * action may be undone. Each test finds views by their shown text through findText and then clicks
 * them. Main-looper idling is used so that dismissals and the snack's timeout actually run.
 * One-element arrays and lists collect the callbacks' results, because lambdas and anonymous
 * classes can only capture effectively final locals.
 */
package org.normebex.ui.ActionBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.SnackView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Depth-first search for the first TextView whose text equals the string exactly, returning
     * null when none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void alertShowsItsTextAndItsButtonAnswersAndDismisses() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ArrayList<Integer> clicked = new ArrayList<>();
        AlertDialog2 dialog = new AlertDialog2.AlertDialogBuilder(activity)
                .setTitle("Delete")
                .setMessage("Delete this chat?")
                .setPositiveButton("OK", (d, which) -> clicked.add(which))
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(findText(root, "Delete this chat?"));
        assertNotNull(findText(root, "Cancel"));

        // The click must reach the positive listener once, with which equal to BUTTON_POSITIVE,
        // and must also close the dialog after the looper runs.
        dialog.getPositiveButton().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicked.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicked.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bottomSheetReportsTheTappedItemAndCloses() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ArrayList<Integer> picked = new ArrayList<>();
        boolean[] dismissed = new boolean[1];
        BottomSheet sheet = new BottomSheet.BottomSheetBuilder(activity, false)
                .setTitle("Share")
                .setItems(new CharSequence[]{"Copy link", "Forward"}, (d, which) -> picked.add(which))
                .create();
        sheet.setDelegate(new BottomSheet.BottomSheetDelegateInterface() {
            @Override
            public void onDismissed() {
                dismissed[0] = true;
            }
        });
        sheet.show();
        assertTrue(sheet.isShowing());

        View forward = findText(sheet.getContainerView(), "Forward");
        assertNotNull(forward);
        ((View) forward.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, picked.size());
        assertEquals(1, (int) picked.get(0));
        assertFalse(sheet.isShowing());
        // The delegate's onDismissed must have run, so picking an item closes the sheet through
        // the normal dismiss path.
        assertTrue(dismissed[0]);
    }

    @Test
    public void snackRunsItsActionWhenItGoesAwayUnlessUndone() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SnackView snack = new SnackView(activity);
        int[] cleared = new int[1];
        snack.show("History cleared", null, null, true, () -> cleared[0]++);
        // Undo is pressed before the timeout, so after six seconds of looper time the action must
        // not have run at all.
        findText(snack, "Undo").performClick();
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, cleared[0]);

        snack.show("History cleared", null, null, true, () -> cleared[0]++);
        assertEquals(View.VISIBLE, snack.getVisibility());
        // Shown again without Undo, the snack stays visible until the six seconds pass, then runs
        // its action exactly once and becomes GONE.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, cleared[0]);
        assertEquals(View.GONE, snack.getVisibility());
    }
}
