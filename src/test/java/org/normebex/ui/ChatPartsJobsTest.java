/*
 * Checks two chat-screen parts against the server. The first test uploads a voice note as account
 * 1 using raw saveFilePart and sendMedia requests. Account 0 then opens its chat, draws the cell
 * and taps the text button beside it, then checks the returned text and the server's listened
 * flag. The second test sends a link as account 0, opens SharedMediaView's Links tab, taps the
 * link and deletes it from the action sheet. It then confirms account 1's history is empty.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.normebex.tgnet.ServerCall.texts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.ChatMessageCell;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Dialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The chat screen's parts: a voice message's text asked of the server from its cell's button. */
@RunWith(RobolectricTestRunner.class)
public class ChatPartsJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // Both accounts the tests use, 0 and 1.
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** A voice note from the account to the user: its file uploaded in one part, sent as ogg. */
    private static void sendVoice(int account, int to, String heard) {
        // file_id 77 ties this part to the InputFile with the same id, and parts = 1 matches the
        // single part. The uploaded text is what the test later expects back as converted_string.
        TLRPC.TL_upload_saveFilePart part = new TLRPC.TL_upload_saveFilePart();
        part.file_id = 77;
        part.bytes = heard.getBytes(StandardCharsets.UTF_8);
        ServerCall.send(account, part);
        TLRPC.TL_messages_sendMedia req = new TLRPC.TL_messages_sendMedia();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = to;
        req.media = new TLRPC.TL_inputMediaUploadedDocument();
        req.media.mime_type = "audio/ogg";
        req.media.file = new TLRPC.InputFile();
        req.media.file.id = 77;
        req.media.file.parts = 1;
        req.media.file.name = "voice.ogg";
        req.random_id = 5;
        ServerCall.send(account, req);
    }

    /**
     * Down and up at the same point, 50 ms apart, form a tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void voiceMessageShowsTheTextTheServerHeard() {
        TLRPC.User ann = ServerCall.signUp(0, "+15553001", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553002", "Bob");
        sendVoice(1, ann.id, "see you at noon");
        TLRPC.User seen = new TLRPC.User();
        seen.id = bob.id;
        seen.access_hash = bob.access_hash;
        seen.first_name = "Bob";
        seen.last_name = "";
        MessagesController.getInstance(0).putUser(seen, false);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        ChatActivity chat = new ChatActivity(args);
        activity.presentFragment(chat);
        View view = chat.getFragmentView();
        // The cell appears only after the history loads.
        ServerCall.idleUntil(() -> texts(view) != null && ServerCall.find(view, ChatMessageCell.class) != null);
        ChatMessageCell cell = ServerCall.find(view, ChatMessageCell.class);
        assertNotNull(cell);
        MessageObject voice = cell.getMessageObject();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888));
        // Drawing computes backgroundWidth and buttonY, which the tap position needs.
        cell.draw(canvas);

        // The hint button is drawn 15dp right of the bubble, 5dp below the play button's top.
        tap(cell, AndroidUtilities.dp(15) + cell.backgroundWidth + AndroidUtilities.dp(20), cell.buttonY + AndroidUtilities.dp(17));
        ServerCall.idleUntil(() -> voice.messageOwner.convert_state == 2);
        assertEquals(2, voice.messageOwner.convert_state);
        assertEquals("see you at noon", voice.messageOwner.converted_string);
        cell.draw(canvas);
        // The second draw builds convertedTextLayout, and the short text fits on one line.
        assertEquals(1, voice.convertedTextLayout.getLineCount());

        // Asking for the text marked the voice message listened to on the server.
        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = new TLRPC.InputPeer();
        history.peer.user_id = bob.id;
        TLRPC.MessagesResponse inbox = (TLRPC.MessagesResponse) ServerCall.send(0, history).response;
        // Read from account 0's side: audio_played is 1 after the text was requested.
        assertEquals(1, inbox.messages.get(0).audio_played);
    }

    /**
     * Returns the first TextView, depth-first, whose text equals the given text exactly, or null.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ArrayList<TLRPC.Message> history(int account, int peer) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = peer;
        return ((TLRPC.MessagesResponse) ServerCall.send(account, req).response).messages;
    }

    @Test
    public void tappedSharedLinkOffersItsActionsAndDeletesIt() {
        TLRPC.User ann = ServerCall.signUp(0, "+15553011", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553012", "Bob");
        MessagesController.getInstance(0).putUser(bob, false);
        TLRPC.TL_messages_sendMessage text = new TLRPC.TL_messages_sendMessage();
        text.peer = new TLRPC.InputPeer();
        text.peer.user_id = bob.id;
        text.message = "see https://example.org/trip";
        ServerCall.send(0, text);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        // This screen takes the peer as a long under "dialog_id"; ChatActivity takes an int
        // "user_id".
        args.putLong("dialog_id", bob.id);
        SharedMediaView media = new SharedMediaView(args);
        activity.presentFragment(media);
        View view = media.getFragmentView();
        withText(view, "Links").performClick();
        // The tab's link list loads asynchronously.
        ServerCall.idleUntil(() -> texts(view).contains("see https://example.org/trip"));
        withText(view, "see https://example.org/trip").performClick();

        // The tap opens a sheet as the latest dialog, so its window holds the actions.
        Dialog sheet = ShadowDialog.getLatestDialog();
        View sheetView = sheet.getWindow().getDecorView();
        assertNotNull(withText(sheetView, "Show in chat"));
        assertNotNull(withText(sheetView, "Forward"));
        withText(sheetView, "Delete").performClick();
        // Deleting removes the message from account 1's side too.
        ServerCall.idleUntil(() -> history(1, ann.id).isEmpty());
        assertEquals(0, history(1, ann.id).size());
    }
}
