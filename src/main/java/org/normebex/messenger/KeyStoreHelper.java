/*
 * Process-wide singleton over the Android Keystore that creates, uses and deletes per-user RSA key
 * pairs. In the "defaultKey" preferences it records whether a key exists for a user. Aliases and
 * preference keys both get the uid appended, except for uid 0. generateKey stores the state "KEY"
 * and deleteKey stores "". Encryption, decryption, signing and verification each look up the entry
 * by alias. Most failures are logged and turned into null or false instead of being thrown.
 */
package org.normebex.messenger;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;


public class KeyStoreHelper {
    /**
     * getAlias(0) returns this text alone, while getAlias(7) returns "FingerprintPay7".
     */
    public static final String FINGERPRINT_ALIAS = "FingerprintPay";
    public static final String PUBLIC_KEY_HEADER = "-----BEGIN PUBLIC KEY-----\n";
    public static final String PUBLIC_KEY_FOOTER = "\n-----END PUBLIC KEY-----";

    /**
     * volatile is required for the double-checked locking in getInstance, so that other threads
     * never see a partly built instance.
     */
    private static volatile KeyStoreHelper instance;
    private static Object lock = new Object();

    public static String getAlias(int uid) {
        if (uid == 0) {
            return FINGERPRINT_ALIAS;
        }
        return FINGERPRINT_ALIAS + uid;
    }

