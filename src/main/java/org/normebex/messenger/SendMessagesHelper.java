package org.normebex.messenger;

import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.RequestDelegate;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

/** Sends the account's messages. */
public class SendMessagesHelper {

    /** A photo or file picked to be sent. */
    public static class SendingMediaInfo {
        public String path;
        public String caption;
        public android.net.Uri uri;
        public boolean isVideo;
        public VideoEditedInfo videoEditedInfo;
        /** Sent as a file: a picture too large to send as a photo. */
        public boolean isLarge;
        /** A recorded voice message: sent with the voice messages' type, whatever its file's. */
        public boolean voice;
        public ArrayList<TLRPC.InputDocument> attachments;
        public int ttl;
    }

    /** A message that shares a link, such as the password red packet page, to a dialog. */
    public static class PwdRedPacketMessage {
        public long dialogId;
        public TLRPC2.WebPageMedia media;
    }

    private static final SendMessagesHelper[] Instance = new SendMessagesHelper[UserConfig.MAX_ACCOUNT_COUNT];

    private static final SecureRandom random = new SecureRandom();

    private final int currentAccount;

    public static SendMessagesHelper getInstance(int num) {
        SendMessagesHelper localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (SendMessagesHelper.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new SendMessagesHelper(num);
                }
            }
        }
        return localInstance;
    }

    public SendMessagesHelper(int num) {
        currentAccount = num;
    }

    /**
     * Sends a text message to the dialog peer. The sent message comes back in an Updates reply,
     * which MessagesController takes in before the callback runs.
     */
    public void sendMessage(String message, long peer, MessageObject replyToMsg, MessageObject replyToTopMsg, boolean searchLinks,
                            ArrayList<TLRPC.MessageEntity> entities, TLObject replyMarkup, HashMap<String, String> params) {
        sendMessage(message, peer, replyToMsg, entities, null);
    }

    public void sendMessage(String message, long peer, MessageObject replyToMsg, ArrayList<TLRPC.MessageEntity> entities, RequestDelegate onSent) {
        if (message == null || message.trim().isEmpty()) {
            return;
        }
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer((int) peer);
        req.message = message;
        req.random_id = random.nextLong();
        if (replyToMsg != null) {
            req.reply_to_msg_id = replyToMsg.getId();
        }
        if (entities != null) {
            req.entities = entities;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.Updates) {
                MessagesController.getInstance(currentAccount).processUpdates((TLRPC.Updates) response, false);
            }
            if (onSent != null) {
                onSent.run(response, error);
            }
        });
    }

    /** The size of one part of an uploaded file. */
    private static final int UPLOAD_PART_SIZE = 512 * 1024;

    /**
     * Sends each photo or video to the dialog peer as a message of its own, with its caption: the
     * file (read from its path, else from its uri) is uploaded in parts, then a sendMedia request
     * names it. A video, a large picture, or any file with forceDocument, goes as a document. A file that can't be
     * read is left out. Sent messages come back in Updates replies, which MessagesController takes in.
     */
    public void sendMedia(ArrayList<SendingMediaInfo> media, long peer, MessageObject replyToMsg, MessageObject replyToTopMsg,
                          boolean forceDocument, boolean groupMedia) {
        ArrayList<SendingMediaInfo> items = new ArrayList<>(media);
        Utilities.globalQueue.postRunnable(() -> {
            for (SendingMediaInfo info : items) {
                byte[] bytes = readMedia(info);
                if (bytes == null) {
                    continue;
                }
                TLRPC.InputFile file = new TLRPC.InputFile();
                file.id = random.nextLong();
                file.parts = Math.max(1, (bytes.length + UPLOAD_PART_SIZE - 1) / UPLOAD_PART_SIZE);
                file.name = info.path != null ? new java.io.File(info.path).getName() : info.uri.getLastPathSegment();
                for (int part = 0; part < file.parts; part++) {
                    TLRPC.TL_upload_saveFilePart save = new TLRPC.TL_upload_saveFilePart();
                    save.file_id = file.id;
                    save.file_part = part;
                    save.bytes = java.util.Arrays.copyOfRange(bytes, part * UPLOAD_PART_SIZE, Math.min(bytes.length, (part + 1) * UPLOAD_PART_SIZE));
                    ConnectionsManager.getInstance(currentAccount).sendRequest(save, null);
                }
                TLRPC.TL_messages_sendMedia req = new TLRPC.TL_messages_sendMedia();
                req.media = info.isVideo || forceDocument || info.isLarge ? new TLRPC.TL_inputMediaUploadedDocument() : new TLRPC.TL_inputMediaUploadedPhoto();
                req.media.file = file;
                req.media.mime_type = info.isVideo ? "video/mp4" : info.voice ? "audio/ogg" : java.net.URLConnection.guessContentTypeFromName(file.name);
                req.peer = MessagesController.getInstance(currentAccount).getInputPeer((int) peer);
                req.message = info.caption != null ? info.caption : "";
                req.random_id = random.nextLong();
                if (replyToMsg != null) {
                    req.reply_to_msg_id = replyToMsg.getId();
                }
                ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                    if (response instanceof TLRPC.Updates) {
                        MessagesController.getInstance(currentAccount).processUpdates((TLRPC.Updates) response, false);
                    }
                });
            }
        });
    }

    private static byte[] readMedia(SendingMediaInfo info) {
        try (java.io.InputStream in = info.path != null ? new java.io.FileInputStream(info.path)
                : ApplicationLoader.applicationContext.getContentResolver().openInputStream(info.uri)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            FileLog.e("can't read " + (info.path != null ? info.path : info.uri), e);
            return null;
        }
    }

    /** Sends the user's contact card to the dialog peer; the sent message comes back in an Updates reply. */
    public void sendContact(TLRPC.User user, long peer, MessageObject replyToMsg, TLObject replyMarkup, HashMap<String, String> params) {
        if (user == null) {
            return;
        }
        TLRPC.TL_inputMediaContact contact = new TLRPC.TL_inputMediaContact();
        contact.user_id = user.id;
        contact.phone_number = user.phone;
        contact.first_name = user.first_name;
        contact.last_name = user.last_name;
        TLRPC.TL_messages_sendMedia req = new TLRPC.TL_messages_sendMedia();
        req.media = contact;
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer((int) peer);
        req.message = "";
        req.random_id = random.nextLong();
        if (replyToMsg != null) {
            req.reply_to_msg_id = replyToMsg.getId();
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.Updates) {
                MessagesController.getInstance(currentAccount).processUpdates((TLRPC.Updates) response, false);
            }
        });
    }
}
