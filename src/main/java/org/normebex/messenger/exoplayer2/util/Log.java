package org.normebex.messenger.exoplayer2.util;

/** The player's log wrapper: writes to the platform log under the caller's tag. */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
