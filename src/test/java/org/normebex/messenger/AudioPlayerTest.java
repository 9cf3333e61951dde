/*
 * Robolectric test that plays a voice file through AudioPlayer in a MomentAudioView.
 * ShadowMediaPlayer is told the file lasts 5000 ms. One observer on account 0's NotificationCenter
 * records each momentAudioProgress value and each file reported by momentAudioPlaybackFinished.
 * Main-looper time moves only through idleFor, so progress, the pause and the end happen only as
 * far as the test advances the clock.
 */
package org.normebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.ui.moment.ui.MomentAudioView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Playing a voice moment in its player view: progress, pause and resume, the end. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void playsPausesResumesAndFinishes() throws Exception {
        File file = new File(ApplicationLoader.applicationContext.getCacheDir(), "voice.wav");
        // The file only has to exist; its duration comes from the media info registered next.
        assertTrue(file.createNewFile() || file.exists());
        // Registers a 5000 ms duration with a preparation delay of 0, so the shadow player
        // prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<Float> progress = new ArrayList<>();
        List<Object> finished = new ArrayList<>();
        NotificationCenter center = NotificationCenter.getInstance(0);
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> {
            if (id == NotificationCenter.momentAudioProgress) {
                // The value is read from args[1]; after 2000 ms the last one must be at least 1.9,
                // so it tracks seconds played.
                progress.add((Float) args[1]);
            } else {
                // Only two events are registered, so anything else here is the finish event, whose
                // args[0] is the file.
                finished.add(args[0]);
            }
        };
        center.addObserver(observer, NotificationCenter.momentAudioProgress);
        center.addObserver(observer, NotificationCenter.momentAudioPlaybackFinished);

        AudioPlayer player = AudioPlayer.getInstance();
        MomentAudioView view = new MomentAudioView(ApplicationLoader.applicationContext);
        player.play(0, file, view, 5);
        assertEquals(file, player.getPlayingFile());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(progress.get(progress.size() - 1) >= 1.9f);

        // a tap on the playing file pauses it; progress stops
        player.pause(file);
        assertTrue(player.isPaused());
        int ticks = progress.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // While paused, a further second of looper time adds no progress ticks.
        assertEquals(ticks, progress.size());

        // the next tap resumes where it stopped, and it plays to its end
        player.play(0, file, view, 5);
        assertFalse(player.isPaused());
        // About 2000 ms had been played, so another 3500 ms passes the 5000 ms end, and the finish
        // must be posted exactly once, with the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(1, finished.size());
        assertEquals(file, finished.get(0));

        player.stop();
        assertNull(player.getPlayingFile());
    }
}
