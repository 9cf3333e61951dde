package org.normebex.ui.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.find;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.pwdRp.PwdRedPacketJobsTest;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.Cells.GuaranteedTradeCell;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.PaymentBottomSheet;
import org.normebex.ui.myviews.CodeInputView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A guaranteed trade: offered from the chat's attach panel (item 14) and paid with the pay password,
 * which holds the starter's coins; the other side opens the trade's message in the same chat and
 * pays it (a wrong pay password pays nothing), and each side gets the other's coins.
 */
@RunWith(RobolectricTestRunner.class)
public class GuaranteedTradeJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        UserConfig.selectedAccount = 0;
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** The chat with the user, on a fresh start of the app. */
    private static LaunchActivity chat(TLRPC.User with) {
        MessagesController.getInstance(UserConfig.selectedAccount).putUser(with, false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", with.id);
        assertTrue(activity.presentFragment(new ChatActivity(args)));
        return activity;
    }

    /** Types the pay password into the pay sheet once it shows. */
    private static void enterPassword(String password) {
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PaymentBottomSheet && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        find(find(sheet.getWindow().getDecorView(), CodeInputView.class), EditText.class).setText(password);
    }

    @Test
    public void aTradeOfferedInTheChatIsPaidByTheOtherSide() {
        TLRPC.User bob = ServerCall.signUp(1, "+15553722", "Bob");
        PwdRedPacketJobsTest.setPayPassword(1, bob.id, "135790");
        TLRPC.User ann = ServerCall.signUp(0, "+15553721", "Ann");
        PwdRedPacketJobsTest.setPayPassword(0, ann.id, "246810");
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(ann.id) && server.wallet.hasPayPassword(bob.id));
        server.wallet.credit(server.wallet.depositAddress(ann.id, "USDT"), "USDT", "5");
        server.wallet.credit(server.wallet.depositAddress(bob.id, "BTC"), "BTC", "0.001");

        // Ann offers Bob 2 USDT for BTC at the desk's rate (1 USDT = 0.00001667 BTC).
        LaunchActivity anns = chat(bob);
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.attachMenuItemClicked, 14);
        ServerCall.idleUntil(() -> anns.getLastFragment() instanceof DealActivity
                && "USDT".contentEquals(((android.widget.TextView) anns.getLastFragment().getFragmentView().findViewById(R.id.tv_from_coin_name)).getText()));
        View deal = anns.getLastFragment().getFragmentView();
        ((EditText) deal.findViewById(R.id.et_account_from)).setText("2");
        assertEquals("0.00003334", ((EditText) deal.findViewById(R.id.et_account_to)).getText().toString());
        deal.findViewById(R.id.btnConfirm).performClick();
        enterPassword("246810");
        ServerCall.idleUntil(() -> anns.getLastFragment() instanceof DealResultActivity);
        assertEquals(0, new BigDecimal("3").compareTo(server.wallet.balance(ann.id, "USDT")));

        // Bob opens the trade's message in his chat with Ann and pays it.
        UserConfig.selectedAccount = 1;
        LaunchActivity bobs = chat(ann);
        View window = bobs.getWindow().getDecorView();
        ServerCall.idleUntil(() -> find(window, GuaranteedTradeCell.class) != null);
        find(window, GuaranteedTradeCell.class).findViewById(R.id.layout_main).performClick();
        ServerCall.idleUntil(() -> bobs.getLastFragment() instanceof ReceiverPayActivity
                && bobs.getLastFragment().getFragmentView().findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
        View pay = bobs.getLastFragment().getFragmentView();

        // A wrong pay password pays nothing: the screen offers a retry.
        pay.findViewById(R.id.btnConfirm).performClick();
        enterPassword("111111");
        ServerCall.idleUntil(() -> bobs.getLastFragment().getVisibleDialog() != null
                && ServerCall.texts(bobs.getLastFragment().getVisibleDialog().getWindow().getDecorView()).contains("Wrong pay password"));
        bobs.getLastFragment().getVisibleDialog().dismiss();
        assertEquals(0, new BigDecimal("0.001").compareTo(server.wallet.balance(bob.id, "BTC")));

        pay.findViewById(R.id.btnConfirm).performClick();
        enterPassword("135790");
        ServerCall.idleUntil(() -> bobs.getLastFragment() instanceof TransactionResultActivity);
        assertEquals(0, new BigDecimal("2").compareTo(server.wallet.balance(bob.id, "USDT")));
        assertEquals(0, new BigDecimal("0.00096666").compareTo(server.wallet.balance(bob.id, "BTC")));
        assertEquals(0, new BigDecimal("0.00003334").compareTo(server.wallet.balance(ann.id, "BTC")));
    }
}
