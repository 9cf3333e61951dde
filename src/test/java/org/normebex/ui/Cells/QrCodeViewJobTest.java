/*
 * Checks that QrCodeView shows a QR code for the signed-up user's link, and that a reset replaces
 * both the server's link and the shown code. The user signs up through the send-code and sign-up
 * requests. The card is added to a launched LaunchActivity, and fetchQrInfo is called once the
 * card is laid out. The code image, the card's first ImageView child, is decoded from its bitmap.
 * The class runs in Robolectric's native graphics mode so that drawn bitmaps hold real pixels the
 * decoder can read.
 */
package org.normebex.ui.Cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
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
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import qrdecoder.DecodeHintsHolder;
import x260ky.m720gs.a2m0t.wz00h.R;

/** The QR card of one's profile: it shows the code of one's link, and a reset gives a new link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeViewJobTest {

    /**
     * Obtained each time JUnit builds a fresh instance for a test method; forgetState stops the
     * server afterwards.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * The bitmap is drawn at offset 20 onto a white canvas 40 pixels larger in each dimension,
     * giving a 20-pixel white margin on every side. That margin is the quiet zone a QR decoder
     * looks for around the code.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Bitmap framed = Bitmap.createBitmap(bitmap.getWidth() + 40, bitmap.getHeight() + 40, Bitmap.Config.ARGB_8888);
        framed.eraseColor(0xffffffff);
        new Canvas(framed).drawBitmap(bitmap, 20, 20, null);
        return DecodeHintsHolder.decodeQRCode(framed);
    }

    /**
     * Only direct children are checked, and the first ImageView wins; the AssertionError fails the
     * test with a clear message when there is none.
     */
    private static ImageView qrImage(QrCodeView card) {
        for (int i = 0; i < card.getChildCount(); i++) {
            if (card.getChildAt(i) instanceof ImageView) {
                return (ImageView) card.getChildAt(i);
            }
        }
        throw new AssertionError("no code image");
    }

    @Test
    public void resetGivesTheCardANewLink() throws Exception {
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = "+15550931";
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
        QrCodeView card = new QrCodeView(activity);
        activity.addContentView(card, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // fetchQrInfo is called only after the card, added to the window, has a non-zero width.
        ServerCall.idleUntil(() -> card.getWidth() > 0);
        card.fetchQrInfo(null, false);
        ImageView image = qrImage(card);
        ServerCall.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        String first = decode(image);
        // The decoded text must equal the link the server holds for this user.
        assertEquals(server.qr.userQrLink(me.id), first);

        // The refresh icon asks first; OK resets the link.
        ViewGroup titleRow = (ViewGroup) card.getChildAt(0);
        // Child 1 of the title row, the card's first child, is the refresh icon.
        titleRow.getChildAt(1).performClick();
        AlertDialog2 confirm = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getPositiveButton().performClick();
        // The server's link must change first; the image is then polled until it decodes to a
        // different text.
        ServerCall.idleUntil(() -> !first.equals(server.qr.userQrLink(me.id)));
        ServerCall.idleUntil(() -> {
            // A decode that throws counts as not yet changed instead of ending the wait with an
            // exception.
            try {
                return !first.equals(decode(image));
            } catch (Exception e) {
                return false;
            }
        });
        String second = decode(image);
        assertNotEquals(first, second);
        // The new code must match the server's current link, not just differ from the old one.
        assertEquals(server.qr.userQrLink(me.id), second);
    }
}
