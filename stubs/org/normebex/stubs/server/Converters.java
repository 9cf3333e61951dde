package org.normebex.stubs.server;

import org.normebex.tgnet.TLRPC;

/** Builds the TL objects the server sends from its records, as one user sees them. */
class Converters {

    static TLRPC.User user(ServerState.Account account, ServerState.Account viewer) {
        TLRPC.User user = new TLRPC.User();
        user.id = account.id;
        user.access_hash = account.accessHash;
        user.first_name = account.firstName;
        user.last_name = account.lastName;
        user.username = account.username;
        user.self = viewer != null && viewer.id == account.id;
        user.contact = viewer != null && viewer.contacts.contains(account.id);
        user.mutual_contact = user.contact && account.contacts.contains(viewer.id);
        user.star = viewer != null && viewer.starred.contains(account.id);
        if (user.self || user.mutual_contact) {
            user.phone = account.phone;
            user.email = account.email;
        }
        TLRPC.UserStatus status = new TLRPC.UserStatus();
        status.expires = account.lastSeen + 300;
        user.status = status;
        return user;
    }

    static TLRPC.Message message(ServerState.StoredMessage stored, ServerState.Account viewer) {
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = stored.id;
        message.date = stored.date;
        message.message = stored.text;
        message.random_id = stored.randomId;
        message.out = stored.from == viewer.id;
        message.unread = !stored.read;
        message.from_id = new TLRPC.TL_peerUser();
        message.from_id.user_id = stored.from;
        message.to_id = new TLRPC.TL_peerUser();
        message.to_id.user_id = message.out ? stored.to : stored.from;
        message.dialog_id = message.to_id.user_id;
        message.media = new TLRPC.TL_messageMediaEmpty();
        return message;
    }
}
