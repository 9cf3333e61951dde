package org.normebex.ui.moment;

/**
 * A view that shows the playback of one audio moment. AudioPlayer drives it: start, pause,
 * resume and stop, the duration and the progress.
 */
public interface AudioPlayView2 {

    void startAudioPlay();

    Float getPauseProgress();

    void restorePlayingStatus();

    void stopAudioPlay();

    void resumeAudioPlay();

    void restorePauseStatus(int seconds, float progress);

    void pauseAudioPlay();

    void setAudioDuration(int seconds);

    /** seconds played so far and the played fraction (0..1). */
    void updateProgress(int seconds, float progress);

    void reset();

    void setVisibility(int visibility);

    /** Shows seconds played so far; 0 puts the view back to its start. */
    default void updateTime(int seconds) {
        if (seconds == 0) {
            reset();
        } else {
            Float progress = getPauseProgress();
            updateProgress(seconds, progress == null ? 0f : progress);
        }
    }
}
