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
        user.bot = account.bot;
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
        org.normebex.tgnet.TLRPC2.OnlineStatus worn = StatusService.worn(account);
        if (worn != null) {
            worn.onlineStatus = status;
            user.status = worn;
        }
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
        if (stored.chat != 0) {
            message.to_id = new TLRPC.TL_peerChat();
            message.to_id.chat_id = stored.chat;
            message.dialog_id = -stored.chat;
        } else {
            message.to_id = new TLRPC.TL_peerUser();
            message.to_id.user_id = message.out ? stored.to : stored.from;
            message.dialog_id = message.to_id.user_id;
        }
        message.media = media(stored);
        message.audio_played = stored.listened ? 1 : 0;
        return message;
    }

    static TLRPC.Chat chat(ServerState.ChatRecord record, ServerState.Account viewer) {
        TLRPC.Chat chat = new TLRPC.Chat();
        chat.id = record.id;
        chat.access_hash = record.accessHash;
        chat.title = record.title;
        chat.date = record.date;
        chat.creator = record.creator == viewer.id;
        chat.participants_count = record.inviterByMember.size();
        chat.left = !record.inviterByMember.containsKey(viewer.id);
        chat.broadcast = record.broadcast;
        chat.anonymous = record.anonymous;
        chat.megagroup = record.megagroup;
        if (record.photoId != 0) {
            chat.photo = new TLRPC.ChatPhotoSet();
            chat.photo.photo_id = record.photoId;
        }
        chat.signatures = record.signatures;
        chat.allBanned = record.allBanned;
        chat.isPrivateChat = record.privateChat;
        chat.democracy = record.democracy;
        chat.username = record.username;
        return chat;
    }

    /** The group with its members: the creator first, as TL_chatParticipantCreator. */
    static TLRPC.ChatFull chatFull(ServerState.ChatRecord record) {
        TLRPC.TL_chatFull full = new TLRPC.TL_chatFull();
        full.id = record.id;
        full.participants = new TLRPC.TL_chatParticipants();
        full.participants.chat_id = record.id;
        for (java.util.Map.Entry<Integer, Integer> member : record.inviterByMember.entrySet()) {
            TLRPC.ChatParticipant participant = member.getKey() == record.creator
                    ? new TLRPC.TL_chatParticipantCreator() : record.admins.containsKey(member.getKey())
                    ? new TLRPC.TL_chatParticipantAdmin() : new TLRPC.TL_chatParticipant();
            participant.user_id = member.getKey();
            participant.inviter_id = member.getValue();
            participant.date = record.joinDate.get(member.getKey());
            participant.nickname = record.nicknames.get(member.getKey());
            full.participants.participants.add(participant);
        }
        full.participants_count = record.inviterByMember.size();
        full.tagCodes = new java.util.ArrayList<>(record.tags);
        full.geoPoint = record.place;
        full.ttl_period = record.ttlPeriod;
        full.about = record.about;
        full.admins_count = record.admins.size() + 1;
        full.can_admin_atall = record.adminAtAll;
        full.slowModeSeconds = record.slowModeSeconds;
        full.defaultBannedRight = record.defaultBanned;
        full.available_reactions = record.reactions != null ? record.reactions : new TLRPC.ChatReactionsAll();
        full.exported_invite = new TLRPC.TL_chatInviteExported();
        full.exported_invite.link = "https://m.app.example/joinchat/" + Long.toHexString(record.accessHash);
        return full;
    }

    /** A media message's photo or document, as stored; an empty media for a text message. */
    static TLRPC.MessageMedia media(ServerState.StoredMessage stored) {
        if (stored.contact != null) {
            return stored.contact;
        }
        if (stored.redpacket != null) {
            // Each reader gets a copy of its own: the app marks its copy taken or expired.
            com.google.gson.Gson gson = new com.google.gson.Gson();
            org.normebex.tgnet.TLRPC2.RedpacketMessage media = new org.normebex.tgnet.TLRPC2.RedpacketMessage();
            media.rpmData = gson.fromJson(gson.toJson(stored.redpacket.rpmData), org.normebex.ui.redpacket.jsondata.RedpacketInfo.class);
            return media;
        }
        if (stored.trade != null) {
            org.normebex.tgnet.TLRPC2.MessageMediaTransfer media = new org.normebex.tgnet.TLRPC2.MessageMediaTransfer();
            media.payment = new TLRPC.TlWrapper();
            media.payment.data = new TLRPC.CaptchaAnswer();
            media.payment.data.data = stored.trade;
            return media;
        }
        if (stored.file == null) {
            return new TLRPC.TL_messageMediaEmpty();
        }
        if (stored.photo) {
            TLRPC.PhotoSize size = new TLRPC.PhotoSize();
            size.type = "x";
            size.size = stored.file.length;
            size.bytes = stored.file;
            TLRPC.TL_messageMediaPhoto media = new TLRPC.TL_messageMediaPhoto();
            media.photo = new TLRPC.Photo();
            media.photo.id = stored.id;
            media.photo.date = stored.date;
            media.photo.sizes.add(size);
            return media;
        }
        TLRPC.TL_messageMediaDocument media = new TLRPC.TL_messageMediaDocument();
        media.document = new TLRPC.Document();
        media.document.id = stored.id;
        media.document.date = stored.date;
        media.document.mime_type = stored.mimeType;
        media.document.size = stored.file.length;
        if (stored.fileName != null) {
            TLRPC.TL_documentAttributeFilename name = new TLRPC.TL_documentAttributeFilename();
            name.file_name = stored.fileName;
            media.document.attributes.add(name);
        }
        return media;
    }
}
