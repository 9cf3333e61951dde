/*
 * Drives the privacy settings screen inside a Robolectric-built LaunchActivity after signing up
 * account 0 on the server reached through ServerCall. The test gives the fragment view a fixed 480
 * by 4000 layout so the RecyclerListView binds every row. It waits for the loading text to
 * disappear, then clicks rows by adapter position. It checks the shared PrivacyState, a separately
 * reset copy and the fragment on top of the activity. forgetState runs after each test, cleaning
 * account 0's MessagesController and stopping the server at the address from the app's resources.
 */
package org.normebex.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.PrivacyState;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.BlockedUsersFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.PrivacyRulesFragment;
import org.normebex.ui.components.common.RecyclerListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The full privacy screen: its rules' summaries show, a switch turned off stays off, and its rows open the blocked users and a rule's screen. */
@RunWith(RobolectricTestRunner.class)
public class FullPrivacyJobsTest {

    @After
    public void forgetState() {
        // Cleans the account's controller first, then stops the server keyed by the string
        // resource that holds its address.
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Depth-first search that returns the view itself when it is a RecyclerListView, otherwise the
     * first match among its children in index order, or null. The instanceof test sits in the loop
     * condition, so a leaf that is not a ViewGroup ends the loop at once.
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

    @Test
    public void businessCardSwitchIsKeptAndRowsOpenTheirScreens() {
        ServerCall.signUp(0, "+15550741", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PrivacySettingsFragment fragment = new PrivacySettingsFragment();
        assertTrue(activity.presentFragment(fragment));
        View view = fragment.getFragmentView();
        // A layout pass with EXACTLY specs is needed before findViewHolderForAdapterPosition can
        // return holders, and the tall height keeps rows up to position 13 bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        RecyclerListView listView = list(view);
        // Each rule's summary shows once the rules are in, without a rule's screen visited.
        String loading = ApplicationLoader.applicationContext.getString(R.string.Loading);
        // Polls until no text in the view equals the Loading string; the assertion repeats the
        // check, so a wait that ends early fails here.
        ServerCall.idleUntil(() -> !ServerCall.texts(view).contains(loading));
        assertFalse(ServerCall.texts(view).contains(loading));
        // Laid out again because rows rebound after the rules arrived may have changed.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);

        // With a phone bound: title 0, blocked users 1, last seen 2, ... business card 13.
        assertTrue(PrivacyState.getInstance(0).businessCard);
        // Clicking the business card row flips the flag in the shared instance from true to false.
        listView.findViewHolderForAdapterPosition(13).itemView.performClick();
        assertFalse(PrivacyState.getInstance(0).businessCard);
        // A separate instance is checked after resetState, so its false comes from what resetState
        // reads rather than from the shared instance changed by the click.
        PrivacyState stored = new PrivacyState(0);
        stored.resetState();
        assertFalse(stored.businessCard);

        // The last-seen row takes taps once its rules are in.
        ServerCall.idleUntil(() -> !ContactsController.getInstance(0).isLastSeenLoading());
        // Position 2 is last seen, per the row map above; it opens the rules screen only after
        // loading has ended.
        listView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(activity.getLastFragment() instanceof PrivacyRulesFragment);
        // Closing the rules screen returns to the privacy list, which is laid out again so
        // position 1 has a holder to click.
        activity.getLastFragment().finishFragment();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        listView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(activity.getLastFragment() instanceof BlockedUsersFragment);
    }
}
