package org.normebex.messenger;

import org.normebex.tgnet.TLRPC;

import java.util.ArrayList;

/** The chat wallpapers the server offers, as last loaded for the account. */
public class WallpaperManager {

    private static final WallpaperManager[] Instance = new WallpaperManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final ArrayList<TLRPC.Wallpaper> wallpapers = new ArrayList<>();

    public static WallpaperManager getInstance(int num) {
        WallpaperManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (WallpaperManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new WallpaperManager(num);
                }
            }
        }
        return localInstance;
    }

    public WallpaperManager(int num) {
        currentAccount = num;
    }

    /** Posts WALLPAPERS_DID_LOAD with a copy of the wallpapers known so far, on the UI thread. */
    public void loadWallpapers() {
        ArrayList<TLRPC.Wallpaper> copy = new ArrayList<>(wallpapers);
        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.WALLPAPERS_DID_LOAD, copy));
    }

    /** Keeps the list the server last sent. */
    public void setWallpapers(ArrayList<TLRPC.Wallpaper> list) {
        wallpapers.clear();
        wallpapers.addAll(list);
    }
}
