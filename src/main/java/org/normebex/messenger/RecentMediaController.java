package org.normebex.messenger;

import java.util.ArrayList;

/**
 * An account's recently picked pictures and videos, newest first: the pickers hand back the
 * reordered list, and it is announced with recentImagesDidLoad(type, list).
 */
public class RecentMediaController {

    private static final RecentMediaController[] Instance = new RecentMediaController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final ArrayList<MediaController.PhotoEntry> images = new ArrayList<>();
    private final ArrayList<MediaController.PhotoEntry> videos = new ArrayList<>();

    public static RecentMediaController getInstance(int num) {
        RecentMediaController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (RecentMediaController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new RecentMediaController(num);
                }
            }
        }
        return localInstance;
    }

    private RecentMediaController(int num) {
        currentAccount = num;
    }

    /** Keeps items as the recent list of their kind (the type of the first) and announces it. */
    public void updateItems(ArrayList<MediaController.PhotoEntry> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int type = items.get(0).type;
        ArrayList<MediaController.PhotoEntry> list = type == 1 ? videos : images;
        if (list != items) {
            list.clear();
            list.addAll(items);
        }
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.recentImagesDidLoad, type, new ArrayList<>(list));
    }
}
