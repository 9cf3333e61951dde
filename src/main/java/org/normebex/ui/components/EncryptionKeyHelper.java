package org.normebex.ui.components;

import org.normebex.tgnet.TLRPC;

import java.security.MessageDigest;

/**
 * The visual form of a secret chat's encryption key: the SHA-256 of the shared auth key, written
 * as groups of hex digits both sides can compare.
 */
public class EncryptionKeyHelper {

    /** Works out the key's text for the chat; null when the chat has no key yet. */
    public String show(TLRPC.EncryptedChat chat) {
        if (chat == null || chat.auth_key == null || chat.auth_key.length == 0) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(chat.auth_key);
            StringBuilder text = new StringBuilder();
            for (int a = 0; a < 16; a++) {
                if (a > 0 && a % 4 == 0) {
                    text.append(a % 8 == 0 ? '\n' : ' ');
                }
                text.append(String.format("%02x", hash[a] & 0xff));
            }
            return text.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
