package org.normebex.ui.components;

import android.media.MediaPlayer;

/** Plays one video: its length and its release. */
public class PlayerController {

    private MediaPlayer player = new MediaPlayer();

    /** The length in milliseconds, 0 once released or before a source is set. */
    public long getDuration() {
        if (player == null) {
            return 0;
        }
        try {
            return Math.max(0, player.getDuration());
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** Frees the player; async does it off the calling thread. */
    public void release(boolean async) {
        final MediaPlayer released = player;
        player = null;
        if (released == null) {
            return;
        }
        if (async) {
            new Thread(released::release, "playerRelease").start();
        } else {
            released.release();
        }
    }
}
