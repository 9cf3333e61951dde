/*
 * Runnable that builds, encrypts and sends one secret-chat message. It wraps the message in a
 * DecryptedMessageLayer with a negotiated layer and random bytes. It then takes sequence numbers,
 * either reused from the stored message or taken from the chat's counters, which are advanced and
 * saved. The layer is serialized with a length prefix and padded, a 16-byte message key is
 * derived, and the data is AES-IGE encrypted with keys from MessageKeyData. Fingerprint and
 * message key are prefixed, and one of three request types is sent. Any exception is logged and
 * nothing is sent.
 */
package org.normebex.messenger;

import android.text.format.DateUtils;

import java.nio.ByteBuffer;


import org.normebex.tgnet.NativeByteBuffer;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

class SendMessageTask implements Runnable {
    final MessageManager messageManager;
    final TLRPC.EncryptedChat chat;
    final TLRPC.Message message;
    final TLRPC.Message discardedRequest;
    final TLRPC.InputEncryptedFile encryptedFile;
    final MessageObject newMessage;
    final String originalPath;

    SendMessageTask(MessageManager messageManager, TLRPC.EncryptedChat chat, TLRPC.Message req, TLRPC.Message newMsgObj, TLRPC.InputEncryptedFile encryptedFile, MessageObject newMsg, String originalPath) {
        this.messageManager = messageManager;
        this.chat = chat;
        this.message = req;
        this.discardedRequest = newMsgObj;
        this.encryptedFile = encryptedFile;
        this.newMessage = newMsg;
        this.originalPath = originalPath;
    }

