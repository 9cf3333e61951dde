package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

/**
 * Online statuses (part of the messenger server stand-in): the server's own statuses, the ones
 * each user makes (at most five, each with a title), and the one a user wears, which others see
 * on the user until it runs out.
 */
class StatusService {

    static final int MAX_OWN = 5;
    static final int MAX_TITLE = 30;

    private final MessengerServer server;
    private final TLRPC2.OnlineStatusList defaults = new TLRPC2.OnlineStatusList();

    StatusService(MessengerServer server) {
        this.server = server;
        String[][] official = {{"\uD83D\uDCBC", "Busy"}, {"\uD83D\uDCC5", "In a meeting"}, {"\uD83D\uDE97", "On the way"}, {"\uD83D\uDE34", "Sleeping"}};
        for (int i = 0; i < official.length; i++) {
            TLRPC2.OnlineStatus status = new TLRPC2.OnlineStatus();
            status.id = 1001 + i;
            status.emoji = official[i][0];
            status.title = official[i][1];
            status.duration = 4 * 60 * 60;
            status.isDefault = true;
            defaults.statuses.add(status);
        }
    }

    void register() {
        server.on(TLRPC2.GetOnlineStatusesRequest.class, (s, r) -> list(s.requireUser()));
        server.on(TLRPC2.SaveOnlineStatusRequest.class, (s, r) -> save(s.requireUser(), (TLRPC2.SaveOnlineStatusRequest) r));
        server.on(TLRPC2.ApplyOnlineStatusRequest.class, (s, r) -> apply(s.requireUser(), (TLRPC2.ApplyOnlineStatusRequest) r));
    }

    /** The status the account wears now, as others see it (a copy), or null. */
    static TLRPC2.OnlineStatus worn(ServerState.Account account) {
        TLRPC2.OnlineStatus worn = account.wornStatus;
        if (worn == null || account.wornUntil != 0 && account.wornUntil <= ServerState.now()) {
            return null;
        }
        TLRPC2.OnlineStatus copy = copy(worn);
        copy.expires = account.wornUntil;
        return copy;
    }

    private static TLRPC2.OnlineStatus copy(TLRPC2.OnlineStatus status) {
        TLRPC2.OnlineStatus copy = new TLRPC2.OnlineStatus();
        copy.id = status.id;
        copy.emoji = status.emoji;
        copy.title = status.title;
        copy.duration = status.duration;
        copy.isDefault = status.isDefault;
        copy.sticker_doc = status.sticker_doc;
        return copy;
    }

    private TLObject list(ServerState.Account me) {
        TLRPC2.OnlineStatuses result = new TLRPC2.OnlineStatuses();
        for (TLRPC2.OnlineStatus status : defaults.statuses) {
            result.defaults.statuses.add(copy(status));
        }
        for (TLRPC2.OnlineStatus status : me.statuses.values()) {
            result.own.statuses.add(copy(status));
        }
        result.sync_enabled = true;
        return result;
    }

    private boolean isDefault(int id) {
        for (TLRPC2.OnlineStatus status : defaults.statuses) {
            if (status.id == id) {
                return true;
            }
        }
        return false;
    }

    /** Keeps, changes or (with no status) deletes one of the user's statuses. */
    private TLObject save(ServerState.Account me, TLRPC2.SaveOnlineStatusRequest req) {
        if (isDefault(req.id)) {
            throw new MessengerServer.Failure(400, "STATUS_DEFAULT");
        }
        if (req.status == null) {
            if (me.statuses.remove(req.id) == null) {
                throw new MessengerServer.Failure(400, "STATUS_NOT_FOUND");
            }
            if (me.wornStatus != null && me.wornStatus.id == req.id) {
                me.wornStatus = null;
            }
            return new TLRPC.TL_auth_loginSuccess();
        }
        String title = req.status.title == null ? "" : req.status.title.trim();
        if (title.isEmpty()) {
            throw new MessengerServer.Failure(400, "EmptyTitle");
        }
        if (title.length() > MAX_TITLE) {
            throw new MessengerServer.Failure(400, "TITLE_TOO_LONG");
        }
        if (!me.statuses.containsKey(req.id) && me.statuses.size() >= MAX_OWN) {
            throw new MessengerServer.Failure(400, "STATUS_LIMIT");
        }
        TLRPC2.OnlineStatus status = copy(req.status);
        status.id = req.id;
        status.title = title;
        status.isDefault = false;
        me.statuses.put(req.id, status);
        if (me.wornStatus != null && me.wornStatus.id == req.id) {
            me.wornStatus = status;
        }
        return new TLRPC.TL_auth_loginSuccess();
    }

    /** Puts a status on (or, with none, takes the worn one off). */
    private TLObject apply(ServerState.Account me, TLRPC2.ApplyOnlineStatusRequest req) {
        if (req.status == null) {
            me.wornStatus = null;
            me.wornUntil = 0;
            return new TLRPC.TL_auth_loginSuccess();
        }
        if (req.expires != 0 && req.expires <= ServerState.now()) {
            throw new MessengerServer.Failure(400, "EXPIRES_INVALID");
        }
        TLRPC2.OnlineStatus status = copy(req.status);
        if (status.title == null || status.title.trim().isEmpty()) {
            throw new MessengerServer.Failure(400, "EmptyTitle");
        }
        me.wornStatus = status;
        me.wornUntil = req.expires;
        me.muteWhileWorn = req.closeNotify;
        return new TLRPC.TL_auth_loginSuccess();
    }
}
