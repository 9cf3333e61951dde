/*
 * Checks VoiceRecordFragment. microphone grants the record permission and installs a
 * ShadowAudioRecord source that produces a tone at real-time pace, so the recording length follows
 * the wall-clock time slept. The first test records for over a second, stops and taps done. It
 * then checks the momentAudioRecorded arguments (the recorder, the seconds and the samples) and
 * the WAV header of the written file. The second posts recordProgressChanged directly to check the
 * time text and the five-minute cap. The third stops at once and expects the file to be deleted
 * and the idle layout to return.
 */
package org.normebex.ui.moment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AudioPlayer;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicReference;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Recording a voice moment: record, stop, done hands the recorder, the length and the samples on. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordFragmentTest {

    /** A microphone that hears a 440 Hz tone, in real time (16 kHz mono). */
    private static void microphone() {
        shadowOf((android.app.Application) ApplicationLoader.applicationContext.getApplicationContext())
                .grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int t;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Sleeps size/16000 seconds, so a read of 1600 samples takes 100 ms, as a real
                    // 16 kHz microphone would.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException ignored) {
                }
                for (int i = 0; i < size; i++, t++) {
                    // An amplitude of 8000 stays inside the short range. t keeps counting across
                    // reads, so the wave has no jump between buffers.
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0));
                }
                // Every requested sample is filled, so the full size is returned.
                return size;
            }
        });
    }

    private static VoiceRecordFragment open(LaunchActivity activity) {
        // as MomentsSendActivity opens it
        VoiceRecordFragment fragment = new VoiceRecordFragment();
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

    @Test
    public void recordsAVoiceClipAndHandsItOn() throws Exception {
        microphone();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        VoiceRecordFragment fragment = open(activity);
        View view = fragment.getFragmentView();
        AtomicReference<Object[]> finished = new AtomicReference<>();
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> finished.set(args);
        // Listens on the fragment's own notification center, where done posts the result.
        fragment.getNotificationCenter().addObserver(observer, NotificationCenter.momentAudioRecorded);

        view.findViewById(R.id.record).performClick();
        // 1.3 s at 16 kHz gives more than the 16000 samples, one second, that the asserts below
        // need.
        Thread.sleep(1300);
        // Waits until the time text has moved off zero, which shows that progress reached the
        // screen.
        ServerCall.idleUntil(() -> !"00:00:00".equals(((TextView) view.findViewById(R.id.time)).getText().toString()));
        // A second tap on the record button stops the recording and shows done.
        view.findViewById(R.id.record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.done).getVisibility());
        view.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Object[] args = finished.get();
        assertNotNull(args);
        AudioPlayer recorder = (AudioPlayer) args[0];
        assertTrue("seconds " + args[1], (int) args[1] >= 1);
        short[] samples = (short[]) args[2];
        // 16000 samples is one second at the source's rate.
        assertTrue(samples.length >= 16000);
        File file = new File(recorder.getRecordPath());
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            byte[] riff = new byte[4];
            wav.readFully(riff);
            assertEquals("RIFF", new String(riff, "US-ASCII"));
            // the header's data size is what was written after it
            wav.seek(40);
            int dataSize = Integer.reverseBytes(wav.readInt());
            assertEquals(file.length() - 44, dataSize);
            // Each 16-bit sample takes two bytes, so the data must be at least twice the sample
            // count.
            assertTrue(dataSize >= samples.length * 2);
        }
    }

    @Test
    public void progressStopsAtFiveMinutes() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        VoiceRecordFragment fragment = open(activity);
        View view = fragment.getFragmentView();
        // 65230 ms is 1 min 5.23 s, shown as minutes:seconds:hundredths, "01:05:23".
        fragment.getNotificationCenter().postNotificationName(NotificationCenter.recordProgressChanged, 65230L, 50.0, new short[]{1, 2});
        assertEquals("01:05:23", ((TextView) view.findViewById(R.id.time)).getText().toString());
        // 300400 ms is past five minutes. The text stops at "05:00:00", and the layout switches to
        // done with the record button gone.
        fragment.getNotificationCenter().postNotificationName(NotificationCenter.recordProgressChanged, 300400L, 50.0, new short[]{1, 2});
        assertEquals("05:00:00", ((TextView) view.findViewById(R.id.time)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.done).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.record).getVisibility());
    }

    @Test
    public void aTooShortRecordingIsDropped() throws Exception {
        microphone();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        VoiceRecordFragment fragment = open(activity);
        View view = fragment.getFragmentView();
        view.findViewById(R.id.record).performClick();
        // The file path is taken while recording, before the stop can clear it.
        String path = AudioPlayer.getInstance().getFilePath();
        view.findViewById(R.id.record).performClick();
        // A recording that is too short gets its file deleted, so the test waits until the file is
        // gone.
        ServerCall.idleUntil(() -> !new File(path).exists());
        shadowOf(Looper.getMainLooper()).idle();
        // back to the idle layout: only the record button
        assertEquals(View.VISIBLE, view.findViewById(R.id.record).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.done).getVisibility());
        // No record path is kept for the dropped clip.
        assertEquals(null, AudioPlayer.getInstance().getRecordPath());
    }
}
