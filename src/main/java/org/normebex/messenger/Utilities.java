/*
 * Gathers static helpers that share no state beyond the fields below: background queue objects,
 * hex and number parsing, SHA hashes, AES ciphers, wallet key exchange and JSON signing text. The
 * many short methods are other names that pass straight through to digest/computeSHA256, aes or
 * computeSharedKey. A wallet password flows generateKeyPair, then computeSharedKey (through
 * decodePublicKey and hexToBytes), then getAesPwdKey, which ends in toBase64. Signing text is made
 * by passing JSON through sortJsonData first and then buildMapData. Most failures are logged with
 * FileLog and returned as null, an empty value or a default instead of being thrown.
 */
package org.normebex.messenger;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Background queues, hashing, ciphers and byte helpers. */
public class Utilities {

    /**
     * Matches an optional minus and a run of digits; parseInt takes its first match.
     */
    public static final Pattern pattern = Pattern.compile("-?[0-9]+");
    /**
     * One shared generator; generateKeyPair draws the key pair's randomness from it.
     */
    public static final SecureRandom random = new SecureRandom();

    /**
     * These are volatile, so every thread reads the latest queue object if one of these fields is
     * replaced.
     */
    public static volatile DispatchQueue stageQueue = new DispatchQueue("stageQueue");
    public static volatile DispatchQueue globalQueue = new DispatchQueue("globalQueue");
    public static volatile DispatchQueue searchQueue = new DispatchQueue("searchQueue");
    public static volatile DispatchQueue threadPool = new DispatchQueue("threadPool");

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /** The first whole number in the text, or 0. */
    public static Integer parseInt(CharSequence value) {
        // Null text gives 0, the same result as text with no digits.
        if (value == null) {
            return 0;
        }
        int val = 0;
        try {
            Matcher matcher = pattern.matcher(value);
            // Only the first match counts: "abc-42x7" gives -42. A run too long for an int, such
            // as "99999999999", makes Integer.parseInt throw, and the catch leaves 0.
            if (matcher.find()) {
                val = Integer.parseInt(matcher.group(0));
            }
        } catch (Exception ignore) {
        }
        return val;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF undoes sign extension: byte -81 becomes 175, so the high nibble 10
            // gives 'A' and the low nibble 15 gives 'F', making "AF". Without the mask the shift
            // would give a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Hashes the parts one after another, as if joined. When the algorithm is missing it returns
     * an empty array, not a digest-sized one.
     */
    private static byte[] digest(String algorithm, byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            for (byte[] part : parts) {
                md.update(part);
            }
            return md.digest();
        } catch (Exception e) {
            FileLog.e(e);
            return new byte[0];
        }
    }

    public static byte[] computeSHA1(byte[] convertme) {
        return digest("SHA-1", convertme);
    }

    public static byte[] computeSHA256(byte[] convertme) {
        return digest("SHA-256", convertme);
    }

