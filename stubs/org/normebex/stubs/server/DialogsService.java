package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;

/**
 * The chat list of the messenger server stand-in: each account's dialogs (with users, and the
 * groups it is in), worked out from the stored messages and the account's own marks on them
 * (pinned, muted, archived, read, unread, cleared, deleted).
 */
class DialogsService {

    private final MessengerServer server;
    private final ServerState state;
    private int pinCounter;

    DialogsService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TLRPC.TL_messages_getDialogs.class, (s, r) -> dialogs(s.requireUser(), (TLRPC.TL_messages_getDialogs) r));
        server.on(TLRPC.TL_messages_readHistory.class, (s, r) -> read(s.requireUser(), (TLRPC.TL_messages_readHistory) r));
        server.on(TLRPC.TL_messages_markDialogUnread.class, (s, r) -> markUnread(s.requireUser(), (TLRPC.TL_messages_markDialogUnread) r));
        server.on(TLRPC.TL_messages_toggleDialogPin.class, (s, r) -> pin(s.requireUser(), (TLRPC.TL_messages_toggleDialogPin) r));
        server.on(TLRPC.TL_account_updateNotifySettings.class, (s, r) -> mute(s.requireUser(), (TLRPC.TL_account_updateNotifySettings) r));
        server.on(TLRPC.TL_folders_editPeerFolders.class, (s, r) -> moveToFolder(s.requireUser(), (TLRPC.TL_folders_editPeerFolders) r));
        server.on(TLRPC.TL_messages_deleteHistory.class, (s, r) -> deleteHistory(s.requireUser(), (TLRPC.TL_messages_deleteHistory) r));
        server.on(TLRPC.TL_messages_setTyping.class, (s, r) -> typing(s.requireUser(), (TLRPC.TL_messages_setTyping) r));
    }

    /** The dialog's peer: a user's id, or a group's id negated when the account is in the group. */
    private int peerOf(ServerState.Account me, TLRPC.InputPeer peer) {
        if (peer != null && peer.user_id == 0 && peer.chat_id != 0) {
            ServerState.ChatRecord chat = state.chats.get(peer.chat_id);
            if (chat == null || !chat.inviterByMember.containsKey(me.id)) {
                throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
            }
            return -chat.id;
        }
        ServerState.Account account = peer == null ? null : state.accounts.get(peer.user_id);
        if (account == null) {
            throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
        }
        return account.id;
    }

    /** The message is between users a and b, or, b being a negated group id, in that group. */
    private static boolean between(ServerState.StoredMessage m, int a, int b) {
        return b < 0 ? m.chat == -b : m.from == a && m.to == b || m.from == b && m.to == a;
    }

    /** The messages of the dialog that the account still sees, oldest first. */
    private ArrayList<ServerState.StoredMessage> visible(ServerState.Account me, int peer) {
        int clearedUpTo = state.dialogPrefs(me.id, peer).clearedUpTo;
        ArrayList<ServerState.StoredMessage> result = new ArrayList<>();
        for (ServerState.StoredMessage m : state.messages) {
            if (between(m, me.id, peer) && m.id > clearedUpTo) {
                result.add(m);
            }
        }
        return result;
    }

    /** The dialog as the account sees it; null once deleted with nothing newer. */
    private TLRPC.Dialog2 dialog(ServerState.Account me, int peer, boolean evenDeleted) {
        ServerState.DialogPrefs prefs = state.dialogPrefs(me.id, peer);
        ArrayList<ServerState.StoredMessage> messages = visible(me, peer);
        if (messages.isEmpty() && prefs.deleted && !evenDeleted) {
            return null;
        }
        TLRPC.Dialog2 dialog = new TLRPC.Dialog2();
        dialog.id = peer;
        if (peer < 0) {
            dialog.peer = new TLRPC.TL_peerChat();
            dialog.peer.chat_id = -peer;
            dialog.last_message_date = state.chats.get(-peer).joinDate.getOrDefault(me.id, 0);
        } else {
            dialog.peer = new TLRPC.TL_peerUser();
            dialog.peer.user_id = peer;
        }
        for (ServerState.StoredMessage m : messages) {
            dialog.top_message = m.id;
            dialog.last_message_date = m.date;
            if (peer < 0 ? m.from != me.id && m.id > prefs.readUpTo : m.from == peer && m.to == me.id && !m.read) {
                dialog.unread_count++;
            }
        }
        dialog.pinned = prefs.pinned;
        dialog.pinnedNum = prefs.pinOrder;
        dialog.unread_mark = prefs.unreadMark;
        dialog.folder_id = prefs.folderId;
        dialog.notify_settings = new TLRPC.NotifySettings();
        dialog.notify_settings.mute_until = prefs.muteUntil;
        return dialog;
    }

    /** Pinned dialogs first, the last pinned on top, then the others by their last message, newest first. */
    private TLObject dialogs(ServerState.Account me, TLRPC.TL_messages_getDialogs req) {
        LinkedHashSet<Integer> peers = new LinkedHashSet<>();
        for (ServerState.ChatRecord chat : state.chats.values()) {
            if (chat.inviterByMember.containsKey(me.id)) {
                peers.add(-chat.id);
            }
        }
        for (ServerState.StoredMessage m : state.messages) {
            if (m.chat != 0) {
                continue;
            }
            if (m.from == me.id) {
                peers.add(m.to);
            } else if (m.to == me.id) {
                peers.add(m.from);
            }
        }
        TLRPC.TL_messages_dialogs result = new TLRPC.TL_messages_dialogs();
        for (int peer : peers) {
            TLRPC.Dialog2 dialog = dialog(me, peer, false);
            if (dialog != null && dialog.folder_id == req.folder_id) {
                result.dialogs.add(dialog);
            }
        }
        result.dialogs.sort(Comparator.comparing((TLRPC.Dialog d) -> !d.pinned)
                .thenComparing(d -> -(d.pinned ? ((TLRPC.Dialog2) d).pinnedNum : d.last_message_date))
                .thenComparing(d -> -d.top_message));
        int limit = req.limit > 0 ? req.limit : 100;
        while (result.dialogs.size() > limit) {
            result.dialogs.remove(result.dialogs.size() - 1);
        }
        for (TLRPC.Dialog dialog : result.dialogs) {
            int peer = (int) dialog.id;
            for (ServerState.StoredMessage m : state.messages) {
                if (m.id == dialog.top_message) {
                    result.messages.add(Converters.message(m, me));
                }
            }
            if (peer < 0) {
                result.chats.add(Converters.chat(state.chats.get(-peer), me));
            } else {
                result.users.add(Converters.user(state.accounts.get(peer), me));
            }
        }
        result.count = result.dialogs.size();
        return result;
    }

    /** Marks the peer's messages up to max_id (all when 0) read, and drops the unread mark. */
    private TLObject read(ServerState.Account me, TLRPC.TL_messages_readHistory req) {
        int peer = peerOf(me, req.peer);
        for (ServerState.StoredMessage m : state.messages) {
            if (m.from == peer && m.to == me.id && (req.max_id == 0 || m.id <= req.max_id)) {
                m.read = true;
            } else if (peer < 0 && m.chat == -peer && (req.max_id == 0 || m.id <= req.max_id)) {
                state.dialogPrefs(me.id, peer).readUpTo = Math.max(state.dialogPrefs(me.id, peer).readUpTo, m.id);
            }
        }
        state.dialogPrefs(me.id, peer).unreadMark = false;
        return dialog(me, peer, true);
    }

    private TLObject markUnread(ServerState.Account me, TLRPC.TL_messages_markDialogUnread req) {
        int peer = peerOf(me, req.peer);
        state.dialogPrefs(me.id, peer).unreadMark = req.unread;
        return dialog(me, peer, true);
    }

    private TLObject pin(ServerState.Account me, TLRPC.TL_messages_toggleDialogPin req) {
        int peer = peerOf(me, req.peer);
        ServerState.DialogPrefs prefs = state.dialogPrefs(me.id, peer);
        prefs.pinned = req.pinned;
        prefs.pinOrder = req.pinned ? ++pinCounter : 0;
        return dialog(me, peer, true);
    }

    /** mute_until is the time the mute ends; 0 unmutes. */
    private TLObject mute(ServerState.Account me, TLRPC.TL_account_updateNotifySettings req) {
        int peer = peerOf(me, req.peer);
        state.dialogPrefs(me.id, peer).muteUntil = req.settings == null ? 0 : req.settings.mute_until;
        return dialog(me, peer, true);
    }

    /** Folder 1 is the archive, 0 the chat list. */
    private TLObject moveToFolder(ServerState.Account me, TLRPC.TL_folders_editPeerFolders req) {
        if (req.folder_id != 0 && req.folder_id != 1) {
            throw new MessengerServer.Failure(400, "FOLDER_ID_INVALID");
        }
        int peer = peerOf(me, req.peer);
        state.dialogPrefs(me.id, peer).folderId = req.folder_id;
        return dialog(me, peer, true);
    }

    /**
     * Hides the dialog's messages from the account: just_clear keeps the dialog in the list,
     * otherwise it goes until a newer message comes. revoke does the same for the peer.
     */
    private TLObject deleteHistory(ServerState.Account me, TLRPC.TL_messages_deleteHistory req) {
        int peer = peerOf(me, req.peer);
        int top = 0;
        for (ServerState.StoredMessage m : state.messages) {
            if (between(m, me.id, peer)) {
                top = Math.max(top, m.id);
            }
        }
        clear(state.dialogPrefs(me.id, peer), top, !req.just_clear);
        if (req.revoke && peer > 0) {
            clear(state.dialogPrefs(peer, me.id), top, !req.just_clear);
        }
        return dialog(me, peer, true);
    }

    private static void clear(ServerState.DialogPrefs prefs, int upTo, boolean delete) {
        prefs.clearedUpTo = upTo;
        prefs.deleted = delete;
        if (delete) {
            prefs.pinned = false;
            prefs.pinOrder = 0;
        }
    }

    /** Keeps, in the peer's view of the dialog, what the user is doing for the next six seconds. */
    private TLObject typing(ServerState.Account me, TLRPC.TL_messages_setTyping req) {
        int peer = peerOf(me, req.peer);
        ServerState.DialogPrefs prefs = state.dialogPrefs(peer, me.id);
        prefs.typingAction = req.action;
        prefs.typingUntil = ServerState.now() + 6;
        return dialog(me, peer, true);
    }
}
