package org.normebex.ui.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.security.KeyPair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ExchgPubKey;
import org.normebex.messenger.ModelReq;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.wallet.RequestKeys;
import org.normebex.messenger.wallet.WalletRequestManager;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.PaymentBottomSheet;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Premium bought on its confirm screen: paid from the wallet with the pay password, or refused. */
@RunWith(RobolectricTestRunner.class)
public class PremiumBuyJobsTest {

    /**
     * The server is shared through ServerCall and stopped after each test, so each test starts
     * with no users and empty wallets.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Creates a fresh EC key pair and sends its compressed public point, as hex, to
     * requestPublicKey. It waits for the server's ExchgPubKey, then encrypts the password with an
     * AES key built from the server's public key and the local pair. It sends the result with the
     * server key's id so that the server can match the key. It does not wait for the password to
     * be stored, so callers wait on hasPayPassword.
     */
    private static void setPayPassword(int uid, String password) {
        KeyPair pair = Utilities.generateKeyPair();
        // A one-slot holder lets the callback lambda hand its args back to this method.
        Object[][] reply = new Object[1][];
        WalletRequestManager.getInstance(0).requestPublicKey(
                Utilities.bytesToHex(((BCECPublicKey) pair.getPublic()).getQ().getEncoded(true)), args -> reply[0] = args);
        ServerCall.idleUntil(() -> reply[0] != null);
        ExchgPubKey key = (ExchgPubKey) reply[0][0];
        String encrypted = Utilities.getAesPwdKey(password, key.getData().getPublickey(), pair);
        WalletRequestManager.getInstance(0).sendRequest(RequestKeys.requestType(WalletRequestManager.HEAD_SET_PASSWORD),
                new Gson().toJson(new ModelReq.SetPwdRequest(uid, encrypted, key.getData().getPubkeyid())));
    }

    private void deposit(String amount) {
        TLRPC2.ConnectionRequest req = new TLRPC2.ConnectionRequest();
        req.header = 4;
        req.data = "{\"coin_list\":[\"USDT\"]}";
        String reply = ((TLRPC.CaptchaAnswer) ServerCall.send(0, req).response).data;
        server.wallet.credit(JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("address")
                .get(0).getAsJsonObject().get("address").getAsString(), "USDT", amount);
    }

    /**
     * Searches depth-first and returns the first view in child order that is of the type and, if
     * text is not null, shows exactly that text. A null text matches any view of the type. A
     * non-null text needs a TextView type because of the cast. A null view returns null, which the
     * wait below relies on when no dialog is open.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the screen as the premium screen does for the monthly tier and taps pay. */
    private PremiumBuyConfirmActivity openAndPay(LaunchActivity activity) {
        PremiumBuyConfirmActivity screen = new PremiumBuyConfirmActivity();
        // The checks below expect a charge of 10 for this tier: 25 deposited leaves 15.
        screen.setSubscriptionTier(new PremiumTier(1, 1, 0, "10", "10", "10", PremiumTier.COIN_TYPE));
        assertTrue(activity.presentFragment(screen));
        ShadowLooper.idleMainLooper();
        // The pay button is found by the text it shows.
        find(screen.getFragmentView(), TextView.class, "Premium pay").performClick();
        // Idles until one of two outcomes: the payment sheet is the latest dialog, or the latest
        // dialog shows the no-password guide.
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PaymentBottomSheet
                || find(ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "No password guide") != null);
        return screen;
    }

    private static void enterPassword(String password) {
        // This helper should only run after a pay password is set, when openAndPay has left the
        // payment sheet as the latest dialog. No confirm tap follows; the tests wait for the
        // result straight after.
        PaymentBottomSheet sheet = (PaymentBottomSheet) ShadowDialog.getLatestDialog();
        ((EditText) find(sheet.getPanel(), EditText.class, null)).setText(password);
    }

    @Test
    public void premiumPaidWithThePayPasswordTurnsPremiumOn() {
        TLRPC.User ann = ServerCall.signUp(0, "+15553301", "Ann");
        setPayPassword(ann.id, "135790");
        // setPayPassword does not wait, so the test idles until the server holds the password
        // before paying.
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(ann.id));
        deposit("25");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PremiumBuyConfirmActivity screen = openAndPay(activity);

        enterPassword("135790");
        ServerCall.idleUntil(() -> UserConfig.getInstance(0).getCurrentUser().premium);
        // compareTo is used instead of equals so a difference in scale, such as 15 and 15.00,
        // still counts as equal. The value is 25 deposited minus 10 charged.
        assertEquals(0, new BigDecimal("15").compareTo(server.wallet.balance(ann.id, "USDT")));
        assertEquals("Premium buy success", ShadowToast.getTextOfLatestToast());
        // On success the confirm screen is no longer in the fragment stack.
        assertFalse(activity.getActionBarLayout().fragmentsStack.contains(screen));
    }

    @Test
    public void wrongPasswordTooLittleBalanceAndNoPasswordAreRefused() {
        TLRPC.User ann = ServerCall.signUp(0, "+15553302", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        // Without a pay password no pay way is open: the screen asks to set one.
        openAndPay(activity);
        // With no pay password set, the tap leads to the guide dialog and not to a payment sheet.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "No password guide"));

        setPayPassword(ann.id, "135790");
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(ann.id));
        // A balance of 5 is below the price of 10, so the right password still gets the
        // insufficient-balance toast.
        deposit("5");
        openAndPay(activity);
        enterPassword("135790");
        ServerCall.idleUntil(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));

        // This raises the balance to 25. The wrong password is then refused, and the unchanged 25
        // and the premium flag still off below show that nothing was charged.
        deposit("20");
        openAndPay(activity);
        enterPassword("111111");
        ServerCall.idleUntil(() -> "Wrong pay password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new BigDecimal("25").compareTo(server.wallet.balance(ann.id, "USDT")));
        assertFalse(UserConfig.getInstance(0).getCurrentUser().premium);
    }
}
