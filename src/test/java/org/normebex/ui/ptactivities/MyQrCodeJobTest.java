package org.normebex.ui.ptactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

import qrdecoder.DecodeHintsHolder;
import x260ky.m720gs.a2m0t.wz00h.R;

/** The user's own QR card: the code drawn holds the link that names the user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyQrCodeJobTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    @Test
    public void myCardShowsACodeOfMyProfileLink() throws Exception {
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = "+15550912";
        TLRPC.SignUp req = new TLRPC.SignUp();
        req.phone_number = code.phone_number;
        req.phone_code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(0, code).response).phone_code_hash;
        req.phone_code = server.sentCode(code.phone_number);
        req.first_name = "Ann";
        req.last_name = "";
        TLRPC.User me = ((TLRPC.AuthorizationResponse) ServerCall.send(0, req).response).user;
        UserConfig.getInstance(0).setCurrentUser(me);
        UserConfig.getInstance(0).setClientActivated(true);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MyQrCodeFragment fragment = new MyQrCodeFragment();
        assertTrue(activity.presentFragment(fragment));
        ImageView qr = fragment.getFragmentView().findViewById(R.id.ivQrCodeForDraw);
        ServerCall.idleUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertNotNull(qr.getDrawable());

        // The card draws the code with no quiet zone: the scanner sees it on a white card.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        Bitmap framed = Bitmap.createBitmap(bitmap.getWidth() + 40, bitmap.getHeight() + 40, Bitmap.Config.ARGB_8888);
        framed.eraseColor(0xffffffff);
        new android.graphics.Canvas(framed).drawBitmap(bitmap, 20, 20, null);
        String text = DecodeHintsHolder.decodeQRCode(framed);
        assertTrue(text, text.startsWith("u.chat-one.example/"));
        String id = new String(Base64.decode(text.substring(19), Base64.DEFAULT), StandardCharsets.UTF_8).split("-")[0];
        assertEquals(String.valueOf(me.id), id);
    }
}
