package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SessionsController;
import org.normebex.messenger.config.AppConfigs;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.components.common.RecyclerListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Account security: the multi-device login switch is kept, and its rows open the auto-delete and phone screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityJobsTest {

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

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
    public void multiDeviceSwitchIsKeptAndRowsOpenTheirScreens() {
        ServerCall.signUp(0, "+15550751", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AccountSecurityFragment fragment = new AccountSecurityFragment();
        assertTrue(activity.presentFragment(fragment));
        View view = fragment.getFragmentView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        RecyclerListView listView = list(view);

        // Rows: security header 0, passcode 1, two-step 2, auto-delete 3, multi-device login 4,
        // binding header 5, phone 6, email 7, ...
        assertTrue(SessionsController.getInstance(0).isMultiDeviceLoginAllowed());
        listView.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertFalse(SessionsController.getInstance(0).isMultiDeviceLoginAllowed());
        assertEquals(0, AppConfigs.Companion.getOrCreate(0).getAllowMultiDeviceLogin());

        listView.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(activity.getLastFragment() instanceof AutoDeleteFragment);
        activity.getLastFragment().finishFragment();
        listView.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertTrue(activity.getLastFragment() instanceof AccountInfoActivity);
    }
}
