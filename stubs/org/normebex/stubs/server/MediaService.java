package org.normebex.stubs.server;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Media messages: files uploaded in parts, then sent to a user or a group as a photo or a document. */
public class MediaService {

    private final MessengerServer server;
    private final ServerState state;

    /** The parts of the files being uploaded, by uploader and file id. */
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();

    MediaService(MessengerServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.on(TLRPC.TL_upload_saveFilePart.class, (s, r) -> savePart(s.requireUser(), (TLRPC.TL_upload_saveFilePart) r));
        server.on(TLRPC.TL_messages_sendMedia.class, (s, r) -> send(s.requireUser(), (TLRPC.TL_messages_sendMedia) r));
        server.on(TLRPC.TL_upload_getFile.class, (s, r) -> file(s.requireUser(), ((TLRPC.TL_upload_getFile) r).document_id));
    }

    /** The file of a document in a dialog of the user (its id is its message's): one the user sent or got, or one of a group of the user. */
    private TLObject file(ServerState.Account me, long documentId) {
        for (ServerState.StoredMessage m : state.messages) {
            if (m.id == documentId && m.file != null && (m.from == me.id || m.to == me.id
                    || m.chat != 0 && state.chats.get(m.chat) != null && state.chats.get(m.chat).inviterByMember.containsKey(me.id))) {
                TLRPC.TL_upload_file reply = new TLRPC.TL_upload_file();
                reply.bytes = m.file;
                return reply;
            }
        }
        throw new MessengerServer.Failure(400, "FILE_ID_INVALID");
    }

    private TLObject savePart(ServerState.Account me, TLRPC.TL_upload_saveFilePart req) {
        if (req.bytes == null || req.file_part < 0) {
            throw new MessengerServer.Failure(400, "FILE_PART_INVALID");
        }
        uploads.computeIfAbsent(me.id + ":" + req.file_id, key -> new TreeMap<>()).put(req.file_part, req.bytes);
        return new TLRPC.TL_boolTrue();
    }

    /** Joins the file's parts into a message to the peer; the same random_id sent twice is stored once. */
    private TLObject send(ServerState.Account me, TLRPC.TL_messages_sendMedia req) {
        if (req.peer == null || req.peer.user_id == 0 && req.peer.chat_id == 0) {
            throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
        }
        ServerState.Account to = null;
        ServerState.ChatRecord chat = null;
        if (req.peer.user_id != 0) {
            to = state.accounts.get(req.peer.user_id);
            if (to == null) {
                throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
            }
            if (to.blocked.contains(me.id)) {
                throw new MessengerServer.Failure(400, "USER_IS_BLOCKED");
            }
        } else {
            chat = new ChatsService(server).memberChat(me, req.peer.chat_id);
        }
        ServerState.StoredMessage stored = null;
        for (ServerState.StoredMessage m : state.messages) {
            if (m.from == me.id && m.randomId == req.random_id && req.random_id != 0) {
                stored = m;
            }
        }
        if (stored == null) {
            stored = new ServerState.StoredMessage();
            if (req.media instanceof TLRPC.TL_inputMediaContact) {
                stored.contact = contact((TLRPC.TL_inputMediaContact) req.media);
            } else {
                stored.file = joinParts(me, req.media);
            }
            stored.id = state.nextMessageId();
            stored.from = me.id;
            stored.to = to == null ? 0 : to.id;
            stored.chat = chat == null ? 0 : chat.id;
            stored.date = ServerState.now();
            stored.text = req.message == null ? "" : req.message;
            stored.randomId = req.random_id;
            stored.fileName = req.media.file == null ? null : req.media.file.name;
            stored.mimeType = req.media.mime_type;
            stored.photo = req.media instanceof TLRPC.TL_inputMediaUploadedPhoto;
            state.openChat(me, stored.to);
            state.messages.add(stored);
            server.pushNewMessage(stored);
        }
        TLRPC.Updates updates = new TLRPC.Updates();
        TLRPC.TL_updateNewMessage update = new TLRPC.TL_updateNewMessage();
        update.message = Converters.message(stored, me);
        updates.updates.add(update);
        if (to != null) {
            updates.users.add(Converters.user(to, me));
        } else {
            updates.chats.add(Converters.chat(chat, me));
        }
        updates.date = stored.date;
        return updates;
    }

    /** The uploaded file's bytes, once every one of its parts is in. */
    private byte[] joinParts(ServerState.Account me, TLRPC.InputMedia media) {
        TreeMap<Integer, byte[]> parts = media == null || media.file == null ? null : uploads.get(me.id + ":" + media.file.id);
        if (parts == null || parts.size() != media.file.parts || parts.lastKey() != media.file.parts - 1) {
            throw new MessengerServer.Failure(400, "FILE_PARTS_INVALID");
        }
        uploads.remove(me.id + ":" + media.file.id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts.values()) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** The file of a media message in a dialog of the user: the user's last one that has one, or null. */
    public byte[] lastFileTo(int fromUser, int toUser) {
        synchronized (server) {
            for (int i = state.messages.size() - 1; i >= 0; i--) {
                ServerState.StoredMessage m = state.messages.get(i);
                if (m.from == fromUser && m.to == toUser && m.file != null) {
                    return m.file;
                }
            }
            return null;
        }
    }

    /** The card of an existing account: its current phone and name, not what the sender typed. */
    private TLRPC.TL_messageMediaContact contact(TLRPC.TL_inputMediaContact input) {
        ServerState.Account account = state.accounts.get(input.user_id);
        if (account == null) {
            throw new MessengerServer.Failure(400, "USER_ID_INVALID");
        }
        TLRPC.TL_messageMediaContact media = new TLRPC.TL_messageMediaContact();
        media.user_id = account.id;
        media.phone_number = account.phone;
        media.first_name = account.firstName;
        media.last_name = account.lastName;
        return media;
    }

    /** The bytes of an uploaded file, once every one of its parts is in. */
    byte[] uploadedFile(ServerState.Account me, TLRPC.InputFile file) {
        TLRPC.InputMedia media = new TLRPC.TL_inputMediaUploadedPhoto();
        media.file = file;
        return joinParts(me, media);
    }
}
