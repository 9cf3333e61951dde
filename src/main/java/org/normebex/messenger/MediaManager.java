package org.normebex.messenger;

/** An account's media manager, as AccountAccessor hands it out. */
public class MediaManager {

    private static final MediaManager[] Instance = new MediaManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static MediaManager getInstance(int num) {
        MediaManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MediaManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MediaManager(num);
                }
            }
        }
        return localInstance;
    }

    public MediaManager(int num) {
        currentAccount = num;
    }

    /** The system's audio manager: playback takes and gives up audio focus through it. */
    public static final android.media.AudioManager audioManager =
            (android.media.AudioManager) ApplicationLoader.applicationContext.getSystemService(android.content.Context.AUDIO_SERVICE);
}