    /**
     * Decodes without line wrapping, while encodeBase64 uses DEFAULT, which breaks lines every 76
     * characters. trim only strips the trailing newline, so inner line breaks stay in the output.
     */
    public static byte[] decodeBase64(String s) {
        return Base64.decode(s, Base64.NO_WRAP);
    }

    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT).trim();
    }

    public static KeyStoreHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new KeyStoreHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Must match the PKCS#1 encryption padding the key was generated with, or the Keystore rejects
     * the cipher init.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private KeyStore keyStore;
    private SharedPreferences prefs;

    private KeyStoreHelper() {
        // The preferences here hold only the hasFingerKey flags read and written by
        // getFingerKeyState and setFingerKeyState.
        prefs = ApplicationLoader.applicationContext.getSharedPreferences("defaultKey", Activity.MODE_PRIVATE);
        initKeyStore();
    }

    /**
     * If loading fails, keyStore stays null; in that case hasAlias returns false and getAliases
     * returns null.
     */
    private void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore must be loaded before use, and it takes null because it has no
            // password-protected stream.
            keyStore.load(null);
        } catch (KeyStoreException | CertificateException
                | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
    }

    public boolean hasAlias(String alias) {
        boolean result = false;
        // A null or empty alias gives false without asking the store.
        if (keyStore != null && !TextUtils.isEmpty(alias)) {
            try {
                result = keyStore.containsAlias(alias);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Needs API 23. The 2048-bit key is made for signing and decryption and requires user
     * authentication before each private-key use. The flag is set for the current user, whatever alias is passed.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void generateKey(String alias) {
        KeyPairGenerator keyPairGenerator;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            // A missing provider or algorithm is thrown as an unchecked exception here, unlike the
            // other methods, which swallow their errors.
            throw new RuntimeException(
                    "Failed to get an instance of KeyPairGenerator", e);
        }

        try {
            keyPairGenerator.initialize(
                    new KeyGenParameterSpec.Builder(
                            alias,
                            KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_DECRYPT)
                            .setKeySize(2048)
                            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .setUserAuthenticationRequired(true)
                            .build());

            keyPairGenerator.generateKeyPair();
            getInstance().setFingerKeyState(UserConfig.getCurrentUid(), "KEY");
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The key requires user authentication, so cipher init fails with an InvalidKeyException
     * subclass when the user has not authenticated; that is caught here and null is returned.
     */
    public byte[] decrypt(byte[] bytes, String alias) {

        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();

            Cipher input = Cipher.getInstance(TRANSFORMATION);
            input.init(Cipher.DECRYPT_MODE, privateKey);

            return input.doFinal(bytes);
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnrecoverableEntryException
                | NoSuchPaddingException | KeyStoreException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The flag is cleared before the entry is deleted. If deleteEntry then throws, the flag is
     * already "" and the error is only logged.
     */
    public void deleteKey(final String alias) {
        try {
            setFingerKeyState(UserConfig.getCurrentUid(), "");
            keyStore.deleteEntry(alias);
            FileLog.log("KeyStoreUtils-deleteKey");
        } catch (Exception e) {
            FileLog.log("KeyStoreUtils-deleteKey err " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Uses the public key from the entry's certificate. A 2048-bit key always yields 256 bytes of
     * output, whatever the input length up to the limit.
     */
    public byte[] encrypt(byte[] bytes, String alias) {
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

            // The original text can only be 245 bytes at most.

            Cipher input = Cipher.getInstance(TRANSFORMATION);
            input.init(Cipher.ENCRYPT_MODE, publicKey);

            return input.doFinal(bytes);
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnrecoverableEntryException
                | NoSuchPaddingException | KeyStoreException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Enumeration<String> getAliases() {
        if (keyStore == null) {
            return null;
        }
        try {
            return keyStore.aliases();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uid 0 reads "hasFingerKey" and uid 12 reads "hasFingerKey12". The value is "" when never set
     * and "KEY" after generateKey.
     */
    public String getFingerKeyState(int uid) {
        String key = "hasFingerKey";
        if (uid != 0) {
            key = key + uid;
        }
        return prefs.getString(key, "");
    }

    /**
     * Android Keystore private keys usually give null from getEncoded because their material
     * cannot be exported; null is then returned instead of text.
     */
    public String getPrivateKeyEncoded(String alias) throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        byte[] encoded = privateKeyEntry.getPrivateKey().getEncoded();
        if (encoded == null) {
            return null;
        }
        return encodeBase64(encoded);
    }

    /**
     * publicKey.getEncoded is the X.509 SubjectPublicKeyInfo form, which is Base64-encoded and
     * wrapped in the PEM header and footer.
     */
    public String getPublicKeyPem(String alias) throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

        StringBuilder sb = new StringBuilder()
                .append(PUBLIC_KEY_HEADER)
                .append(encodeBase64(publicKey.getEncoded()))
                .append(PUBLIC_KEY_FOOTER);

        return sb.toString();
    }

    public void logAliases() {
        Enumeration<String> aliases = getAliases();
        if (aliases == null) {
            return;
        }
        while (aliases.hasMoreElements()) {
            org.normebex.messenger.FileLog.d(new StringBuilder().append("KeyStoreUtils-aliases-").append(aliases.nextElement()).toString());
        }
    }

    /**
     * apply writes asynchronously, so a read right after sees the new value in memory even before
     * it reaches disk.
     */
    public void setFingerKeyState(int uid, String state) {
        String key = "hasFingerKey";
        if (uid != 0) {
            key = key + uid;
        }
        prefs.edit().putString(key, state).apply();
    }

    /**
     * SHA256withRSA matches the SHA-256 digest and PKCS#1 signature padding set in generateKey.
     * The signature bytes are turned into text by Utilities.bytesToString.
     */
    public String sign(byte[] bytes, String alias) {
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();

            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(privateKey);
            s.update(bytes);

            byte[] sign = s.sign();
            return Utilities.bytesToString(sign);
        } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableEntryException
                | SignatureException | InvalidKeyException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The caller must pass a Signature already initialized for signing, for example one unlocked
     * by user authentication. An uninitialized object throws SignatureException, which gives null.
     */
    public String signWith(byte[] bytes, Signature s) {
        try {
            s.update(bytes);

            byte[] sign = s.sign();
            return Utilities.bytesToString(sign);
        } catch (SignatureException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks against the certificate's public key and decodes signatureData as Base64 without
     * wrapping. Any listed failure returns false, the same as a mismatch.
     */
    public boolean verify(byte[] bytes, String signatureData, String alias) {
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(privateKeyEntry.getCertificate());
            s.update(bytes);

            return s.verify(Base64.decode(signatureData, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException | KeyStoreException | InvalidKeyException | SignatureException
                | UnrecoverableEntryException e) {
            e.printStackTrace();
            return false;
        }
    }
}
