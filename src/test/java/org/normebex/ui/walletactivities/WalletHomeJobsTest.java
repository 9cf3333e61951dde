package org.normebex.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.wallet.MyAssetFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The wallet home: the total of the user's assets from the server; a tap on it opens my assets. */
@RunWith(RobolectricTestRunner.class)
public class WalletHomeJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    @Test
    public void theHomeShowsTheAssetsTotalAndOpensMyAssets() {
        ServerCall.signUp(0, "+15553401", "Ann");
        TLRPC2.ConnectionRequest request = new TLRPC2.ConnectionRequest();
        request.header = 4L;
        request.data = "{\"coin_type\":[\"ETH\"]}";
        String reply = ((TLRPC.CaptchaAnswer) ServerCall.send(0, request).response).data;
        server.wallet.credit(JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("address")
                .get(0).getAsJsonObject().get("address").getAsString(), "ETH", "1.5");

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // As the settings page's wallet row opens it (SettingsView).
        DigitalWalletActivity home = new DigitalWalletActivity();
        assertTrue(activity.presentFragment(home));
        TextView total = home.getFragmentView().findViewById(R.id.tvAmount);
        ServerCall.idleUntil(() -> total.getText().toString().startsWith("4500.00"));
        assertEquals("4500.00 USD", total.getText().toString());

        total.performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof MyAssetFragment);
        assertTrue(activity.getLastFragment() instanceof MyAssetFragment);
    }
}
