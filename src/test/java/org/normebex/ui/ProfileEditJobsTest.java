/*
 * Checks that a gender picked on the own-profile edit screen is saved. The test signs up account 0
 * and presents ProfileEditFragment. It waits for the self UserFull and lays out a tall view so the
 * gender row is bound. It taps that row, picks the women option in the dialog and saves. It then
 * waits for the fragment to finish and reads the full user back from the server. find() is a
 * depth-first view search by predicate that is shared by both lookups.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.components.common.RecyclerListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The own profile: a gender picked on the edit screen is saved and kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditJobsTest {

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Returns the first view in depth-first order that matches, starting with the view itself, or
     * null if none matches.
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
    public void genderPickedIsSavedAndKept() {
        TLRPC.User me = ServerCall.signUp(0, "+15550761", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ProfileEditFragment fragment = new ProfileEditFragment();
        assertTrue(activity.presentFragment(fragment));
        // The screen's rows depend on the self UserFull, so the list is only complete once that
        // has loaded.
        ServerCall.idleUntil(() -> MessagesController.getInstance(0).getSelfUserFull() != null);
        View view = fragment.getFragmentView();
        // The 4000 px height keeps position 11 inside the laid-out area, so its view holder
        // exists.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        RecyclerListView listView = (RecyclerListView) find(view, v -> v instanceof RecyclerListView);

        // With a phone bound: header 0 ... phone 9, email 10, gender 11.
        listView.findViewHolderForAdapterPosition(11).itemView.performClick();
        // Tapping the gender row must open a picker dialog. A null here means the tap did nothing.
        Dialog dialog = fragment.getVisibleDialog();
        assertNotNull(dialog);
        String female = ApplicationLoader.applicationContext.getString(R.string.ProfileWomen);
        // Matches the option by its localized label. contentEquals compares the characters, so a
        // styled CharSequence still matches.
        find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && female.contentEquals(((TextView) v).getText())).performClick();
        // Right-menu item 1 saves. The wait below treats the fragment finishing as the sign that
        // the save completed.
        fragment.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(fragment::isFinishing);
        assertTrue(fragment.isFinishing());

        // Reads the profile back from the server rather than from the client cache.
        TLRPC.TL_users_getFullUser full = new TLRPC.TL_users_getFullUser();
        full.id = new TLRPC.InputUser();
        full.id.user_id = me.id;
        TLRPC2.UserFull kept = (TLRPC2.UserFull) ServerCall.send(0, full).response;
        // The women option is expected to be stored as gender 1.
        assertEquals(1, kept.userDetailInfo.gender);
    }
}
