package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The sticker store: its sets with their stickers, and the sets each user has added, in order. */
public class StickersService {

    static class SetRecord {
        TLRPC.StickerSet set;
        int type;
        final ArrayList<TLRPC.Document> documents = new ArrayList<>();
    }

    private final MessengerServer server;
    final Map<Long, SetRecord> sets = new LinkedHashMap<>();
    final Map<Integer, ArrayList<Long>> installed = new HashMap<>();
    private long nextSetId = 7000;
    private long nextDocumentId = 900000;

    StickersService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.on(TLRPC.TL_messages_getFeaturedStickers.class, (s, r) -> featured(((TLRPC.TL_messages_getFeaturedStickers) r).type));
        server.on(TLRPC.TL_messages_getStickerSet.class, (s, r) -> full(find(((TLRPC.TL_messages_getStickerSet) r).stickerset)));
        server.on(TLRPC.TL_messages_installStickerSet.class, (s, r) -> install(s.requireUser(), (TLRPC.TL_messages_installStickerSet) r));
        server.on(TLRPC.TL_messages_getAllStickers.class, (s, r) -> mine(s.requireUser()));
        server.on(TLRPC.TL_messages_uninstallStickerSet.class, (s, r) -> uninstall(s.requireUser(), (TLRPC.TL_messages_uninstallStickerSet) r));
        server.on(TLRPC.TL_messages_reorderStickerSets.class, (s, r) -> reorder(s.requireUser(), (TLRPC.TL_messages_reorderStickerSets) r));
        server.on(TLRPC2.GetStickerSetAmountsRequest.class, (s, r) -> amounts((TLRPC2.GetStickerSetAmountsRequest) r));
    }

    /** Puts a set of the given number of stickers in the store (type 0 stickers, 1 masks); its id. */
    public synchronized long addStickerSet(String title, String shortName, int stickers, int type) {
        SetRecord record = new SetRecord();
        record.set = new TLRPC.StickerSet();
        record.set.id = nextSetId++;
        record.set.access_hash = server.state.random.nextLong();
        record.set.title = title;
        record.set.short_name = shortName;
        record.set.count = stickers;
        record.type = type;
        for (int i = 0; i < stickers; i++) {
            TLRPC.Document document = new TLRPC.Document();
            document.id = nextDocumentId++;
            document.access_hash = server.state.random.nextLong();
            document.mime_type = "image/webp";
            document.date = ServerState.now();
            record.documents.add(document);
        }
        sets.put(record.set.id, record);
        return record.set.id;
    }

    /** The ids of the sets the user has added, in their order. */
    public synchronized ArrayList<Long> installedBy(int userId) {
        return new ArrayList<>(installed.getOrDefault(userId, new ArrayList<>()));
    }

    private SetRecord find(TLRPC.InputStickerSet input) {
        if (input != null) {
            for (SetRecord record : sets.values()) {
                if (input.id != 0 ? record.set.id == input.id : record.set.short_name.equals(input.short_name)) {
                    return record;
                }
            }
        }
        throw new MessengerServer.Failure(400, "STICKERSET_INVALID");
    }

    private TLObject featured(int type) {
        TLRPC.TL_messages_featuredStickers result = new TLRPC.TL_messages_featuredStickers();
        for (SetRecord record : sets.values()) {
            if (record.type == type) {
                TLRPC.StickerSetCovered covered = new TLRPC.StickerSetCovered();
                covered.set = record.set;
                covered.cover = record.documents.isEmpty() ? null : record.documents.get(0);
                result.sets.add(covered);
            }
        }
        return result;
    }

    private TLRPC.TL_messages_stickerSet full(SetRecord record) {
        TLRPC.TL_messages_stickerSet result = new TLRPC.TL_messages_stickerSet();
        result.set = record.set;
        result.documents.addAll(record.documents);
        return result;
    }

    private TLObject install(ServerState.Account me, TLRPC.TL_messages_installStickerSet req) {
        SetRecord record = find(req.stickerset);
        ArrayList<Long> mine = installed.computeIfAbsent(me.id, id -> new ArrayList<>());
        if (!mine.contains(record.set.id)) {
            mine.add(0, record.set.id);
        }
        return new TLRPC.TL_messages_stickerSetInstallResultSuccess();
    }

    private TLObject uninstall(ServerState.Account me, TLRPC.TL_messages_uninstallStickerSet req) {
        SetRecord record = find(req.stickerset);
        ArrayList<Long> mine = installed.computeIfAbsent(me.id, id -> new ArrayList<>());
        if (!mine.remove(record.set.id)) {
            throw new MessengerServer.Failure(400, "STICKERSET_NOT_INSTALLED");
        }
        return new TLRPC.TL_messages_stickerSetsChanged();
    }

    /** The sets named come first in the order given; sets the order leaves out keep theirs after them. */
    private TLObject reorder(ServerState.Account me, TLRPC.TL_messages_reorderStickerSets req) {
        ArrayList<Long> mine = installed.computeIfAbsent(me.id, id -> new ArrayList<>());
        ArrayList<Long> ordered = new ArrayList<>();
        for (long id : req.order) {
            if (mine.contains(id) && !ordered.contains(id)) {
                ordered.add(id);
            }
        }
        for (long id : mine) {
            if (!ordered.contains(id)) {
                ordered.add(id);
            }
        }
        mine.clear();
        mine.addAll(ordered);
        return new TLRPC.TL_messages_stickerSetsChanged();
    }

    private TLObject mine(ServerState.Account me) {
        TLRPC.TL_messages_allStickers result = new TLRPC.TL_messages_allStickers();
        for (long id : installed.getOrDefault(me.id, new ArrayList<>())) {
            result.sets.add(full(sets.get(id)));
        }
        return result;
    }

    private TLObject amounts(TLRPC2.GetStickerSetAmountsRequest req) {
        TLRPC2.StickerSetAmounts result = new TLRPC2.StickerSetAmounts();
        for (long id : req.set_ids) {
            TLRPC2.TL_messages_stickerSetAmount amount = new TLRPC2.TL_messages_stickerSetAmount();
            for (ArrayList<Long> mine : installed.values()) {
                if (mine.contains(id)) {
                    amount.amount++;
                }
            }
            result.set_ids.add(id);
            result.amounts.add(amount);
        }
        return result;
    }
}
