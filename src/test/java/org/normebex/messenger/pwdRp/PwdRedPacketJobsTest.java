package org.normebex.messenger.pwdRp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ExchgPubKey;
import org.normebex.messenger.ModelReq;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.wallet.RequestKeys;
import org.normebex.messenger.wallet.WalletRequestManager;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.TimeZone;

import kotlin.Unit;
import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Password red packets through PwdRpController: paid with the pay password, split into shares,
 * claimed with the packet's password; the wallets change by exactly the shares.
 */
@RunWith(RobolectricTestRunner.class)
public class PwdRedPacketJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(int account, String phone, String name) {
        return ServerCall.signUp(account, phone, name);
    }

    /** The shared key of a key exchange made as the pay screens make it, and its id. */
    private static Object[] exchange(int account) {
        // Each exchange makes a fresh EC key pair, and its public point goes to the server
        // compressed and hex-encoded.
        KeyPair pair = Utilities.generateKeyPair();
        // A one-slot holder lets the lambda hand the reply to the waiting loop.
        Object[][] reply = new Object[1][];
        WalletRequestManager.getInstance(account).requestPublicKey(
                Utilities.bytesToHex(((BCECPublicKey) pair.getPublic()).getQ().getEncoded(true)), args -> reply[0] = args);
        // idleUntil gives up without failing, so if no reply comes the next line throws a
        // NullPointerException on reply[0][0].
        ServerCall.idleUntil(() -> reply[0] != null);
        ExchgPubKey key = (ExchgPubKey) reply[0][0];
        // Returns the key pair, the server's key id and the shared secret from our private key and
        // the server's public key; callers read index 1 or 2.
        return new Object[]{pair, key.getData().getPubkeyid(), Utilities.computeSharedKey(pair.getPrivate(), key.getData().getPublickey())};
    }

    public static void setPayPassword(int account, int uid, String password) {
        Object[] key = exchange(account);
        String encrypted = encrypt((byte[]) key[2], password);
        WalletRequestManager.getInstance(account).sendRequest(RequestKeys.requestType(WalletRequestManager.HEAD_SET_PASSWORD),
                new com.google.gson.Gson().toJson(new ModelReq.SetPwdRequest(uid, encrypted, (Integer) key[1])));
    }

    /** The pay password as the red packet screen sends it: SHA-256 twice with "PCPAY", AES, hex. */
    private static String encrypt(byte[] shared, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The hash is SHA256(SHA256(password) followed by "PCPAY"), one 32-byte result.
            md.update(Utilities.computeSHA256(password.getBytes()));
            byte[] hash = md.digest("PCPAY".getBytes());
            byte[] iv = new byte[16];
            byte[] key = new byte[16];
            // The IV is the first 16 bytes of the shared secret and the AES key is the last 16. A
            // secret shorter than 16 bytes makes arraycopy throw, and that surfaces as the
            // AssertionError below.
            System.arraycopy(shared, 0, iv, 0, 16);
            System.arraycopy(shared, shared.length - 16, key, 0, 16);
            return Utilities.bytesToHex(Utilities.aesEncrypt(hash, iv, key));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void deposit(int account, String coin, String amount) {
        TLRPC2.ConnectionRequest req = new TLRPC2.ConnectionRequest();
        req.header = 4;
        // The reply to this request is read as JSON, and the address of the first entry in its
        // "address" array is credited.
        req.data = "{\"coin_list\":[\"" + coin + "\"]}";
        String reply = ((TLRPC.CaptchaAnswer) ServerCall.send(account, req).response).data;
        server.wallet.credit(JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("address")
                .get(0).getAsJsonObject().get("address").getAsString(), coin, amount);
    }

    private static Object[] call(java.util.function.Consumer<Object[]> request) {
        // Slot 0 takes the success value and slot 1 the failure. The wait ends on either one, or
        // after five seconds with both still null.
        Object[] result = new Object[2];
        request.accept(result);
        ServerCall.idleUntil(() -> result[0] != null || result[1] != null);
        return result;
    }

    private static PendingRedPacket packet(int account, String payPassword) {
        byte[] shared = (byte[]) exchange(account)[2];
        // Every packet gets a fresh key exchange and a time-based first argument. The later
        // numbers in the test rest on the 6f amount and the "abcd1234" password given here.
        return new PendingRedPacket(String.valueOf(System.currentTimeMillis()), "abcd1234", 3, 0, 6f, 3,
                encrypt(shared, payPassword), "", "USDT", "Happy new year");
    }

    @Test
    public void luckyPacketIsPaidSplitAndClaimedWithItsPassword() {
        TLRPC.User ann = signUp(0, "+15554001", "Ann");
        TLRPC.User bob = signUp(1, "+15554002", "Bob");
        setPayPassword(0, ann.id, "246810");
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(ann.id));
        deposit(0, "USDT", "10");
        PwdRpController annRp = PwdRpController.Companion.get(0);
        PwdRpController bobRp = PwdRpController.Companion.get(1);

        // A wrong pay password is refused with the server's message and nothing is paid.
        Object[] refused = call(r -> annRp.sendRedPacket(packet(0, "111111"),
                t -> { r[0] = t; return Unit.INSTANCE; }, (code, text) -> { r[1] = code + " " + text; return Unit.INSTANCE; }));
        // This failure callback joins the code and the text, so the error code is checked as well.
        assertEquals("100010 Wrong pay password", refused[1]);
        // A refusal is expected to leave the full 10 in place.
        assertEquals(0, new BigDecimal("10").compareTo(server.wallet.balance(ann.id, "USDT")));

        Object[] sent = call(r -> annRp.sendRedPacket(packet(0, "246810"),
                t -> { r[0] = t; return Unit.INSTANCE; }, (code, text) -> { r[1] = text; return Unit.INSTANCE; }));
        assertEquals("abcd1234", ((PwdTokenResult) sent[0]).getTokenstring());
        // 10 − 6 = 4, so the whole packet amount is expected to be taken at send time, not claim
        // by claim.
        assertEquals(0, new BigDecimal("4").compareTo(server.wallet.balance(ann.id, "USDT")));

        Object[] wrong = call(r -> bobRp.checkPassword("abcd0000",
                t -> { r[0] = t; return Unit.INSTANCE; }, (code, text) -> { r[1] = text; return Unit.INSTANCE; }));
        assertEquals("Wrong red packet password", wrong[1]);
        Object[] opened = call(r -> bobRp.checkPassword("abcd1234",
                t -> { r[0] = t; return Unit.INSTANCE; }, (code, text) -> { r[1] = text; return Unit.INSTANCE; }));
        PwdCheckResult found = (PwdCheckResult) opened[0];
        assertEquals("Ann", found.getFromname());
        // Expected to be 0 before Bob has claimed anything.
        assertEquals(0, found.getRobed());

        Object[] taken = call(r -> bobRp.receiveRedPacket(found.getRpmId(),
                t -> { r[0] = t; return Unit.INSTANCE; }, (code, text) -> { r[1] = text; return Unit.INSTANCE; }));
        // The test doesn't fix the size of the share, only that it is positive. Bob made no
        // deposit, so his balance should equal it.
        BigDecimal share = new BigDecimal(((PwdRpInfo) taken[0]).getAmount());
        assertTrue(share.signum() > 0);
        assertEquals(0, share.compareTo(server.wallet.balance(bob.id, "USDT")));

        // The sender's detail lists the share; both histories of this year show the packet.
        Object[] detail = call(r -> annRp.loadReceive(found.getRpmId(),
                t -> { r[0] = t; return Unit.INSTANCE; }, (code, text) -> { r[1] = text; return Unit.INSTANCE; }));
        PwdRpInfo info = (PwdRpInfo) detail[0];
        assertEquals(1, info.getToUids().size());
        assertEquals("Bob", info.getToUids().get(0).getName());
        // The detail's amount is expected to be what is left: for example, a share of 2.5 leaves
        // 3.5 of the 6.
        assertEquals(0, new BigDecimal("6").subtract(share).compareTo(new BigDecimal(info.getAmount())));
        // The year is taken in UTC.
        String year = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR));
        Object[] received = call(r -> bobRp.loadHistory("recv", year, 0,
                t -> { r[0] = t; return Unit.INSTANCE; }, (code, text) -> { r[1] = text; return Unit.INSTANCE; }));
        assertEquals(1, ((RedPacketHistory) received[0]).getTotalCount());
        Object[] sentHistory = call(r -> annRp.loadHistory("sent", year, 0,
                t -> { r[0] = t; return Unit.INSTANCE; }, (code, text) -> { r[1] = text; return Unit.INSTANCE; }));
        // The sent total is expected to be the packet's full 6, whatever has been claimed.
        assertEquals(0, new BigDecimal("6").compareTo(new BigDecimal(((RedPacketHistory) sentHistory[0]).getTotalAmount())));
        assertNotNull(((RedPacketHistory) sentHistory[0]).getData().get(0));
    }
}