    @Override
    public void run() {
        try {
            TLRPC.DecryptedMessageLayer layer = new TLRPC.DecryptedMessageLayer();
            // Each side's layer is raised to at least 46 and the smaller is used: mine 73 and peer
            // 66 give 66, and both below 46 give 46.
            layer.layer = Math.min(Math.max(46, AndroidUtilities.getMyLayerVersion(this.chat.layer)), Math.max(46, AndroidUtilities.getPeerLayerVersion(this.chat.layer)));
            layer.message = this.message;
            layer.random_bytes = new byte[15];
            Utilities.random.nextBytes(layer.random_bytes);
            // A peer layer of 73 or more selects version 2, which uses the SHA-256 key derivation
            // and extra padding; otherwise version 1 with SHA-1 is used.
            int version = AndroidUtilities.getPeerLayerVersion(this.chat.layer) >= 73 ? 2 : 1;
            TLRPC.EncryptedChat encryptedChat = this.chat;
            if (encryptedChat.seq_in == 0 && encryptedChat.seq_out == 0) {
                if (encryptedChat.admin_id == this.messageManager.getUserConfig().getClientUserId()) {
                    TLRPC.EncryptedChat encryptedChat2 = this.chat;
                    encryptedChat2.seq_out = 1;
                    encryptedChat2.seq_in = -2;
                } else {
                    encryptedChat.seq_in = -1;
                }
            }
            TLRPC.Message discardedRequest = this.discardedRequest;
            // Nonzero numbers on the stored message mean it was numbered before, so they are
            // reused and the chat counters are left alone.
            if (discardedRequest.seq_in != 0 || discardedRequest.seq_out != 0) {
                layer.in_seq_no = discardedRequest.seq_in;
                layer.out_seq_no = discardedRequest.seq_out;
            } else {
                TLRPC.EncryptedChat encryptedChat3 = this.chat;
                int seqIn = encryptedChat3.seq_in;
                layer.in_seq_no = seqIn <= 0 ? seqIn + 2 : seqIn;
                int seqOut = encryptedChat3.seq_out;
                layer.out_seq_no = seqOut;
                // Outgoing numbers step by 2: after starting at 1, an admin sends 1, then 3, then
                // 5.
                encryptedChat3.seq_out = seqOut + 2;
                if (AndroidUtilities.getPeerLayerVersion(encryptedChat3.layer) >= 20) {
                    TLRPC.EncryptedChat encryptedChat4 = this.chat;
                    if (encryptedChat4.key_create_date == 0) {
                        encryptedChat4.key_create_date = this.messageManager.getConnectionsManager().getCurrentTime();
                    }
                    TLRPC.EncryptedChat encryptedChat5 = this.chat;
                    int keyUseCount = encryptedChat5.key_use_count_out + 1;
                    encryptedChat5.key_use_count_out = keyUseCount;
                    // A new key is requested after 100 outgoing uses or once the key is older than
                    // 604800 s, but only when no exchange and no future key are pending.
                    if ((keyUseCount >= 100 || encryptedChat5.key_create_date < this.messageManager.getConnectionsManager().getCurrentTime() - DateUtils.WEEK_IN_MILLIS / 1000) && (encryptedChat5 = this.chat).exchange_id == 0 && encryptedChat5.future_key_fingerprint == 0) {
                        this.messageManager.requestNewSecretChatKey(encryptedChat5);
                    }
                }
                // Saves the advanced counters. Stamping the message below makes a later resend
                // take the reuse branch.
                this.messageManager.getMessagesStorage().updateEncryptedChat(this.chat, false);
                TLRPC.Message discardedRequest2 = this.discardedRequest;
                if (discardedRequest2 != null) {
                    discardedRequest2.seq_in = layer.in_seq_no;
                    discardedRequest2.seq_out = layer.out_seq_no;
                    MessagesController storage = this.messageManager.getMessagesStorage();
                    TLRPC.Message discardedRequest3 = this.discardedRequest;
                    storage.setMessageSeq(discardedRequest3.id, discardedRequest3.seq_in, discardedRequest3.seq_out);
                }
            }
            FileLog.debug(this.messageManager.accountId, this.message + " send message with in_seq = " + layer.in_seq_no + " out_seq = " + layer.out_seq_no);
            int len = layer.getObjectSize();
            // The extra 4 bytes hold the 32-bit length written before the layer.
            NativeByteBuffer buffer = new NativeByteBuffer(len + 4);
            buffer.writeInt32(len);
            layer.serializeToStream(buffer);
            int bufferLength = buffer.length();
            // Pads to a multiple of 16: 100 bytes need 12. Version 2 adds 32, 48 or 64 more bytes,
            // so 100 bytes can end as 144.
            int paddingLength = bufferLength % 16 != 0 ? 16 - (bufferLength % 16) : 0;
            if (version == 2) {
                // version 2 gets extra random padding
                int extraPadding = Utilities.random.nextInt(3);
                paddingLength = (extraPadding + 2) * 16 + paddingLength;
            }
            NativeByteBuffer data = new NativeByteBuffer(bufferLength + paddingLength);
            buffer.position(0);
            data.writeBytes(buffer);
            if (paddingLength != 0) {
                byte[] pad = new byte[paddingLength];
                Utilities.random.nextBytes(pad);
                data.writeBytes(pad);
            }
            byte[] key = new byte[16];
            boolean incoming;
            // incoming is true only for version 2 when this user is not the chat admin, and it
            // shifts the auth_key slice used below.
            if (version != 2 || this.chat.admin_id == this.messageManager.getUserConfig().getClientUserId()) {
                incoming = false;
            } else {
                incoming = true;
            }
            if (version == 2) {
                ByteBuffer dataBuffer = data.buffer;
                // Takes bytes 8 to 23 of a SHA-256 over a 32-byte slice of auth_key, starting at
                // 88 or 96, and the padded data.
                System.arraycopy(Utilities.computeSHA256(this.chat.auth_key, (incoming ? 8 : 0) + 88, 32, dataBuffer, 0, dataBuffer.limit()), 8, key, 0, 16);
            } else {
                // Version 1 hashes the unpadded buffer and keeps the last 16 bytes, so buffer can
                // only be released after this step.
                byte[] messageKey = Utilities.computeSHA1(buffer.buffer);
                System.arraycopy(messageKey, messageKey.length - 16, key, 0, 16);
            }
            buffer.reuse();
            MessageKeyData keyData = MessageKeyData.generateMessageKeyData(this.chat.auth_key, key, incoming, version);
            // Encrypts data in place over its whole limit, including the padding.
            Utilities.aesIgeEncryption(data.buffer, keyData.aesKey, keyData.aesIv, true, false, 0, data.limit());
            // The 24 extra bytes are the 8-byte key fingerprint and the 16-byte message key
            // written ahead of the ciphertext.
            NativeByteBuffer toSend = new NativeByteBuffer(data.length() + 24);
            data.position(0);
            toSend.writeInt64(this.chat.key_fingerprint);
            toSend.writeBytes(key);
            toSend.writeBytes(data);
            data.reuse();
            toSend.position(0);
            TLRPC.Peer peer = new TLRPC.TL_peerChat();
            peer.chat_id = this.chat.id;
            TLObject req = null;
            // A file goes with sendEncryptedFile, a service message with sendEncryptedService, and
            // anything else with sendEncrypted; all three carry the same data, random_id and peer.
            if (this.encryptedFile == null) {
                if (!(this.message instanceof TLRPC.TL_decryptedMessageService)) {
                    TLRPC.TL_messages_sendEncrypted request = new TLRPC.TL_messages_sendEncrypted();
                    request.data = toSend;
                    request.random_id = this.message.random_id;
                    request.peer = new TLRPC.TL_inputEncryptedChat();
                    request.peer.chat_id = this.chat.id;
                    request.peer.access_hash = this.chat.access_hash;
                    req = request;
                } else {
                    TLRPC.TL_messages_sendEncryptedService serviceRequest = new TLRPC.TL_messages_sendEncryptedService();
                    serviceRequest.data = toSend;
                    serviceRequest.random_id = this.message.random_id;
                    serviceRequest.peer = new TLRPC.TL_inputEncryptedChat();
                    serviceRequest.peer.chat_id = this.chat.id;
                    serviceRequest.peer.access_hash = this.chat.access_hash;
                    req = serviceRequest;
                }
            } else {
                TLRPC.TL_messages_sendEncryptedFile fileRequest = new TLRPC.TL_messages_sendEncryptedFile();
                fileRequest.data = toSend;
                fileRequest.random_id = this.message.random_id;
                fileRequest.peer = new TLRPC.TL_inputEncryptedChat();
                fileRequest.peer.chat_id = this.chat.id;
                fileRequest.peer.access_hash = this.chat.access_hash;
                fileRequest.file = this.encryptedFile;
                req = fileRequest;
            }
            // The callback gets this task and a peer built from the chat id.
            this.messageManager.getConnectionsManager().sendRequest(req, new ResultCallback(this, peer), 64);
        } catch (Exception e) {
            FileLog.error(this.messageManager.accountId, e);
        }
    }
}
