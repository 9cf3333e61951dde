package org.normebex.ui.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.find;
import static org.normebex.tgnet.ServerCall.texts;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.pwdRp.PwdRedPacketJobsTest;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.Cells.GuaranteedTradeCell;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.ChatAttachView.GridViewPager;
import org.normebex.ui.components.PaymentBottomSheet;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.main.DialogsView;
import org.normebex.ui.myviews.CodeInputView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A guaranteed trade: offered from the attach panel (item 14) of a chat with a user one added who
 * hasn't added back (not of a mutual contact's) and paid with the pay password,
 * which holds the starter's coins; the other side opens the trade's message in the same chat and
 * pays it (a wrong pay password pays nothing), and each side gets the other's coins.
 */
@RunWith(RobolectricTestRunner.class)
public class GuaranteedTradeJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        UserConfig.selectedAccount = 0;
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** Opens the chat list's row of that name. */
    private static ChatActivity chat(LaunchActivity activity, String name) {
        RecyclerListView list = find(find(activity.getLastFragment().getFragmentView(), DialogsView.class), RecyclerListView.class);
        ServerCall.idleUntil(() -> texts(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.getLastFragment() instanceof ChatActivity);
        return (ChatActivity) activity.getLastFragment();
    }

    /** The account adds the users as its contacts. */
    private static void add(int account, int... users) {
        TLRPC2.AddContactsRequest add = new TLRPC2.AddContactsRequest();
        for (int user : users) {
            TLRPC2.ContactInput contact = new TLRPC2.ContactInput();
            contact.userId = user;
            add.contacts.add(contact);
        }
        assertNull(ServerCall.send(account, add).error);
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

        // Ann added Bob, who hasn't added her back, and Cid, who has; each wrote to her.
        TLRPC.User cid = ServerCall.signUp(2, "+15553723", "Cid");
        add(0, bob.id, cid.id);
        add(2, ann.id);
        for (int account = 1; account <= 2; account++) {
            TLRPC.TL_messages_sendMessage hi = new TLRPC.TL_messages_sendMessage();
            hi.peer = new TLRPC.InputPeer();
            hi.peer.user_id = ann.id;
            hi.message = "hi Ann";
            ServerCall.send(account, hi);
        }

        // From the start: Cid's chat offers the wallet's transfer but no trade, as he is a friend.
        LaunchActivity anns = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessagesController controller = MessagesController.getInstance(0);
        ServerCall.idleUntil(() -> controller.users.containsKey(10470579) && controller.walletInfo != null);
        ChatActivity withCid = chat(anns, "Cid");
        TestSetup.tap(withCid.getFragmentView(), "+");
        List<String> offered = texts(withCid.getFragmentView());
        assertTrue(offered.toString(), offered.contains("Chat transfer") && !offered.contains("Chat trading"));
        withCid.finishFragment();

        // Bob's chat offers the trade, on the panel's second page; Ann offers him 2 USDT for BTC at
        // the desk's rate (1 USDT = 0.00001667 BTC).
        View withBob = chat(anns, "Bob").getFragmentView();
        TestSetup.tap(withBob, "+");
        find(withBob, GridViewPager.class).setCurrentItem(1, false);
        TestSetup.tap(withBob, "Chat trading");
        ServerCall.idleUntil(() -> anns.getLastFragment() instanceof DealActivity
                && "USDT".contentEquals(((android.widget.TextView) anns.getLastFragment().getFragmentView().findViewById(R.id.tv_from_coin_name)).getText()));
        View deal = anns.getLastFragment().getFragmentView();
        ((EditText) deal.findViewById(R.id.et_account_from)).setText("2");
        assertEquals("0.00003334", ((EditText) deal.findViewById(R.id.et_account_to)).getText().toString());
        deal.findViewById(R.id.btnConfirm).performClick();
        enterPassword("246810");
        ServerCall.idleUntil(() -> anns.getLastFragment() instanceof DealResultActivity);
        assertTrue(texts(anns.getLastFragment().getFragmentView()).contains("Guaranteed waitting other pay"));
        assertEquals(0, new BigDecimal("3").compareTo(server.wallet.balance(ann.id, "USDT")));

        // Bob opens the trade's message in his chat with Ann and pays it.
        UserConfig.selectedAccount = 1;
        LaunchActivity bobs = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        chat(bobs, "Ann");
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
