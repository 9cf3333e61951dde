package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Auto-deleting messages: the account's own setting, and a chat's period kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class AutoDeleteJobsTest {

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    @Test
    public void accountSettingFromSecurityScreenIsKept() {
        ServerCall.signUp(0, "+15550731", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AutoDeleteFragment fragment = new AutoDeleteFragment();
        assertTrue(activity.presentFragment(fragment));
        // Rows: the action bar, then the options: off, a day, a week, a month.
        ((ViewGroup) fragment.getFragmentView()).getChildAt(2).performClick();
        assertTrue(fragment.isFinishing());
        assertEquals(24 * 60, UserConfig.getInstance(0).getAutoDeleteMinutes());
    }

    @Test
    public void chatPeriodFromProfileIsKeptByTheServer() {
        TLRPC.User bob = ServerCall.signUp(1, "+15550732", "Bob");
        ServerCall.signUp(0, "+15550733", "Ann");
        MessagesController.getInstance(0).putUser(bob, false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // As the chat's profile settings open it: type 1, the user, the current period.
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putInt("id", bob.id);
        args.putInt("ttl", 0);
        AutoDeleteFragment fragment = new AutoDeleteFragment(args);
        assertTrue(activity.presentFragment(fragment));
        ((ViewGroup) fragment.getFragmentView()).getChildAt(3).performClick();
        ServerCall.idleUntil(fragment::isFinishing);
        assertTrue(fragment.isFinishing());

        TLRPC.TL_users_getFullUser full = new TLRPC.TL_users_getFullUser();
        full.id = new TLRPC.InputUser();
        full.id.user_id = bob.id;
        TLRPC2.UserFull kept = (TLRPC2.UserFull) ServerCall.send(0, full).response;
        assertEquals(7 * 24 * 60 * 60, kept.ttl_period);
    }
}
