package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.grpc.GrpcStandIn;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.db.dbmodel.SettingDM;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/** The moments privacy: how far back friends may look, chosen on its screen, is kept by the server and read back. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyJobsTest {

    /**
     * Depth-first search in child order that returns the first RecyclerListView found, or null if
     * there is none. The loop's ViewGroup check stops the search at leaf views.
     */
    private static RecyclerListView list(View view) {
        if (view instanceof RecyclerListView) {
            return (RecyclerListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs queued main-looper tasks and sleeps 10 ms between checks until done is true or 15000 ms
     * have passed. A timeout returns silently, so callers must assert afterwards.
     */
    private static void idle(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void friendsScopeChosenIsKeptAndReadBack() {
        GrpcStandIn.start();
        int uid = 8301;
        UserConfig.getInstance(0).setClientUserId(uid);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PrivacySettingsFragment privacy = new PrivacySettingsFragment();
        assertTrue(activity.presentFragment(privacy));

        // Rows: hint, hidden from, not watching, friends' scope, strangers' scope.
        View view = privacy.getFragmentView();
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        list(view).findViewHolderForAdapterPosition(3).itemView.performClick();
        BaseFragment range = activity.getLastFragment();
        assertTrue(range instanceof VisibilityRangeFragment);
        // Choices: all, half a year, a month.
        ((ViewGroup) ((ViewGroup) range.getFragmentView()).getChildAt(0)).getChildAt(1).performClick();

        // Filled by the success and error callbacks of loadPrivacySettings, which run on the main
        // looper that idle() pumps.
        AtomicReference<SettingDM> loaded = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Outer poll: while the stored range is not yet 2, each round clears the last answer,
        // issues a fresh load and waits for an answer before checking again.
        idle(() -> {
            if (loaded.get() != null && loaded.get().getVisibleRange() == 2) {
                return true;
            }
            // Cleared so the inner wait only ends on this round's answer, not on an older one.
            loaded.set(null);
            MomentsProtoController.getInstance(0).loadPrivacySettings(uid, s -> { }, loaded::set, error::set);
            idle(() -> loaded.get() != null || error.get() != null);
            // Returning false makes the outer idle() pump and sleep, then run this check again.
            return false;
        });
        // The outer poll can end by timeout, so both the presence and the value are asserted.
        assertNotNull(loaded.get());
        assertEquals(2, loaded.get().getVisibleRange());
    }
}
