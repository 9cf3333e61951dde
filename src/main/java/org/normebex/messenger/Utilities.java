package org.normebex.messenger;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Background queues, hashing, ciphers and byte helpers. */
public class Utilities {

    public static final Pattern pattern = Pattern.compile("[\\-0-9]+");
    public static final SecureRandom random = new SecureRandom();

    public static volatile DispatchQueue stageQueue = new DispatchQueue("stageQueue");
    public static volatile DispatchQueue globalQueue = new DispatchQueue("globalQueue");
    public static volatile DispatchQueue searchQueue = new DispatchQueue("searchQueue");
    public static volatile DispatchQueue threadPool = new DispatchQueue("threadPool");

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /** The first whole number in the text, or 0. */
    public static Integer parseInt(CharSequence value) {
        if (value == null) {
            return 0;
        }
        int val = 0;
        try {
            Matcher matcher = pattern.matcher(value);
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
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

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

    /** The SHA-256 of the bytes. */
    public static byte[] computeHash(byte[] bytes) {
        return computeSHA256(bytes);
    }

    public static byte[] computeHash(byte[] bytes, int offset, int length) {
        return computeSHA256(bytes, offset, length);
    }

    /**
     * Stands for the code that reveals the app's hidden strings. The hidden strings are not decoded
     * here: the result is empty, and the callers' settings give the addresses instead.
     */
    public static String text(String hidden) {
        return "";
    }
}
