package org.normebex.messenger.query;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.BaseFragment;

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
    private final ArrayList<TLRPC.TL_messages_stickerSet> installedSets = new ArrayList<>();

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
        for (TLRPC.TL_messages_stickerSet set : installedSets) {
            if (set.set.id == setId) {
                return true;
            }
        }
        return false;
    }

    /** Replaces the user's sets with those the server sent, in its order. */
    public void setInstalledStickerSets(ArrayList<TLRPC.TL_messages_stickerSet> sets) {
        installedSets.clear();
        installedSets.addAll(sets);
        for (TLRPC.TL_messages_stickerSet set : sets) {
            putStickerSet(set);
        }
    }

    /** Puts a set the user just added first among their sets, with its stickers when known. */
    public void addInstalledStickerSet(TLRPC.StickerSet set) {
        if (!isStickerInstalled(set.id)) {
            TLRPC.TL_messages_stickerSet full = stickerSetsById.get(set.id);
            if (full == null) {
                full = new TLRPC.TL_messages_stickerSet();
                full.set = set;
            }
            installedSets.add(0, full);
        }
    }

    /** The user's sets in their order, each with its stickers, the first as its cover. */
    public ArrayList<TLRPC.StickerSetCovered> getStickerSets(int type) {
        ArrayList<TLRPC.StickerSetCovered> result = new ArrayList<>();
        for (TLRPC.TL_messages_stickerSet set : installedSets) {
            TLRPC.StickerSetCovered covered = new TLRPC.StickerSetCovered();
            covered.set = set.set;
            covered.documents.addAll(set.documents);
            covered.cover = set.documents.isEmpty() ? null : set.documents.get(0);
            result.add(covered);
        }
        return result;
    }

    /** Loads the user's sets from the server; stickersDidLoad with the type tells when they are in. */
    public void checkStickers(int type) {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_messages_getAllStickers(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.TL_messages_allStickers) {
                setInstalledStickerSets(((TLRPC.TL_messages_allStickers) response).sets);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.stickersDidLoad, type);
            }
        }));
    }

    /** Loads how many users added each of the user's sets: stickerSetUsersDidLoad with them by set id. */
    public void requestStickerData(int type) {
        TLRPC2.GetStickerSetAmountsRequest req = new TLRPC2.GetStickerSetAmountsRequest();
        for (TLRPC.TL_messages_stickerSet set : installedSets) {
            req.set_ids.add(set.set.id);
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC2.StickerSetAmounts) {
                TLRPC2.StickerSetAmounts amounts = (TLRPC2.StickerSetAmounts) response;
                HashMap<Long, TLRPC2.TL_messages_stickerSetAmount> byId = new HashMap<>();
                for (int i = 0; i < amounts.set_ids.size(); i++) {
                    byId.put(amounts.set_ids.get(i), amounts.amounts.get(i));
                }
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.stickerSetUsersDidLoad, byId);
            }
        }));
    }

    /**
     * Toggle 0 removes the set from the user's sets; when the server has removed it, stickersDidLoad
     * and stickerListChanged tell the lists.
     */
    public void toggleStickerSet(TLRPC.StickerSet set, int toggle, BaseFragment fragment, boolean showSettings) {
        if (toggle != 0) {
            return;
        }
        TLRPC.TL_messages_uninstallStickerSet req = new TLRPC.TL_messages_uninstallStickerSet();
        req.stickerset = new TLRPC.InputStickerSetId();
        req.stickerset.id = set.id;
        req.stickerset.access_hash = set.access_hash;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                AndroidUtilities.showToast(error.text);
                return;
            }
            for (int i = 0; i < installedSets.size(); i++) {
                if (installedSets.get(i).set.id == set.id) {
                    installedSets.remove(i);
                    break;
                }
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.stickersDidLoad, 0);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.stickerListChanged, 0);
        }));
    }

    /** Keeps the user's sets in the order of the ids given, here and on the server. */
    public void saveStickerSetOrder(ArrayList<Long> ids) {
        ArrayList<TLRPC.TL_messages_stickerSet> ordered = new ArrayList<>();
        for (long id : ids) {
            for (TLRPC.TL_messages_stickerSet set : installedSets) {
                if (set.set.id == id) {
                    ordered.add(set);
                }
            }
        }
        for (TLRPC.TL_messages_stickerSet set : installedSets) {
            if (!ordered.contains(set)) {
                ordered.add(set);
            }
        }
        installedSets.clear();
        installedSets.addAll(ordered);
        TLRPC.TL_messages_reorderStickerSets req = new TLRPC.TL_messages_reorderStickerSets();
        req.order.addAll(ids);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
        });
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

    /** The stickers the user marked as favourites, newest first. */
    private final ArrayList<TLRPC.Document> favoriteStickers = new ArrayList<>();

    /** The favourite stickers (all of them: this build has no secret chats that would filter them). */
    public ArrayList<TLRPC.Document> getFavoriteStickers(boolean all) {
        return favoriteStickers;
    }

    /**
     * Loads a bot's description from its full profile (its about text); botInfoDidLoad then
     * carries the BotInfo and the screen's classGuid.
     */
    public void loadBotInfo(int botId, boolean force, int classGuid) {
        org.normebex.messenger.MessagesController controller = org.normebex.messenger.MessagesController.getInstance(currentAccount);
        TLRPC.User bot = controller.getUser(botId);
        if (bot == null) {
            return;
        }
        controller.loadFullUser(bot, classGuid, force, new org.normebex.tgnet.RequestCallback() {
            @Override
            public void onSuccess(Object... args) {
                if (args.length == 0 || !(args[0] instanceof TLRPC.UserFull)) {
                    return;
                }
                TLRPC.BotInfo info = new TLRPC.BotInfo();
                info.user_id = botId;
                info.description = ((TLRPC.UserFull) args[0]).about;
                org.normebex.messenger.AndroidUtilities.runOnUIThread(() -> org.normebex.messenger.NotificationCenter.getInstance(currentAccount)
                        .postNotificationName(org.normebex.messenger.NotificationCenter.botInfoDidLoad, info, classGuid));
            }
        });
    }

    private final HashMap<String, TLRPC.AvailableReaction> reactionsMap = new HashMap<>();
    private boolean reactionsLoading;

    /**
     * The reactions the server offers, by their emoji. The first call asks the server for them;
     * until the reply is in, the map is empty.
     */
    public HashMap<String, TLRPC.AvailableReaction> getReactionsMap() {
        if (!reactionsLoading) {
            reactionsLoading = true;
            ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_messages_getAvailableReactions(), (response, error) -> {
                if (response instanceof TLRPC.TL_messages_availableReactions) {
                    AndroidUtilities.runOnUIThread(() -> {
                        for (TLRPC.AvailableReaction reaction : ((TLRPC.TL_messages_availableReactions) response).reactions) {
                            reactionsMap.put(reaction.reaction, reaction);
                        }
                    });
                } else {
                    reactionsLoading = false;
                }
            });
        }
        return reactionsMap;
    }

    /** The reactions the server offers that are in use (not retired), as getReactionsMap has them. */
    public java.util.ArrayList<TLRPC.AvailableReaction> getEnabledReactionsList() {
        java.util.ArrayList<TLRPC.AvailableReaction> enabled = new java.util.ArrayList<>();
        for (TLRPC.AvailableReaction reaction : getReactionsMap().values()) {
            if (!reaction.inactive) {
                enabled.add(reaction);
            }
        }
        return enabled;
    }

    /** The user's sets in their order as sticker packs, for the chat's pickers. */
    public ArrayList<TLRPC.StickerPack> getStickerPacks(int type) {
        ArrayList<TLRPC.StickerPack> result = new ArrayList<>();
        for (TLRPC.TL_messages_stickerSet set : installedSets) {
            TLRPC.StickerPack pack = new TLRPC.StickerPack();
            pack.set = set.set;
            for (TLRPC.Document document : set.documents) {
                pack.documents.add(asSticker(document));
            }
            result.add(pack);
        }
        return result;
    }

    private static TLRPC.StickerDocument asSticker(TLRPC.Document document) {
        if (document instanceof TLRPC.StickerDocument) {
            return (TLRPC.StickerDocument) document;
        }
        TLRPC.StickerDocument sticker = new TLRPC.StickerDocument();
        sticker.id = document.id;
        sticker.access_hash = document.access_hash;
        sticker.date = document.date;
        sticker.mime_type = document.mime_type;
        sticker.size = document.size;
        sticker.dc_id = document.dc_id;
        sticker.thumb = document.thumb;
        sticker.attributes = document.attributes;
        return sticker;
    }
}
