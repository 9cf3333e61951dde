/*
 * Derives a 32-byte AES key and IV for one message by hashing slices of the auth key with the
 * 16-byte message key, then splicing fixed ranges of the digests into both arrays; concat builds
 * the SHA-1 path's inputs.
 */
package org.normebex.messenger;

/** The AES key and IV of one secret-chat message, derived from the chat's auth key and the message key. */
public class MessageKeyData {

    public byte[] aesKey;
    public byte[] aesIv;

    /**
     * Version 2 derives from two SHA-256 hashes, version 1 from four SHA-1 hashes; the incoming
     * side reads the auth key 8 bytes further on.
     */
    public static MessageKeyData generateMessageKeyData(byte[] authKey, byte[] messageKey, boolean incoming, int version) {
        MessageKeyData keyData = new MessageKeyData();
        keyData.aesKey = new byte[32];
        keyData.aesIv = new byte[32];
        // On the incoming side every auth-key slice moves 8 bytes on, so each direction reads a
        // different window of the key.
        int x = incoming ? 8 : 0;
        // Any version other than 2 falls through to the SHA-1 scheme.
        if (version == 2) {
            byte[] a = Utilities.computeSHA256(messageKey, 0, 16, authKey, x, 36);
            byte[] b = Utilities.computeSHA256(authKey, 40 + x, 36, messageKey, 0, 16);
            // Key is a[0..8) + b[8..24) + a[24..32), 8+16+8 = 32 bytes; the IV mirrors it with a
            // and b swapped.
            System.arraycopy(a, 0, keyData.aesKey, 0, 8);
            System.arraycopy(b, 8, keyData.aesKey, 8, 16);
            System.arraycopy(a, 24, keyData.aesKey, 24, 8);
            System.arraycopy(b, 0, keyData.aesIv, 0, 8);
            System.arraycopy(a, 8, keyData.aesIv, 8, 16);
            System.arraycopy(b, 24, keyData.aesIv, 24, 8);
            return keyData;
        }
        // The last slice reaches byte 128+x, so an incoming version-1 call needs an auth key of at
        // least 136 bytes.
        byte[] a = Utilities.computeSHA1(concat(messageKey, 0, 16, authKey, x, 32));
        // Input is auth bytes 32+x..48+x, the message key, then 48+x..64+x: 48 bytes.
        byte[] b = Utilities.computeSHA1(concat(concat(authKey, 32 + x, 16, messageKey, 0, 16), 0, 32, authKey, 48 + x, 16));
        byte[] c = Utilities.computeSHA1(concat(authKey, 64 + x, 32, messageKey, 0, 16));
        byte[] d = Utilities.computeSHA1(concat(messageKey, 0, 16, authKey, 96 + x, 32));
        // Each SHA-1 digest is 20 bytes: the key takes 8+12+12 and the IV 12+8+4+8, both 32.
        System.arraycopy(a, 0, keyData.aesKey, 0, 8);
        System.arraycopy(b, 8, keyData.aesKey, 8, 12);
        System.arraycopy(c, 4, keyData.aesKey, 20, 12);
        System.arraycopy(a, 8, keyData.aesIv, 0, 12);
        System.arraycopy(b, 0, keyData.aesIv, 12, 8);
        System.arraycopy(c, 16, keyData.aesIv, 20, 4);
        System.arraycopy(d, 0, keyData.aesIv, 24, 8);
        return keyData;
    }

    private static byte[] concat(byte[] b1, int offset1, int length1, byte[] b2, int offset2, int length2) {
        byte[] out = new byte[length1 + length2];
        System.arraycopy(b1, offset1, out, 0, length1);
        System.arraycopy(b2, offset2, out, length1, length2);
        return out;
    }
}
