/*
 * Checks the gender step that comes before people nearby. The test signs up, launches, and waits
 * for the own full profile. It then opens the discover tab, taps the nearby entry and picks female
 * on SetGenderFragment. It checks that the nearby screen opens and that both the local profile and
 * the server's copy hold the chosen gender.
 */
package org.normebex.ui.nearby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.NearbyPeopleActivity;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.normebex.ui.nearby.view.GenderSelectView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Before people nearby opens the first time (from the discover tab), the gender picked is saved to the profile and the nearby list follows. */
@RunWith(RobolectricTestRunner.class)
public class SetGenderJobTest {

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Depth-first search for the first view that matches. The loop condition checks for ViewGroup,
     * so a non-group view simply has no children to visit.
     */
    private static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void femalePickedIsSavedAndPeopleNearbyOpens() {
        TLRPC.User me = ServerCall.signUp(0, "+15557201", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The main screen loads the own full profile: a new account has no gender yet, so the discover tab's people nearby asks for it first.
        ServerCall.idleUntil(() -> MessagesController.getInstance(0).getSelfUserFull() != null);
        // A new account starts with nearbyState 2, and after the save the server reports 0.
        assertEquals(2, MessagesController.getInstance(0).getSelfUserFull().userDetailInfo.nearbyState);
        MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();
        main.getBottomBar().getDiscoveryLayout().performClick();
        String nearby = activity.getString(R.string.NearbyPeoples);
        // The nearby entry appears only after the discover tab has loaded, so the test polls the
        // screen's texts.
        ServerCall.idleUntil(() -> ServerCall.texts(main.getFragmentView()).contains(nearby));
        TestSetup.tap(main.getFragmentView(), nearby);
        SetGenderFragment fragment = (SetGenderFragment) activity.getLastFragment();

        GenderSelectView select = (GenderSelectView) find(fragment.getFragmentView(), v -> v instanceof GenderSelectView);
        select.getFemaleRadio().performClick();
        select.getNextButton().performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof NearbyPeopleActivity);
        assertTrue(activity.getLastFragment() instanceof NearbyPeopleActivity);
        // Female is stored as 1 in the local full profile.
        assertEquals(1, MessagesController.getInstance(0).getSelfUserFull().userDetailInfo.gender);

        TLRPC.TL_users_getFullUser full = new TLRPC.TL_users_getFullUser();
        full.id = new TLRPC.InputUser();
        full.id.user_id = me.id;
        // Fetches the full user from the server, to show the gender was saved there and not only
        // in the local cache.
        TLRPC2.UserFull kept = (TLRPC2.UserFull) ServerCall.send(0, full).response;
        assertEquals(1, kept.userDetailInfo.gender);
        assertEquals(0, kept.userDetailInfo.nearbyState);
    }
}
