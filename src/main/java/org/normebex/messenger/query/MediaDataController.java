package org.normebex.messenger.query;

import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * An account's sticker data: the full sets loaded so far, and the sets the user has added, in
 * their order.
 */
public class MediaDataController {

    private static final MediaDataController[] Instance = new MediaDataController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final HashMap<Long, TLRPC.TL_messages_stickerSet> stickerSetsById = new HashMap<>();
    private final ArrayList<TLRPC.StickerSet> installedSets = new ArrayList<>();

    public static MediaDataController getInstance(int num) {
        MediaDataController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MediaDataController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MediaDataController(num);
                }
            }
        }
        return localInstance;
    }

    public MediaDataController(int num) {
        currentAccount = num;
    }

    /** Keeps a full set (its stickers) that was loaded from the server. */
    public void putStickerSet(TLRPC.TL_messages_stickerSet set) {
        if (set != null && set.set != null) {
            stickerSetsById.put(set.set.id, set);
        }
    }

    /** The full set of a store entry when it was loaded before, else null. */
    public TLRPC.TL_messages_stickerSet getStickerSet(TLRPC.StickerSetCovered covered) {
        return covered == null || covered.set == null ? null : stickerSetsById.get(covered.set.id);
    }

    /** Whether the user has added the set. */
    public boolean isStickerInstalled(long setId) {
        for (TLRPC.StickerSet set : installedSets) {
            if (set.id == setId) {
                return true;
            }
        }
        return false;
    }

    /** Replaces the user's sets with those the server sent, in its order. */
    public void setInstalledStickerSets(ArrayList<TLRPC.StickerSet> sets) {
        installedSets.clear();
        installedSets.addAll(sets);
    }

    /** Puts a set the user just added first among their sets. */
    public void addInstalledStickerSet(TLRPC.StickerSet set) {
        if (!isStickerInstalled(set.id)) {
            installedSets.add(0, set);
        }
    }

    /** A count as the store shows it: 999, 1.2K, 3.4M. */
    public String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(Math.max(count, 0));
        }
        if (count < 1000000) {
            return String.format(Locale.US, "%.1fK", count / 1000.0);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000.0);
    }
}
