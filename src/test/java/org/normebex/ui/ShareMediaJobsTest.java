/*
 * Sends files from account 0 to the second account and checks what arrives in the second account's
 * history. The first test writes a 700 KiB picture and opens ShareFragment with a callback that
 * calls sendMedia for each chosen chat. It selects the first listed chat, taps Send, and compares
 * the bytes of the photo that arrives with the bytes written. The second test calls sendMedia
 * directly with a path that does not exist followed by a captioned video, and expects only the
 * video to arrive. writeFile returns the bytes it wrote so that each test can compare them with
 * what the server holds.
 */
package org.normebex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.components.common.RecyclerListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Sending a picture to a chat: picked on the share screen the way the QR card dialog opens it, uploaded in parts, arriving whole. */
@RunWith(RobolectricTestRunner.class)
public class ShareMediaJobsTest {

    private final MessengerServer server = ServerCall.server();

    /**
     * Runs after each test: it clears both accounts' controllers and stops the server at the
     * address held in R.string.server_address.
     */
    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static void find(View view, List<View> out, Class<?> type) {
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), out, type);
            }
        }
    }

    /**
     * Laying out at a fixed 480 by 800 first makes the RecyclerView create its rows, which find
     * then walks.
     */
    private static List<View> layout(View view, Class<?> type) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        List<View> out = new ArrayList<>();
        find(view, out, type);
        return out;
    }

    private static boolean shows(View view, String text) {
        for (View v : layout(view, TextView.class)) {
            if (text.equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static byte[] writeFile(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content repeatable: every call with 700 * 1024
        // writes the same 716,800 bytes.
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return bytes;
    }

    /** Bob's history with Ann, newest first. */
    private static ArrayList<TLRPC.Message> bobsHistory(TLRPC.User ann) {
        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = new TLRPC.InputPeer();
        history.peer.user_id = ann.id;
        // The request goes through account 1, so this is the second account's view of its chat
        // with account 0's user.
        return ((TLRPC.MessagesResponse) ServerCall.send(1, history).response).messages;
    }

    private static boolean hasMedia(ArrayList<TLRPC.Message> messages) {
        // The greeting already sits in the history, so a non-empty list alone would end the wait
        // too early; only a photo as the newest message counts.
        return !messages.isEmpty() && messages.get(0).media instanceof TLRPC.TL_messageMediaPhoto;
    }

    @Test
    public void aPictureSentToAChatArrivesWhole() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15553101", "Ann");
        ServerCall.signUp(1, "+15553102", "Bob");
        TLRPC.TL_messages_sendMessage hello = new TLRPC.TL_messages_sendMessage();
        hello.peer = new TLRPC.InputPeer();
        hello.peer.user_id = ann.id;
        hello.message = "hi Ann";
        ServerCall.send(1, hello);
        // Larger than one upload part, so it goes up in two.
        File picture = new File(ApplicationLoader.applicationContext.getCacheDir(), "card.jpg");
        // The returned array is kept so the received photo can be compared with it byte for byte.
        byte[] bytes = writeFile(picture, 700 * 1024);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShareFragment share = new ShareFragment();
        Bundle args = new Bundle();
        args.putBoolean("IsMoments", false);
        share.setArguments(args);
        ArrayList<SendMessagesHelper.SendingMediaInfo> photos = new ArrayList<>();
        SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
        info.path = picture.getPath();
        photos.add(info);
        share.setSelectionCallback(ids -> {
            for (long id : ids) {
                // Each selected chat id gets the same one-item list, sent from account 0 with both
                // trailing flags false.
                SendMessagesHelper.getInstance(0).sendMedia(photos, id, null, null, false, false);
            }
        });
        assertTrue(activity.presentFragment(share));
        View view = share.getFragmentView();
        ServerCall.idleUntil(() -> shows(view, "Bob"));
        assertTrue(shows(view, "Bob"));
        RecyclerListView list = (RecyclerListView) layout(view, RecyclerListView.class).get(0);
        // The first laid-out row of the chat list is clicked to select it before Send is tapped.
        list.getChildAt(0).performClick();
        org.normebex.tgnet.TestSetup.tap(view, "Send");

        ServerCall.idleUntil(() -> hasMedia(bobsHistory(ann)));
        TLRPC.Message received = bobsHistory(ann).get(0);
        assertTrue(String.valueOf(received.media), received.media instanceof TLRPC.TL_messageMediaPhoto);
        // The first entry in the photo's sizes must hold exactly the bytes written, so any upload
        // part that is lost or reordered fails this check.
        assertArrayEquals(bytes, ((TLRPC.TL_messageMediaPhoto) received.media).photo.sizes.get(0).bytes);
    }

    @Test
    public void aFileThatCantBeReadIsLeftOutAndTheRestGo() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15553103", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553104", "Bob");
        // Puts the second user into account 0's controller, because the media below is sent to
        // that user's id directly rather than through the share screen.
        MessagesController.getInstance(0).putUser(bob, false);
        File video = new File(ApplicationLoader.applicationContext.getCacheDir(), "clip.mp4");
        byte[] bytes = writeFile(video, 1000);
        ArrayList<SendMessagesHelper.SendingMediaInfo> media = new ArrayList<>();
        SendMessagesHelper.SendingMediaInfo missing = new SendMessagesHelper.SendingMediaInfo();
        // Nothing is ever written at this path, so the first item cannot be read.
        missing.path = new File(ApplicationLoader.applicationContext.getCacheDir(), "gone.jpg").getPath();
        media.add(missing);
        SendMessagesHelper.SendingMediaInfo clip = new SendMessagesHelper.SendingMediaInfo();
        clip.path = video.getPath();
        clip.isVideo = true;
        clip.caption = "our trip";
        media.add(clip);

        SendMessagesHelper.getInstance(0).sendMedia(media, bob.id, null, null, false, false);

        // No greeting is sent in this test, so the first message to appear is the result of the
        // send.
        ServerCall.idleUntil(() -> !bobsHistory(ann).isEmpty());
        ArrayList<TLRPC.Message> messages = bobsHistory(ann);
        // Exactly one message: the unreadable item produced none, and the video was still sent.
        assertEquals(1, messages.size());
        assertEquals("our trip", messages.get(0).message);
        TLRPC.TL_messageMediaDocument document = (TLRPC.TL_messageMediaDocument) messages.get(0).media;
        assertEquals("video/mp4", document.document.mime_type);
        // The document's reported size must equal the 1000 bytes that were written.
        assertEquals(bytes.length, document.document.size);
    }
}
