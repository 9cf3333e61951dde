/*
 * Checks how the fragment stack in LaunchActivity's ActionBarLayout handles pushing, finishing and
 * going back, using a minimal HomeFragment that counts resumes and keeps its last activity result.
 * Screens are pushed with presentFragment, either from the activity or from a fragment, and the
 * top screen is read back through getLastFragment. The tests check that finishing a screen below
 * the top one leaves the top one in place, and that an activity result reaches the fragment that
 * asked for it. A real screen's action bar, menu sheet and back button must also restore the
 * screen beneath, resuming it again and putting its view back at child 0.
 */
package org.normebex.ui.ActionBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.ui.tatologin.TatoLoginFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.ptactivities.MoneyDetailFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FragmentStackTest {

    /** A screen to come back to. */
    public static class HomeFragment extends BaseFragment {
        /**
         * Incremented on every onResume, so a test can tell a first show (1) from a return after
         * the screen above closes (2).
         */
        int resumed;

        @Override
        public View createView(Context context) {
            // Assigns the inherited fragmentView, which is what getFragmentView and the layout
            // use, and not only the returned value.
            fragmentView = new FrameLayout(context);
            return fragmentView;
        }

        @Override
        public void onResume() {
            resumed++;
        }

        /**
         * Holds the Intent from the last onActivityResultFragment call, so the test can check it
         * is the very object delivered.
         */
        Intent result;

        @Override
        public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
            result = data;
        }
    }

    @Test
    public void aScreenFinishingUnderAnotherLeavesTheOneAboveOpen() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        HomeFragment album = new HomeFragment();
        HomeFragment chooser = new HomeFragment();
        HomeFragment picker = new HomeFragment();
        activity.presentFragment(album);
        activity.presentFragment(chooser);
        activity.presentFragment(picker);
        // as the cover chooser closes when the picker above it hands over the photo, then the picker
        chooser.finishFragment();
        assertSame(picker, activity.getActionBarLayout().getLastFragment());
        picker.finishFragment();
        assertSame(album, activity.getActionBarLayout().getLastFragment());
    }

    @Test
    public void activityResultsReachTheScreenThatAskedForThem() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        activity.presentFragment(home);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        home.startActivityForResult(pick, 7);
        Intent data = new Intent().putExtra("picked", "a.jpg");
        // Robolectric hands the result to the activity for the Intent started above, and the
        // activity must route it to the fragment that made the request with code 7.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, data);
        assertSame(data, home.result);
    }

    @Test
    public void moneyDetailOpensWithItsBarAndMenuAndGoesBack() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ActionBarLayout layout = activity.getActionBarLayout();
        HomeFragment home = new HomeFragment();
        assertTrue(activity.presentFragment(home));
        assertEquals(1, home.resumed);

        MoneyDetailFragment detail = new MoneyDetailFragment();
        assertTrue(home.presentFragment(detail));
        assertSame(detail, layout.getLastFragment());
        // A pushed screen's view becomes child 0 of the layout, and the action bar sits inside
        // that view rather than beside it.
        assertSame(detail.getFragmentView(), layout.getChildAt(0));
        ActionBarView bar = detail.getActionBar();
        assertSame(detail.getFragmentView(), bar.getParent());
        assertEquals("Moeny detail", bar.getTitle());

        // Menu item 1 opens the filter sheet through showDialog.
        bar.createMenu().getItem(1).performClick();
        ShadowLooper.idleMainLooper();
        // The sheet must be recorded as the fragment's visible dialog, which is what
        // dismissCurrentDialog then closes.
        assertTrue(detail.getVisibleDialog() instanceof BottomSheet);
        BottomSheet sheet = (BottomSheet) detail.getVisibleDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.getCustomView());
        detail.dismissCurrentDialog();
        assertFalse(sheet.isShowing());

        // The bar's back button closes the screen and the one below comes back.
        bar.getBackButton().performClick();
        ShadowLooper.idleMainLooper();
        assertSame(home, layout.getLastFragment());
        assertTrue(detail.isFinishing());
        // A resume count of 2 shows that home was resumed again when the screen above it closed,
        // not only when it was first shown.
        assertEquals(2, home.resumed);
        assertSame(home.getFragmentView(), layout.getChildAt(0));

        // The system back key closes the last screen; the first one (the login screen on a fresh install) shows again.
        activity.onBackPressed();
        assertTrue(layout.getLastFragment() instanceof TatoLoginFragment);
    }
}