    public static byte[] computeSHA256(byte[] convertme, int offset, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(convertme, offset, len);
            return md.digest();
        } catch (Exception e) {
            FileLog.e(e);
            // This fallback keeps the 32-byte length of a real SHA-256 digest, unlike digest's
            // empty result.
            return new byte[32];
        }
    }

    public static byte[] computeSHA256(byte[] b1, int offset1, int length1, byte[] b2, int offset2, int length2) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(b1, offset1, length1);
            md.update(b2, offset2, length2);
            return md.digest();
        } catch (Exception e) {
            FileLog.e(e);
            return new byte[32];
        }
    }

    /** The SHA-256 of b1's range followed by the buffer's bytes from offset2 (its position is kept). */
    public static byte[] computeSHA256(byte[] b1, int offset1, int length1, java.nio.ByteBuffer b2, int offset2, int length2) {
        // The byte count is length2 - offset2, so length2 acts as an end index: offset2 4 and
        // length2 10 hash bytes 4 to 9, six bytes.
        byte[] bytes = new byte[length2 - offset2];
        // A duplicate has its own position, so moving it leaves the caller's buffer position where
        // it was.
        b2.duplicate().position(offset2).get(bytes);
        return computeSHA256(b1, offset1, length1, bytes, 0, bytes.length);
    }

    /** The SHA-1 of the buffer's bytes up to its limit. */
    public static byte[] computeSHA1(java.nio.ByteBuffer buffer) {
        java.nio.ByteBuffer copy = buffer.duplicate();
        // Rewinding the copy hashes from byte 0 to the limit, whatever the caller's position is.
        copy.rewind();
        byte[] bytes = new byte[copy.limit()];
        copy.get(bytes);
        return computeSHA1(bytes);
    }

    /** The SHA-256 of the bytes. */
    public static byte[] computeHash(byte[] bytes) {
        return computeSHA256(bytes);
    }

    public static byte[] computeHash(byte[] bytes, int offset, int length) {
        return computeSHA256(bytes, offset, length);
    }

    /**
     * sha256 through deriveBytes below all return the plain SHA-256 of the input, with no further
     * step.
     */
    public static byte[] sha256(byte[] bytes) {
        return computeSHA256(bytes);
    }

    public static byte[] hashBytes(byte[] bytes) {
        return computeSHA256(bytes);
    }

    public static byte[] prepareBytes(byte[] bytes) {
        return computeSHA256(bytes);
    }

    public static byte[] normalizeBytes(byte[] bytes) {
        return computeSHA256(bytes);
    }

    public static byte[] toSecretBytes(byte[] bytes) {
        return computeSHA256(bytes);
    }

    public static byte[] deriveBytes(byte[] bytes) {
        return computeSHA256(bytes);
    }

    public static byte[] digestString(String text) {
        // Null text is hashed as empty input instead of throwing.
        return computeSHA256(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    /** The hex of the key's SHA-256, as the mini-program backend signs requests with it. */
    public static String computeKeyHash(String key) {
        // bytesToHex writes upper case, so the result is lowered here.
        return bytesToHex(digestString(key)).toLowerCase();
    }

    public static String toBase64(byte[] bytes) {
        // NO_WRAP keeps the result on one line with no line breaks; null gives "".
        return bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String encodeBase64(byte[] bytes) {
        return toBase64(bytes);
    }

    public static String bytesToString(byte[] bytes) {
        return toBase64(bytes);
    }

    public static String encodeBytes(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /**
     * Shared by all the AES-CBC methods. A key that is not 16, 24 or 32 bytes, an IV that is not
     * 16 bytes, or bad padding on decryption each end in null.
     */
    private static byte[] aes(int mode, byte[] data, byte[] iv, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    /** AES-CBC with PKCS#5 padding; null when the input, IV or key can't be used. */
    public static byte[] aesEncrypt(byte[] data, byte[] iv, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, data, iv, key);
    }

    public static byte[] aesEncrypt(byte[] data, String key, String iv) {
        // The string key and IV are used as their UTF-8 bytes, so a 16-character ASCII key gives
        // AES-128.
        return aes(Cipher.ENCRYPT_MODE, data, iv.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] aesCbcEncrypt(byte[] data, byte[] iv, byte[] key) {
        return aesEncrypt(data, iv, key);
    }

    public static byte[] encryptBytes(byte[] data, byte[] iv, byte[] key) {
        return aesEncrypt(data, iv, key);
    }

    /**
     * The parameter order here is key then IV, and it is swapped into aesEncrypt's IV-then-key
     * order.
     */
    public static byte[] encryptAes(byte[] data, byte[] key, byte[] iv) {
        return aesEncrypt(data, iv, key);
    }

    public static byte[] encrypt(byte[] data, String key, String iv) {
        return aesEncrypt(data, key, iv);
    }

    public static byte[] aesDecrypt(byte[] data, String key, String iv) {
        return aes(Cipher.DECRYPT_MODE, data, iv.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only the key is text here; the IV is raw bytes.
     */
    public static byte[] decrypt(byte[] data, String key, byte[] iv) {
        return aes(Cipher.DECRYPT_MODE, data, iv, key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * AES in IGE mode, in place over length bytes of the buffer from offset (a multiple of 16).
     * The IV holds the previous cipher block and then the previous plain block; with changeIv
     * it is left holding the state after the last block.
     */
    public static void aesIgeEncryption(ByteBuffer buffer, byte[] key, byte[] iv, boolean encrypt, boolean changeIv, int offset, int length) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] prevCipher = new byte[16];
            byte[] prevPlain = new byte[16];
            if (encrypt) {
                System.arraycopy(iv, 0, prevCipher, 0, 16);
                System.arraycopy(iv, 16, prevPlain, 0, 16);
            } else {
                // On decryption the two halves of the IV swap roles, so prevCipher always holds
                // the previous output block and prevPlain the previous input block.
                System.arraycopy(iv, 16, prevCipher, 0, 16);
                System.arraycopy(iv, 0, prevPlain, 0, 16);
            }
            byte[] block = new byte[16];
            byte[] input = new byte[16];
            // Only whole 16-byte blocks are processed; a shorter tail inside length stays as it
            // was.
            for (int pos = offset; pos + 16 <= offset + length; pos += 16) {
                for (int i = 0; i < 16; i++) {
                    input[i] = buffer.get(pos + i);
                    // Each input block is XORed with the previous output block before the cipher
                    // and with the previous input block after it.
                    block[i] = (byte) (input[i] ^ prevCipher[i]);
                }
                byte[] out = cipher.doFinal(block);
                for (int i = 0; i < 16; i++) {
                    out[i] ^= prevPlain[i];
                    buffer.put(pos + i, out[i]);
                }
                System.arraycopy(out, 0, prevCipher, 0, 16);
                System.arraycopy(input, 0, prevPlain, 0, 16);
            }
            if (changeIv) {
                // The two halves are written back in the same order they were read in, so the next
                // call carries on the chain.
                System.arraycopy(encrypt ? prevCipher : prevPlain, 0, iv, 0, 16);
                System.arraycopy(encrypt ? prevPlain : prevCipher, 0, iv, 16, 16);
            }
        } catch (Exception e) {
            // Blocks already done stay written to the buffer when an error occurs partway through.
            FileLog.e(e);
        }
    }

    private static final String CURVE = "secp256k1";
    /**
     * The provider instance is passed to each getInstance call directly, so it does not have to be
     * registered globally.
     */
    private static final BouncyCastleProvider provider = new BouncyCastleProvider();

    /** A fresh EC key pair on the wallet's curve; its public key is a BCECPublicKey. */
    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
            generator.initialize(ECNamedCurveTable.getParameterSpec(CURVE), random);
            return generator.generateKeyPair();
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    /** The peer's EC point, sent as hex or Base64 of its encoding. */
    private static PublicKey decodePublicKey(String encoded) throws Exception {
        // Text made only of hex digits and of even length is read as hex; anything else is read as
        // Base64. decodePoint takes the 33-byte compressed or 65-byte uncompressed point encoding.
        byte[] bytes = encoded.matches("[0-9a-fA-F]+") && encoded.length() % 2 == 0 ? hexToBytes(encoded) : Base64.decode(encoded, Base64.DEFAULT);
        ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(CURVE);
        return KeyFactory.getInstance("EC", provider).generatePublic(new ECPublicKeySpec(spec.getCurve().decodePoint(bytes), spec));
    }

    private static byte[] hexToBytes(String hex) {
        // The callers pass text of even length: "0aff" becomes {10, -1}.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /** The ECDH secret of our private key and the peer's public key; null when either is missing or bad. */
    public static byte[] computeSharedKey(PrivateKey privateKey, String publicKey) {
        if (privateKey == null || publicKey == null) {
            return null;
        }
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH", provider);
            agreement.init(privateKey);
            agreement.doPhase(decodePublicKey(publicKey), true);
            // On this curve the secret is the 32-byte x coordinate of the shared point.
            return agreement.generateSecret();
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    public static byte[] computeSharedSecret(PrivateKey privateKey, String publicKey) {
        return computeSharedKey(privateKey, publicKey);
    }

    public static byte[] generateShareKey(PrivateKey privateKey, String publicKey) {
        return computeSharedKey(privateKey, publicKey);
    }

    /**
     * The wallet password as the server takes it: SHA-256 of the password, SHA-256 again with
     * "PCPAY", AES-encrypted with the shared key's first 16 bytes as IV and last 16 as key, in
     * Base64. Empty when no shared key can be made.
     */
    public static String getAesPwdKey(String password, String publicKey, KeyPair keyPair) {
        // A missing key pair, a bad peer key, a secret shorter than 16 bytes or a null password
        // each give "".
        byte[] shared = keyPair == null ? null : computeSharedKey(keyPair.getPrivate(), publicKey);
        if (shared == null || shared.length < 16 || password == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(computeSHA256(password.getBytes(StandardCharsets.UTF_8)));
            // digest(input) adds its input before finishing, so the result is
            // SHA-256(SHA-256(password) followed by "PCPAY").
            byte[] hash = md.digest("PCPAY".getBytes());
            byte[] iv = new byte[16];
            byte[] key = new byte[16];
            System.arraycopy(shared, 0, iv, 0, 16);
            // A 32-byte secret gives its bytes 0 to 15 as the IV and 16 to 31 as the key. A secret
            // of exactly 16 bytes would serve as both.
            System.arraycopy(shared, shared.length - 16, key, 0, 16);
            // The 32-byte hash gains a full padding block, giving 48 bytes, which is 64 Base64
            // characters.
            byte[] encrypted = aesEncrypt(hash, iv, key);
            return encrypted == null ? "" : toBase64(encrypted);
        } catch (Exception e) {
            FileLog.e(e);
            return "";
        }
    }

    /** The JSON object with its keys in order, at every level, so that both sides sign the same text. */
    public static String sortJsonData(String json) {
        try {
            return sorted(JsonParser.parseString(json)).toString();
        } catch (Exception e) {
            FileLog.e(e);
            // Text that cannot be parsed comes back unchanged.
            return json;
        }
    }

    private static JsonElement sorted(JsonElement element) {
        // Arrays keep their order, but objects nested inside them are sorted too.
        if (element.isJsonArray()) {
            JsonArray result = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                result.add(sorted(item));
            }
            return result;
        }
        if (!element.isJsonObject()) {
            // Strings, numbers, booleans and JSON null are returned as they are.
            return element;
        }
        // TreeMap orders keys by String.compareTo, which compares UTF-16 code units, so capitals
        // come first: keys b, B, a come out as B, a, b.
        TreeMap<String, JsonElement> map = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            map.put(entry.getKey(), sorted(entry.getValue()));
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : map.entrySet()) {
            result.add(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public static String serializeData(String json) {
        return sortJsonData(json);
    }

    /** The sorted JSON object as key=value pairs joined with &, the text that is signed. */
    public static String buildMapData(String sortedJson) {
        StringBuilder sb = new StringBuilder();
        try {
            // Only the top-level pairs are joined, in the order of the parsed text, which is
            // already sorted when it comes from sortJsonData.
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(sortedJson).getAsJsonObject().entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                JsonElement value = entry.getValue();
                // String values are written without quotes, while objects, arrays and null are
                // written as JSON text. For example, {"a":"x","b":{"c":1},"n":null} gives
                // a=x&b={"c":1}&n=null. Neither & nor = is escaped.
                sb.append(entry.getKey()).append('=').append(value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } catch (Exception e) {
            // On failure, the pairs joined so far are returned, which is "" if the text is not an
            // object.
            FileLog.e(e);
        }
        return sb.toString();
    }

    public static String toMapData(String sortedJson) {
        return buildMapData(sortedJson);
    }

    /**
     * Stands for the code that reveals the app's hidden strings. The hidden strings are not decoded
     * here: the result is empty, and the callers' settings give the addresses instead.
     */
    public static String text(String hidden) {
        return "";
    }

    public static String decodeKey(String hidden) {
        return text(hidden);
    }
}
