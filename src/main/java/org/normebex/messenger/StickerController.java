package org.normebex.messenger;

import org.normebex.messenger.query.MediaDataController;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An account's sticker store: the sets on offer for the current store type, how many users added
 * each, adding a set to the user's sets and loading the user's sets.
 */
public class StickerController {

    private static final StickerController[] Instance = new StickerController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private int storeType;
    private final ArrayList<TLRPC.StickerSetCovered> storeSets = new ArrayList<>();

    public static StickerController getInstance(int num) {
        StickerController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (StickerController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new StickerController(num);
                }
            }
        }
        return localInstance;
    }

    public StickerController(int num) {
        currentAccount = num;
    }

    private ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    private NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(currentAccount);
    }

    /** Which sets the store offers: 0 stickers, 1 masks. */
    public void setStoreType(int type) {
        storeType = type;
    }

    /** Forgets the store's sets, so the store starts empty until they are loaded again. */
    public void resetStore() {
        storeSets.clear();
    }

    /** The store's sets as last loaded. */
    public ArrayList<TLRPC.StickerSetCovered> getStickerSetList() {
        return new ArrayList<>(storeSets);
    }

    public boolean isStickerSetInstalled(long setId) {
        return MediaDataController.getInstance(currentAccount).isStickerInstalled(setId);
    }

    /**
     * Loads the user's own sets; stickerListChanged tells when they are in. The type is the caller's
     * sticker type and only names what it waits for.
     */
    public void loadStickerSets(int type) {
        TLRPC.TL_messages_getAllStickers req = new TLRPC.TL_messages_getAllStickers();
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.TL_messages_allStickers) {
                MediaDataController.getInstance(currentAccount).setInstalledStickerSets(((TLRPC.TL_messages_allStickers) response).sets);
                getNotificationCenter().postNotificationName(NotificationCenter.stickerListChanged, type);
            }
        }));
    }

    /**
     * Loads the store's sets of the current type (stickerListLoaded with the type), then how many
     * users added each (stickerAmountsLoaded with the amounts by set id).
     */
    public void loadFeaturedSets() {
        int type = storeType;
        TLRPC.TL_messages_getFeaturedStickers req = new TLRPC.TL_messages_getFeaturedStickers();
        req.type = type;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (!(response instanceof TLRPC.TL_messages_featuredStickers)) {
                return;
            }
            storeSets.clear();
            storeSets.addAll(((TLRPC.TL_messages_featuredStickers) response).sets);
            getNotificationCenter().postNotificationName(NotificationCenter.stickerListLoaded, type);
            loadAmounts();
        }));
    }

    private void loadAmounts() {
        TLRPC2.GetStickerSetAmountsRequest req = new TLRPC2.GetStickerSetAmountsRequest();
        for (TLRPC.StickerSetCovered covered : storeSets) {
            req.set_ids.add(covered.set.id);
        }
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC2.StickerSetAmounts) {
                TLRPC2.StickerSetAmounts amounts = (TLRPC2.StickerSetAmounts) response;
                HashMap<Long, TLRPC2.StickerSetAmount> byId = new HashMap<>();
                for (int i = 0; i < amounts.set_ids.size(); i++) {
                    byId.put(amounts.set_ids.get(i), amounts.amounts.get(i));
                }
                getNotificationCenter().postNotificationName(NotificationCenter.stickerAmountsLoaded, byId);
            }
        }));
    }

    /**
     * Adds the set to the user's sets. stickerSetInstallFinished with the set id ends it either way;
     * on success the set is first among the user's sets, stickerListChanged follows and the store's
     * amounts are loaded again. The fragment shows a failure, unless silent.
     */
    public void installStickerSet(TLRPC.StickerSet set, int type, BaseFragment fragment, boolean silent) {
        TLRPC.TL_messages_installStickerSet req = new TLRPC.TL_messages_installStickerSet();
        req.stickerset = new TLRPC.InputStickerSetId();
        req.stickerset.id = set.id;
        req.stickerset.access_hash = set.access_hash;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                MediaDataController.getInstance(currentAccount).addInstalledStickerSet(set);
            } else if (!silent && fragment != null && fragment.getParentActivity() != null) {
                AndroidUtilities.showToast(error.text);
            }
            getNotificationCenter().postNotificationName(NotificationCenter.stickerSetInstallFinished, set.id);
            if (error == null) {
                getNotificationCenter().postNotificationName(NotificationCenter.stickerListChanged, type);
                loadAmounts();
            }
        }));
    }
}
