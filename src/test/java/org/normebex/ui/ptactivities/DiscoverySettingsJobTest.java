package org.normebex.ui.ptactivities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.AccountAccessor;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The discover settings: a switched-off entry is saved on the server and hidden in the account's flags. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverySettingsJobTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(String phone) {
        return ServerCall.signUp(0, phone, "Dee");
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void switchedOffEntryIsHiddenOnTheServerAndInTheFlags() {
        TLRPC.User user = signUp("+15553001");
        boolean[] loaded = {false};
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> loaded[0] = true, NotificationCenter.discoveryEntriesLoaded);
        MessagesController.getInstance(0).loadDiscoverySettings();
        ServerCall.idleUntil(() -> loaded[0]);
        SharedPreferences prefs = new AccountAccessor(0).getPreferences();
        assertTrue(prefs.getBoolean("showGameCenter", false));
        assertFalse(server.discovery.settingsOf(user.id).show_game_center);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DiscoverySettingActivity settings = new DiscoverySettingActivity();
        assertTrue(activity.presentFragment(settings));
        View list = settings.getFragmentView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = find(list, activity.getString(R.string.GameCenter));
        ((View) row.getParent()).performClick();
        settings.finishFragment();

        ServerCall.idleUntil(() -> !prefs.getBoolean("showGameCenter", true));
        assertTrue(server.discovery.settingsOf(user.id).show_game_center);
        assertFalse(server.discovery.settingsOf(user.id).show_applet);
        assertFalse(prefs.getBoolean("showGameCenter", true));
        assertTrue(prefs.getBoolean("showApplet", false));
    }
}
