/*
 * Robolectric tests of the payment sheet a purchase opens over a ChargeActivity screen. The
 * sheet's delegate records "type:code" on each payment selection. The tests then type into the
 * sheet's password input and check when a payment is reported and under which type. `texts`
 * collects visible texts to check what the sheet shows, and `input` finds the single EditText
 * behind the six password boxes. The flow runs from showing a premium order, through a short and a
 * full password and a server error that clears the code, to a payment from a scanned code.
 */
package org.normebex.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.premium.PremiumTier;
import org.normebex.ui.transfer.PayMethodSelector;
import org.normebex.ui.wallet.ChargeActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The payment sheet a purchase opens: what is paid, the six password boxes, the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSheetJobsTest {

    /**
     * Stops the stub server after every test.
     */
    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Only TextViews that are themselves VISIBLE are collected; a parent's visibility is not
     * checked.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first EditText found depth-first, or null if there is none.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sheetShowsThePremiumOrderAndHandsOnTheFullPassword() {
        ServerCall.server();
        ServerCall.signUp(0, "+15553201", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChargeActivity screen = new ChargeActivity();
        assertTrue(activity.presentFragment(screen));
        PaymentBottomSheet sheet = new PaymentBottomSheet(activity, screen);
        List<String> paid = new ArrayList<>();
        sheet.setDelegate(new PayMethodSelector.PayListener() {
            @Override
            public void onPaySelected(String type, Signature signature, boolean modify) {
                // Records the payment type joined by ":" to the sheet's code at the moment of the
                // callback.
                paid.add(type + ":" + sheet.getCode());
            }

            @Override
            public void onDismiss() {
                sheet.dismiss();
            }
        });
        sheet.show();
        // The assertions below expect the fourth argument, "96", shown with the coin type, and the
        // second, 12, shown as a month count.
        sheet.showPremium(new PremiumTier(0, 12, 20, "96", "8", "120", PremiumTier.COIN_TYPE), null);
        ShadowLooper.idleMainLooper();

        List<String> shown = new ArrayList<>();
        texts(sheet.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("96 " + PremiumTier.COIN_TYPE));
        assertTrue(shown.toString(), shown.contains("Premium for 12 months"));

        EditText boxes = input(sheet.getPanel());
        // Five digits must not report a payment; the sixth digit triggers it, with type "pwdpay".
        boxes.setText("13579");
        assertTrue(paid.isEmpty());
        boxes.setText("135790");
        assertEquals("pwdpay:135790", paid.get(0));

        // The server refused it: the message shows and the boxes empty for another try.
        sheet.showError("Wrong pay password");
        // showError must empty the code so the boxes can take another try.
        assertEquals("", sheet.getCode());
        shown.clear();
        texts(sheet.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("Wrong pay password"));

        // A payment from a scanned code is paid as such.
        sheet.setInteractive(true);
        boxes.setText("135790");
        assertEquals("qrcode_pay:135790", paid.get(1));
    }
}
