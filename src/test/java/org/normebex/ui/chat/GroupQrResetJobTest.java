package org.normebex.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import qrdecoder.DecodeHintsHolder;
import x260ky.m720gs.a2m0t.wz00h.R;

/** A group's QR code, opened from the group's profile: a reset gives a new link and the old one leads nowhere. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupQrResetJobTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** The link the code drawn in the view holds, or null while none is drawn. */
    private static String shownLink(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Bitmap picture = Bitmap.createBitmap(code.getWidth() + 40, code.getHeight() + 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffffffff);
        new Canvas(picture).drawBitmap(code, 20, 20, null);
        try {
            return DecodeHintsHolder.decodeQRCode(picture);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void aResetGivesANewLinkAndTheOldOneLeadsNowhere() throws Exception {
        TLRPC.User lena = ServerCall.signUp(1, "+15557301", "Lena");
        ServerCall.signUp(0, "+15557302", "Milo");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Night owls";
        create.users.add(MessagesController.getInstance(0).getInputUser(lena));
        TLRPC.Updates updates = (TLRPC.Updates) ServerCall.send(0, create).response;
        MessagesController.getInstance(0).processUpdates(updates, false);
        int chatId = updates.chats.get(0).id;

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        ChannelProfileActivity profile = new ChannelProfileActivity(args);
        assertTrue(activity.presentFragment(profile));
        // The profile's link row opens the group's code (the row answers a supergroup's admins).
        Method open = ChannelProfileActivity.class.getDeclaredMethod("showInviteDialog");
        open.setAccessible(true);
        open.invoke(profile);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView code = dialog.findViewById(R.id.ivQrCode);
        ServerCall.idleUntil(() -> shownLink(code) != null);
        String old = shownLink(code);
        assertEquals(Integer.valueOf(chatId), server.qr.resolveGroupLink(old));

        dialog.findViewById(R.id.ivResetQrCode).performClick();
        ((AlertDialog2) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        ServerCall.idleUntil(() -> shownLink(code) != null && !old.equals(shownLink(code)));

        String renewed = shownLink(code);
        assertNotEquals(old, renewed);
        assertEquals(Integer.valueOf(chatId), server.qr.resolveGroupLink(renewed));
        assertNull(server.qr.resolveGroupLink(old));
    }
}
