package org.normebex.messenger.video;

/** Number helpers for animations. */
public class MathUtils {

    /** Maps value in [0, max] (clamped) linearly onto [start, end]. */
    public static float map(float value, float max, float start, float end) {
        if (max == 0) {
            return end;
        }
        float fraction = Math.max(0f, Math.min(1f, value / max));
        return start + (end - start) * fraction;
    }
}
