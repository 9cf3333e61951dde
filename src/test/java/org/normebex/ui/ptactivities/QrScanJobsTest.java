/*
 * Drives the QR scanner screen and checks where each kind of code leads. Every test first signs up
 * a user on account 0. Codes reach the scanner by three routes: as a PNG file handed back through
 * onActivityResult, as text through handleScanText, or through the camera view's scan callback.
 * Each test then steps the main looper with runUntil until the expected fragment or dialog is on
 * top. Desktop login tests also read the stub server's record of which user confirmed a token.
 */
package org.normebex.ui.ptactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.camera.CameraView;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.PTRPC2;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.PcLoginFragment;
import org.normebex.ui.chat.UserProfileActivity;
import org.normebex.ui.components.qrCode.QrCodeUtils;
import org.normebex.ui.components.qrCode.QrScanResult;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The QR scanner: a code picked from the gallery routes by what it holds; a desktop login QR is confirmed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanJobsTest {

    /**
     * Stub server; it issues sign-up codes and desktop login tokens and records who confirmed each
     * token.
     */
    private final MessengerServer server = ServerCall.server();

    /**
     * Both accounts are cleared, since one test also signs a second user up on account 1.
     */
    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessagesController.getInstance(1).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Signs the phone up on account 0 with the code the stub server issued, then marks that user
     * as the signed-in current user.
     */
    private TLRPC.User signUp(String phone) {
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = phone;
        TLRPC.SignUp req = new TLRPC.SignUp();
        req.phone_number = phone;
        req.phone_code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(0, code).response).phone_code_hash;
        req.phone_code = server.sentCode(phone);
        req.first_name = "Ann";
        req.last_name = "";
        TLRPC.User me = ((TLRPC.AuthorizationResponse) ServerCall.send(0, req).response).user;
        UserConfig.getInstance(0).setCurrentUser(me);
        UserConfig.getInstance(0).setClientActivated(true);
        return me;
    }

    /** Runs the UI thread, its delayed tasks included, until the condition holds or 10 s pass. */
    private static void runUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, while each pass moves the looper's own clock forward by
        // 100 ms. A task posted with a 250 ms delay therefore runs on the third pass.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short sleep gives background threads time to post their results to the main
                // looper before the next pass.
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** What the gallery hands back for a picked PNG of the given picture. */
    private static Intent picked(Bitmap picture) throws Exception {
        // The nanoTime suffix gives each picked picture its own file, so a test that picks twice
        // never overwrites an earlier picture.
        File file = new File(ApplicationLoader.applicationContext.getCacheDir(), "picked-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the code's pixels come back exactly as drawn; the quality
            // argument of 100 has no effect for PNG.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the data Uri is set, a file: Uri pointing at the saved picture.
        return new Intent().setData(Uri.fromFile(file));
    }

    private static QrScanActivity openScanner(LaunchActivity activity) {
        QrScanActivity scanner = new QrScanActivity();
        assertTrue(activity.presentFragment(scanner));
        return scanner;
    }

    @Test
    public void myCardsCodeFromTheGalleryOpensMyProfile() throws Exception {
        TLRPC.User me = signUp("+15550941");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MyQrCodeFragment card = new MyQrCodeFragment();
        assertTrue(activity.presentFragment(card));
        ImageView qr = card.getFragmentView().findViewById(R.id.ivQrCodeForDraw);
        runUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        // The card draws the code with no quiet zone: the picture saved of it has the white card around.
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // With a 20-pixel margin on every side, a 400×400 code becomes a 440×440 white picture
        // with the code drawn at (20, 20).
        Bitmap picture = Bitmap.createBitmap(code.getWidth() + 40, code.getHeight() + 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffffffff);
        new Canvas(picture).drawBitmap(code, 20, 20, null);

        QrScanActivity scanner = openScanner(activity);
        // Hands the saved picture to the scanner as a successful activity result, the same path a
        // picked image takes.
        scanner.onActivityResult(21, Activity.RESULT_OK, picked(picture));
        runUntil(() -> activity.getLastFragment() instanceof UserProfileActivity);

        BaseFragment top = activity.getLastFragment();
        assertTrue(String.valueOf(top), top instanceof UserProfileActivity);
        assertEquals(me.id, top.getArguments().getInt("user_id"));
    }

    @Test
    public void anotherUsersCodeOpensTheChatWithThem() throws Exception {
        signUp("+15550945");
        // Bob signs up on account 1, so the code request below is made as Bob and returns his own
        // link.
        TLRPC.User bob = ServerCall.signUp(1, "+15550946", "Bob");
        PTRPC2.QrCodeRequest req = new PTRPC2.QrCodeRequest();
        // A SelfPeer asks for the code of the requesting user, which here is Bob.
        req.peer = new TLRPC.SelfPeer();
        String link = ((PTRPC2.GroupQrCode) ServerCall.send(1, req).response).link;

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        QrScanActivity scanner = openScanner(activity);
        // The code is drawn fresh from the link text rather than captured from a screen, so it has
        // no card around it.
        scanner.onActivityResult(21, Activity.RESULT_OK, picked(QrCodeUtils.generateQrCode(link, 400)));
        runUntil(() -> activity.getLastFragment() instanceof ChatActivity);

        BaseFragment top = activity.getLastFragment();
        assertTrue(String.valueOf(top), top instanceof ChatActivity);
        // The chat must be opened with Bob's id, passed under "user_id".
        assertEquals(bob.id, top.getArguments().getInt("user_id"));
    }

    @Test
    public void aPictureWithNoCodeSaysSoAndStaysOnTheScanner() throws Exception {
        signUp("+15550942");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        QrScanActivity scanner = openScanner(activity);
        // A plain white 200×200 picture holds no code to decode.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        scanner.onActivityResult(21, Activity.RESULT_OK, picked(blank));
        // When decoding fails, the scanner reports it in a dialog.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2);

        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The scanner stays on top; no fragment was pushed over it.
        assertEquals(scanner, activity.getLastFragment());
    }

    @Test
    public void desktopLoginIsConfirmedFromItsCode() {
        TLRPC.User me = signUp("+15550943");
        String token = server.qr.startDesktopLogin();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        QrScanActivity scanner = openScanner(activity);
        scanner.handleScanText("pt://login?token=" + token);
        // The test waits both for the login fragment and for it not to report the token as
        // expired, so the button's label is read in the unexpired state.
        runUntil(() -> activity.getLastFragment() instanceof PcLoginFragment
                && !((PcLoginFragment) activity.getLastFragment()).getTokenExpired());

        PcLoginFragment login = (PcLoginFragment) activity.getLastFragment();
        assertEquals("Login", login.getLoginButton().getText().toString());
        login.getLoginButton().performClick();
        // The confirmation reaches the server asynchronously; desktopLoginConfirmedBy stays null
        // until some user confirms the token.
        runUntil(() -> server.qr.desktopLoginConfirmedBy(token) != null);
        assertEquals(Integer.valueOf(me.id), server.qr.desktopLoginConfirmedBy(token));
    }

    @Test
    public void aCodeTheCameraSeesIsHandled() {
        signUp("+15550947");
        String token = server.qr.startDesktopLogin();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        QrScanActivity scanner = openScanner(activity);
        // The CameraView is found inside the scanner's view, and its scan callback is called
        // directly with a result, so a camera detection is simulated without any camera.
        ServerCall.find(scanner.getFragmentView(), CameraView.class).onQrScanned(new QrScanResult("pt://login?token=" + token));
        runUntil(() -> activity.getLastFragment() instanceof PcLoginFragment);

        assertTrue(String.valueOf(activity.getLastFragment()), activity.getLastFragment() instanceof PcLoginFragment);
    }

    @Test
    public void aLoginAnsweredOnceCanNotBeConfirmedAgain() {
        TLRPC.User me = signUp("+15550944");
        String token = server.qr.startDesktopLogin();
        // The token is URL-safe Base64 and is sent as raw bytes; this confirms the login directly,
        // before the scanner ever sees the token.
        TLRPC2.ExportLoginTokenRequest confirm = new TLRPC2.ExportLoginTokenRequest();
        confirm.token = Base64.getUrlDecoder().decode(token);
        // A null error means the server accepted this first confirmation.
        assertNull(ServerCall.send(0, confirm).error);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        QrScanActivity scanner = openScanner(activity);
        scanner.handleScanText("pt://login?token=" + token);
        // The fragment is only ready once its button has switched to the rescan label, so the test
        // waits for that text.
        runUntil(() -> activity.getLastFragment() instanceof PcLoginFragment
                && "Re scan".equals(((PcLoginFragment) activity.getLastFragment()).getLoginButton().getText().toString()));

        PcLoginFragment login = (PcLoginFragment) activity.getLastFragment();
        assertEquals("Login token expired", login.getDescriptionView().getText().toString());
        assertEquals("Re scan", login.getLoginButton().getText().toString());
        assertTrue(login.getTokenExpired());
        // The first confirmation stays recorded, a repeat request is refused with an error, and
        // the recorded confirmer is still this user.
        assertNotNull(server.qr.desktopLoginConfirmedBy(token));
        assertNotNull(ServerCall.send(0, confirm).error);
        assertEquals(Integer.valueOf(me.id), server.qr.desktopLoginConfirmedBy(token));
    }
}
