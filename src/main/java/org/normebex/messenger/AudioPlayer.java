/*
 * Records voice moments and plays them back on the device. setOutputFile opens the file and
 * microphone on the calling thread, then hands reading to a background thread that streams PCM to
 * disk and keeps every sample in memory for the level display; setState(1) ends that loop and
 * waits for the header to be written. Playback holds one MediaPlayer at a time, and the file,
 * view, account and pause flag it uses are shared by play, pause, stop and cleanupPlayer. The
 * progress runnable reposts itself on the UI thread while playing, and pausing, stopping,
 * completion and cleanup cancel it.
 */
package org.normebex.messenger;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.telephony.TelephonyCallback;

import androidx.annotation.RequiresApi;

import org.normebex.ui.moment.AudioPlayView2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records and plays the audio of voice moments. Recording writes 16 kHz mono 16-bit PCM as a WAV
 * file and posts recordProgressChanged (elapsed ms, amplitude 0..100, samples so far); playback
 * drives one AudioPlayView2 and posts momentAudioProgress and momentAudioPlaybackFinished.
 */
public class AudioPlayer {

    /** Stops a recording when the phone rings (API 31 and above). */
    @RequiresApi(Build.VERSION_CODES.S)
    public abstract static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    }

    /**
     * Used by both the recorder and the WAV header; at 16-bit mono this is 32000 bytes of audio
     * per second.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * A recording that ends sooner than this many milliseconds is deleted and reported as
     * recordTooShort.
     */
    private static final int MIN_RECORD_MILLIS = 1000;
    /**
     * Milliseconds between progress posts, used both for recording updates and for the playback
     * tick.
     */
    private static final int PROGRESS_INTERVAL = 100;

    private static volatile AudioPlayer instance;

    public static AudioPlayer getInstance() {
        AudioPlayer local = instance;
        if (local == null) {
            synchronized (AudioPlayer.class) {
                local = instance;
                if (local == null) {
                    instance = local = new AudioPlayer();
                }
            }
        }
        return local;
    }

    // recording
    private String filePath;
    /**
     * Volatile because the UI thread clears it to end the loop running on the record thread.
     */
    private volatile boolean recording;
    private Thread recordThread;
    /**
     * Written by the record thread in appendSamples and read in copySamples, so both methods take
     * the instance lock.
     */
    private short[] samples = new short[0];
    private int sampleCount;
    private int recordAccount;

    // playback
    private MediaPlayer player;
    private File playingFile;
    private AudioPlayView2 playingView;
    private int playingAccount;
    private int playingDuration;
    private boolean paused;
    private boolean autoPlay;
    private boolean useEarpiece;

    /**
     * Runs on the UI thread. For example, position 2500 ms of a 10000 ms file gives
     * updateProgress(2, 0.25). When MediaPlayer reports no duration, the seconds passed to play
     * are used instead, and the fraction is capped at 1.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player == null || paused) {
                return;
            }
            int position = player.getCurrentPosition();
            int total = player.getDuration() > 0 ? player.getDuration() : playingDuration * 1000;
            float fraction = total > 0 ? Math.min(1f, position / (float) total) : 0f;
            if (playingView != null) {
                playingView.updateProgress(position / 1000, fraction);
            }
            NotificationCenter.getInstance(playingAccount).postNotificationName(NotificationCenter.momentAudioProgress, playingFile, position / 1000f);
            AndroidUtilities.runOnUIThread(this, PROGRESS_INTERVAL);
        }
    };

    /** Starts recording into path. */
    public void setOutputFile(String path) {
        // A second call during a recording is ignored, so the running file and thread are kept.
        if (recording) {
            return;
        }
        filePath = path;
        recordAccount = UserConfig.selectedAccount;
        sampleCount = 0;
        // Starts with room for one second of samples; appendSamples grows the array from there.
        samples = new short[SAMPLE_RATE];
        // The size is in bytes and is at least 2048; the read buffer below holds shorts, so 2048
        // bytes gives 1024 samples, which is 64 ms at 16 kHz.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        final AudioRecord audioRecord;
        final RandomAccessFile out;
        RandomAccessFile openedFile = null;
        AudioRecord createdRecord = null;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = openedFile = new RandomAccessFile(file, "rw");
            out.setLength(0);
            // Reserves 44 zero bytes for the WAV header, which writeWavHeader overwrites once the
            // data length is known.
            out.write(new byte[44]);
            audioRecord = createdRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            // startRecording can return without the microphone actually capturing, so the state is
            // checked and treated as a failure.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.release();
                out.close();
                throw new IllegalStateException("microphone unavailable");
            }
        } catch (Exception e) {
            // After any setup failure, the recorder and file are released, recordStartError is
            // posted, and recording stays false.
            FileLog.e(e);
            if (createdRecord != null) {
                createdRecord.release();
            }
            if (openedFile != null) {
                try {
                    openedFile.close();
                } catch (IOException ignore) {
                }
            }
            NotificationCenter.getInstance(recordAccount).postNotificationName(NotificationCenter.recordStartError);
            return;
        }
        recording = true;
        final short[] buffer = new short[bufferSize / 2];
        final long start = System.nanoTime() / 1000000;
        recordThread = new Thread(() -> {
            boolean failed = false;
            long lastProgress = 0;
            try {
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // A negative count is an AudioRecord error code; it ends the loop, and
                    // recordError is reported.
                    if (read < 0) {
                        failed = true;
                        break;
                    }
                    // No data is ready yet, so the thread sleeps briefly instead of spinning.
                    if (read == 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignore) {
                        }
                        continue;
                    }
                    byte[] bytes = new byte[read * 2];
                    int max = 0;
                    // Splits each sample into two little-endian bytes, as WAV expects, while
                    // tracking the loudest absolute value for the level meter.
                    for (int i = 0; i < read; i++) {
                        short s = buffer[i];
                        bytes[i * 2] = (byte) (s & 0xff);
                        bytes[i * 2 + 1] = (byte) ((s >> 8) & 0xff);
                        max = Math.max(max, Math.abs((int) s));
                    }
                    out.write(bytes);
                    appendSamples(buffer, read);
                    long elapsed = System.nanoTime() / 1000000 - start;
                    if (elapsed - lastProgress >= PROGRESS_INTERVAL) {
                        lastProgress = elapsed;
                        // Scales the peak to 0..100; for example, a peak of 16384 gives about
                        // 50.0.
                        final double amplitude = max * 100.0 / 32767.0;
                        // Passes a snapshot, so the listener never holds the array that the record
                        // thread keeps growing.
                        final short[] copy = copySamples();
                        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(recordAccount).postNotificationName(NotificationCenter.recordProgressChanged, elapsed, amplitude, copy));
                    }
                }
                // Reached only when the loop ends without an exception, and the size is two bytes
                // per sample; for example, 16000 samples give a data size of 32000.
                writeWavHeader(out, sampleCount * 2);
                out.close();
            } catch (IOException e) {
                FileLog.e(e);
                failed = true;
            } finally {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
                // Runs on every exit from the loop, so the microphone is released after success, a
                // read error or an IOException.
                audioRecord.stop();
                audioRecord.release();
            }
            long elapsed = System.nanoTime() / 1000000 - start;
            if (failed) {
                recording = false;
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(recordAccount).postNotificationName(NotificationCenter.recordError));
            } else if (elapsed < MIN_RECORD_MILLIS) {
                // Deleting the file is what makes getRecordPath return null for a short recording.
                new File(path).delete();
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(recordAccount).postNotificationName(NotificationCenter.recordTooShort));
            }
        }, "momentRecord");
        recordThread.start();
    }

    /** State 1 stops the recording and finishes the file. */
    public void setState(int state) {
        // Any other state, or a call when nothing is recording, does nothing. The join waits up to
        // 2 s so the header is written and the file closed before the caller uses the path.
        if (state == 1 && recording) {
            recording = false;
            try {
                recordThread.join(2000);
            } catch (InterruptedException ignore) {
            }
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /** The finished recording, or null when it was removed as too short. */
    public String getRecordPath() {
        return filePath != null && new File(filePath).exists() ? filePath : null;
    }

    /**
     * Grows the array to at least double its size. For example, a capacity of 16000 holding 15500
     * samples with 1024 incoming grows to 32000.
     */
    private synchronized void appendSamples(short[] buffer, int count) {
        if (sampleCount + count > samples.length) {
            short[] grown = new short[Math.max(samples.length * 2, sampleCount + count)];
            System.arraycopy(samples, 0, grown, 0, sampleCount);
            samples = grown;
        }
        System.arraycopy(buffer, 0, samples, sampleCount, count);
        sampleCount += count;
    }

    private synchronized short[] copySamples() {
        short[] copy = new short[sampleCount];
        System.arraycopy(samples, 0, copy, 0, sampleCount);
        return copy;
    }

    /**
     * RandomAccessFile writes big-endian, so each number is byte-reversed into WAV's little-endian
     * order. The fields are chunk size 16, PCM format 1, one channel, the rate, a byte rate of
     * 32000, a block align of 2 and 16 bits. The RIFF size of 36 plus the data size counts
     * everything after the first 8 bytes.
     */
    private static void writeWavHeader(RandomAccessFile out, int dataSize) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataSize));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataSize));
    }

    /** Plays file in view, or resumes it when it is the paused file. */
    public void play(int account, File file, AudioPlayView2 view, int durationSeconds) {
        // Resuming keeps the current position and only rebinds the view, which may differ from the
        // one that started the file.
        if (player != null && paused && file.equals(playingFile)) {
            playingView = view;
            paused = false;
            player.start();
            view.resumeAudioPlay();
            AndroidUtilities.runOnUIThread(progressTick);
            return;
        }
        // For any other file, the previous player is released first, so only one plays at a time.
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // Prepares synchronously on the caller's thread. On failure the method returns with
            // nothing playing, because stop has already cleared the old state.
            mediaPlayer.prepare();
        } catch (Exception e) {
            FileLog.e(e);
            mediaPlayer.release();
            return;
        }
        player = mediaPlayer;
        playingFile = file;
        playingView = view;
        playingAccount = account;
        playingDuration = durationSeconds;
        paused = false;
        // Sets the output route from the current useEarpiece before playback starts.
        applyOutput();
        // Completion does not release the player, so player and playingFile stay set until stop or
        // cleanupPlayer runs.
        mediaPlayer.setOnCompletionListener(mp -> {
            File finished = playingFile;
            if (playingView != null) {
                playingView.stopAudioPlay();
            }
            AndroidUtilities.cancelRunOnUIThread(progressTick);
            NotificationCenter.getInstance(playingAccount).postNotificationName(NotificationCenter.momentAudioPlaybackFinished, finished);
        });
        view.setAudioDuration(durationSeconds);
        mediaPlayer.start();
        view.startAudioPlay();
        AndroidUtilities.runOnUIThread(progressTick);
    }

    /** Pauses file when it is the one playing. */
    public void pause(File file) {
        if (file != null && file.equals(playingFile)) {
            pauseAll();
        }
    }

    public void pauseAll() {
        if (player != null && !paused) {
            player.pause();
            paused = true;
            AndroidUtilities.cancelRunOnUIThread(progressTick);
            if (playingView != null) {
                playingView.pauseAudioPlay();
            }
        }
    }

    public void stop() {
        AndroidUtilities.cancelRunOnUIThread(progressTick);
        if (playingView != null) {
            playingView.stopAudioPlay();
        }
        // The view was already told above, so notify is false; resetFile true clears the file and
        // view as well.
        cleanupPlayer(false, true);
    }

    /** Releases the player. notify tells the view it stopped; resetFile forgets the file too. */
    public void cleanupPlayer(boolean notify, boolean resetFile) {
        AndroidUtilities.cancelRunOnUIThread(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
        if (notify && playingView != null) {
            playingView.stopAudioPlay();
        }
        paused = false;
        // The audio mode is device-wide, so the route is returned to the loudspeaker whenever the
        // earpiece was in use.
        if (useEarpiece) {
            useEarpiece = false;
            applyOutput();
        }
        // With resetFile false, the file and view stay recorded, and getPlayingFile still reports
        // the file.
        if (resetFile) {
            playingFile = null;
            playingView = null;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        // Changes only the flag; the MediaPlayer itself is neither paused nor started.
        this.paused = paused;
    }

    public File getPlayingFile() {
        return playingFile;
    }

    /** Whether a file that is playing keeps playing when its row is tapped again. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Turning the flag on resumes a paused player from its position and restarts the progress
        // tick.
        if (autoPlay && player != null && paused) {
            paused = false;
            player.start();
            if (playingView != null) {
                playingView.resumeAudioPlay();
            }
            AndroidUtilities.runOnUIThread(progressTick);
        }
    }

    public void setUseEarpiece(boolean useEarpiece) {
        this.useEarpiece = useEarpiece;
        applyOutput();
    }

    private void applyOutput() {
        AudioManager audioManager = (AudioManager) ApplicationLoader.applicationContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        // MODE_IN_COMMUNICATION with the speakerphone off sends sound to the earpiece, while
        // MODE_NORMAL with the speakerphone on sends it to the loudspeaker.
        audioManager.setMode(useEarpiece ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(!useEarpiece);
    }
}
