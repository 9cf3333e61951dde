/*
 * Account 1 sends photos, a song or a voice note to account 0, and the receiving chat is then
 * opened in a LaunchActivity to check what it shows and plays. openChat selects the account,
 * registers the peer and installs a ShadowMediaPlayer info provider. That provider appends each
 * data source a player is given to the shared played list, which the tests then check. The voice
 * test feeds fixed bytes through a ShadowAudioRecord source, records by touch in account 0's input
 * row, and on account 1 taps the cell's play and text buttons. forgetState resets the selected
 * account, clears both accounts' caches and stops the server.
 */
package org.normebex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.FileLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.ChatMessageCell;
import org.normebex.ui.components.RecordAudioView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** What the chat shows and plays: photos in the viewer, a song, and a voice message recorded from the input row. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaJobsTest {

    /**
     * Filled in call order by the media info provider; a fresh list per test instance.
     */
    private final List<DataSource> played = new ArrayList<>();

    @After
    public void forgetState() {
        // openChat changes the selected account, so it is put back to 0 for the next test.
        UserConfig.selectedAccount = 0;
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private ChatActivity openChat(LaunchActivity activity, int account, TLRPC.User with) {
        // Selected before the fragment is built so the chat runs as this account.
        UserConfig.selectedAccount = account;
        MessagesController.getInstance(account).putUser(with, false);
        Bundle args = new Bundle();
        args.putInt("user_id", with.id);
        ChatActivity chat = new ChatActivity(args);
        assertTrue(activity.presentFragment(chat));
        // MediaInfo(500, 0) gives each source a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        return chat;
    }

    private static File picture(String name, int width, int height) throws Exception {
        // Writes a blank PNG of the given size; only its dimensions matter, since the viewer check
        // compares bitmap widths.
        File file = new File(ApplicationLoader.getFilesDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The chat's shown text bubbles that carry a photo. */
    private static List<TextView> photoBubbles(View view, List<TextView> out) {
        // A photo bubble is a shown TextView with a top compound drawable (index 1 of left, top,
        // right, bottom). Other views are searched depth-first, so the bubbles are collected in
        // tree order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getCompoundDrawables()[1] != null) {
            out.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                photoBubbles(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void photosShowAsPhotosTheViewerMovesToTheNextAndASongPlays() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15554101", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15554102", "Bob");
        // Arbitrary bytes that the downloaded file must later match exactly.
        byte[] song = "a song's bytes".getBytes(StandardCharsets.UTF_8);
        File songFile = new File(ApplicationLoader.getFilesDirectory(), "tune.mp3");
        Files.write(songFile.toPath(), song);
        ArrayList<SendMessagesHelper.SendingMediaInfo> photos = new ArrayList<>();
        for (File file : new File[]{picture("one.png", 40, 30), picture("two.png", 60, 20)}) {
            SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
            info.path = file.getPath();
            photos.add(info);
        }
        // Waiting for two messages before the song is sent keeps the song as the latest message.
        SendMessagesHelper.getInstance(1).sendMedia(photos, ann.id, null, null, false, false);
        ServerCall.idleUntil(() -> TestSetup.history(1, ann.id).size() == 2);
        SendMessagesHelper.SendingMediaInfo tune = new SendMessagesHelper.SendingMediaInfo();
        tune.path = songFile.getPath();
        SendMessagesHelper.getInstance(1).sendMedia(new ArrayList<>(List.of(tune)), ann.id, null, null, true, false);
        ServerCall.idleUntil(() -> TestSetup.history(1, ann.id).size() == 3);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View view = openChat(activity, 0, bob).getFragmentView();
        // The song's file name is shown last, so once it appears the whole history has been drawn.
        ServerCall.idleUntil(() -> ServerCall.texts(view).contains("tune.mp3"));
        List<TextView> bubbles = photoBubbles(view, new ArrayList<>());
        // The song's bubble has no top drawable, so only the two photos count.
        assertEquals(2, bubbles.size());

        // A tap opens the first photo; the viewer's next page is the second.
        bubbles.get(0).performClick();
        // The viewer opens as a dialog, and its pager is found in the dialog's window.
        ViewPager pager = ServerCall.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        // Lets the page change run before the current item is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        List<Integer> widths = new ArrayList<>();
        // The pager's children are the pages it has built. Widths 40 and 60 show that both photos
        // loaded at full width; the child order is not fixed, so contains is used.
        for (int i = 0; i < pager.getChildCount(); i++) {
            widths.add(((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap().getWidth());
        }
        assertTrue(widths.toString(), widths.contains(60) && widths.contains(40));

        // The song's message fetches its file and plays it.
        TestSetup.tap(view, "tune.mp3");
        ServerCall.idleUntil(() -> !played.isEmpty());
        // Index 0 of account 0's history is the latest message, the song.
        File fetched = FileLoader.getPathToMessage(TestSetup.history(0, bob.id).get(0), false);
        // Exactly one source was played, and it is the downloaded file.
        assertEquals(List.of(DataSource.toDataSource(fetched.getPath())), played);
        assertArrayEquals(song, Files.readAllBytes(fetched.toPath()));
    }

    /**
     * Touches the rect's center. The caller passes the same down time for a down and its up, so
     * both belong to one gesture.
     */
    private static void touch(View root, int action, Rect at, long down) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at.exactCenterX(), at.exactCenterY(), 0);
        root.dispatchTouchEvent(event);
    }

    @Test
    public void aVoiceMessageRecordedInTheInputRowReachesTheOtherSideWhichPlaysItAndReadsItsText() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15554111", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15554112", "Bob");
        byte[] spoken = "meet at noon".getBytes(StandardCharsets.UTF_8);
        // Marks that the data was delivered, so later reads return 0 samples.
        java.util.concurrent.atomic.AtomicBoolean said = new java.util.concurrent.atomic.AtomicBoolean();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (said.getAndSet(true)) {
                    return 0;
                }
                // Packs two bytes per little-endian short; an odd last byte gets a zero high byte.
                // For "meet at noon" (12 bytes), "me" becomes 'm' | 'e' << 8, and 6 shorts are
                // returned.
                for (int i = 0; i < spoken.length; i += 2) {
                    data[offset + i / 2] = (short) ((spoken[i] & 0xff) | (i + 1 < spoken.length ? spoken[i + 1] << 8 : 0));
                }
                return (spoken.length + 1) / 2;
            }
        });

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Recording needs this permission, so it is granted before Record is tapped.
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View chat = openChat(activity, 0, bob).getFragmentView();
        // Tapping Record adds the recorder view to the activity's window, where it is found after
        // the looper idles.
        TestSetup.tap(chat, "Record");
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        RecordAudioView recorder = ServerCall.find(window, RecordAudioView.class);
        Rect button = new Rect();
        ((android.view.ViewGroup) recorder.getChildAt(0)).getChildAt(1).getGlobalVisibleRect(button);

        // Held past the start delay and a second long, then let go: the recording is sent.
        long down = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, button, down);
        // Advances the looper clock 350 ms past the start delay, then runs what that posted.
        ShadowLooper.idleMainLooper(350, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        assertTrue(recorder.isRecording());
        // The 1200 ms pass in real time, not on the looper clock.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        touch(window, MotionEvent.ACTION_UP, button, down);
        ServerCall.idleUntil(() -> !TestSetup.history(1, ann.id).isEmpty());
        // The message reached account 1 as an ogg document.
        assertEquals("audio/ogg", TestSetup.history(1, ann.id).get(0).media.document.mime_type);

        // Bob's chat draws it as a voice message: its play button plays it, and its text is what was said.
        View bobsChat = openChat(activity, 1, ann).getFragmentView();
        ServerCall.idleUntil(() -> ServerCall.texts(bobsChat) != null && ServerCall.find(bobsChat, ChatMessageCell.class) != null);
        ChatMessageCell cell = ServerCall.find(bobsChat, ChatMessageCell.class);
        // Drawing once into a 480×400 bitmap gives the cell the positions read below.
        cell.draw(new android.graphics.Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
        // A 44 dp square from buttonX, 29 dp below the cell's top.
        Rect play = new Rect(cell.buttonX, AndroidUtilities.dp(29), cell.buttonX + AndroidUtilities.dp(44), AndroidUtilities.dp(29) + AndroidUtilities.dp(44));
        touch(cell, MotionEvent.ACTION_DOWN, play, SystemClock.uptimeMillis());
        touch(cell, MotionEvent.ACTION_UP, play, SystemClock.uptimeMillis());
        ServerCall.idleUntil(() -> !played.isEmpty());
        assertEquals(1, played.size());

        // A zero-size rect, so its center is the point 35 dp right of the bubble and 17 dp below
        // buttonY, the same spot ChatPartsJobsTest taps.
        Rect hint = new Rect(cell.backgroundWidth + AndroidUtilities.dp(35), cell.buttonY + AndroidUtilities.dp(17), cell.backgroundWidth + AndroidUtilities.dp(35), cell.buttonY + AndroidUtilities.dp(17));
        touch(cell, MotionEvent.ACTION_DOWN, hint, SystemClock.uptimeMillis());
        touch(cell, MotionEvent.ACTION_UP, hint, SystemClock.uptimeMillis());
        // convert_state 2 marks the text as received; it equals the recorded bytes decoded.
        ServerCall.idleUntil(() -> cell.getMessageObject().messageOwner.convert_state == 2);
        assertEquals("meet at noon", cell.getMessageObject().messageOwner.converted_string);
    }
}
