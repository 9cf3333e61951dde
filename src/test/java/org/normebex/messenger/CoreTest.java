/*
 * Independent checks of shared helpers: NotificationCenter delivery rules, LocaleController
 * strings and formatting, Utilities key agreement and ciphers, JSON key ordering, and saving a
 * picture to the gallery. Only account 0's NotificationCenter and ConnectionsManager are used, and
 * no server is involved.
 */
package org.normebex.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Stores each notification as {id, account, args} in arrival order, so the tests can count
     * deliveries and check fields by position.
     */
    private static class Recorder implements NotificationCenter.NotificationCenterDelegate {
        final List<Object[]> received = new ArrayList<>();

        @Override
        public void didReceivedNotification(int id, int account, Object... args) {
            received.add(new Object[]{id, account, args});
        }
    }

    @Test
    public void notificationCenterDeliversPostedEventsToObservers() throws Exception {
        NotificationCenter center = NotificationCenter.getInstance(0);
        Recorder observer = new Recorder();
        center.addObserver(observer, NotificationCenter.contactsDidLoad);

        center.postNotificationName(NotificationCenter.contactsDidLoad, "list", 3);
        center.postNotificationName(NotificationCenter.dialogsNeedReload);
        // Only contactsDidLoad is observed, so the dialogsNeedReload post is not recorded and one
        // entry remains.
        assertEquals(1, observer.received.size());
        assertEquals(NotificationCenter.contactsDidLoad, observer.received.get(0)[0]);
        assertEquals(0, observer.received.get(0)[1]);
        assertArrayEquals(new Object[]{"list", 3}, (Object[]) observer.received.get(0)[2]);

        // A post from another thread arrives on the main thread.
        Thread thread = new Thread(() -> center.postNotification(NotificationCenter.contactsDidLoad));
        thread.start();
        thread.join();
        // The post from another thread is queued to the main looper: nothing arrives until
        // idleMainLooper runs it.
        assertEquals(1, observer.received.size());
        ShadowLooper.idleMainLooper();
        assertEquals(2, observer.received.size());

        // While an animation runs, only the allowed events pass; the others follow when it ends.
        center.setAllowedNotificationsDuringAnimation(new int[]{NotificationCenter.dialogsNeedReload});
        center.setAnimationInProgress(true);
        center.postNotificationName(NotificationCenter.contactsDidLoad);
        assertEquals(2, observer.received.size());
        center.setAnimationInProgress(false);
        assertEquals(3, observer.received.size());

        center.removeObserver(observer, NotificationCenter.contactsDidLoad);
        center.postNotificationName(NotificationCenter.contactsDidLoad);
        assertEquals(3, observer.received.size());
    }

    @Test
    public void localeControllerReadsTheAppStrings() {
        assertEquals("Yesterday", LocaleController.getString("Yesterday", R.string.Yesterday));
        assertEquals("Yesterday", LocaleController.getStringByKey("Yesterday", 0));
        // 14 days is 1209600 seconds, shown as "2 weeks"; 90 seconds is shown as "1 minute",
        // rounding down.
        assertEquals("2 weeks", LocaleController.formatDuration(14 * 24 * 60 * 60));
        assertEquals("1 minute", LocaleController.formatDuration(90));
        int[] plural = new int[1];
        // 1234 is shortened to "1.2K", and the out array receives the rounded value 1200.
        assertEquals("1.2K", LocaleController.formatShortNumber(1234, plural));
        assertEquals(1200, plural[0]);
        assertEquals("1 chat", LocaleController.formatPluralString("Chats", 1, 1));

        TLRPC.User user = new TLRPC.User();
        user.status = new TLRPC.UserStatus();
        int now = ConnectionsManager.getInstance(0).getCurrentTime();
        // A status expiring after the current time reads "Online"; one already past reads "last
        // seen" plus the formatted date, and StatusRecently reads "last seen recently".
        user.status.expires = now + 60;
        assertEquals("Online", LocaleController.formatUserStatus(0, user));
        user.status.expires = now - 60;
        assertEquals("last seen " + LocaleController.formatDate(now - 60), LocaleController.formatUserStatus(0, user));
        user.status = new TLRPC.StatusRecently();
        assertEquals("last seen recently", LocaleController.formatUserStatus(0, user));
    }

    @Test
    public void walletKeyExchangeAndCiphersAgreeOnBothSides() throws Exception {
        java.security.KeyPair client = Utilities.generateKeyPair();
        java.security.KeyPair server = Utilities.generateKeyPair();
        // Each public key is taken as a compressed EC point, the client's as hex and the server's
        // as base64; computeSharedKey accepts both forms, and both sides must derive the same 32
        // bytes.
        String clientPoint = Utilities.bytesToHex(((org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey) client.getPublic()).getQ().getEncoded(true));
        String serverPoint = Utilities.toBase64(((org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey) server.getPublic()).getQ().getEncoded(true));
        byte[] shared = Utilities.computeSharedKey(client.getPrivate(), serverPoint);
        assertArrayEquals(shared, Utilities.computeSharedKey(server.getPrivate(), clientPoint));
        assertEquals(32, shared.length);
        // A string that is not a valid point gives null instead of a key.
        assertEquals(null, Utilities.computeSharedKey(client.getPrivate(), "00"));

        // The first 16 shared bytes serve as IV and the last 16 as key; a standard
        // AES/CBC/PKCS5Padding decrypt must recover the text, so aesEncrypt produces that format.
        byte[] iv = java.util.Arrays.copyOfRange(shared, 0, 16);
        byte[] key = java.util.Arrays.copyOfRange(shared, 16, 32);
        byte[] secret = "wallet password".getBytes();
        byte[] encrypted = Utilities.aesEncrypt(secret, iv, key);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
        assertArrayEquals(secret, cipher.doFinal(encrypted));

        // IGE: decrypting what was encrypted gives the plain blocks back, and the blocks are chained
        byte[] igeIv = new byte[32];
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(new byte[32]);
        Utilities.aesIgeEncryption(buffer, key, igeIv.clone(), true, false, 0, 32);
        byte[] cipherText = buffer.array().clone();
        assertNotEquals(java.util.Arrays.toString(java.util.Arrays.copyOfRange(cipherText, 0, 16)), java.util.Arrays.toString(java.util.Arrays.copyOfRange(cipherText, 16, 32)));
        Utilities.aesIgeEncryption(buffer, key, igeIv.clone(), false, false, 0, 32);
        assertArrayEquals(new byte[32], buffer.array());
    }

    @Test
    public void signedJsonHasItsKeysInOrderInsideArraysToo() {
        // Keys are ordered alphabetically at the top level ("a" before "items") and inside objects
        // within arrays ("amount" before "coin").
        assertEquals("{\"a\":1,\"items\":[{\"amount\":\"5\",\"coin\":\"USDT\"}]}",
                Utilities.sortJsonData("{\"items\":[{\"coin\":\"USDT\",\"amount\":\"5\"}],\"a\":1}"));
    }

    @Test
    public void savingAPhotoOfThePicturesFolderToTheGalleryKeepsIt() throws Exception {
        // The picture is written into the path generatePicturePath returns; saving it must return
        // true and leave the file with its bytes intact.
        java.io.File photo = AndroidUtilities.generatePicturePath();
        java.nio.file.Files.write(photo.toPath(), "jpeg bytes".getBytes());
        assertEquals(true, AndroidUtilities.saveImageToGallery(photo.getAbsolutePath()));
        assertEquals("jpeg bytes", new String(java.nio.file.Files.readAllBytes(photo.toPath())));
    }
}
