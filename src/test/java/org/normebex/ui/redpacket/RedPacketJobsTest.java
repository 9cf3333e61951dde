/*
 * Drives red packet sending and taking end to end against the stub messenger server, with account
 * 0 sending and accounts 1 and 2 taking, all in one basic group built by group(). A packet is sent
 * either through the real send screen and its pay sheet, or straight through the controller in
 * send(). takeShare() switches the selected account, opens the group's chat, clicks the packet's
 * message, taps the envelope's button and plays the looper until the detail screen is on top. Each
 * screen is laid out and its visible texts collected, and each payment is also checked against the
 * stub server's balances, compared with BigDecimal.compareTo so scale does not matter.
 * forgetState() undoes the account switches and controller state after every test.
 */
package org.normebex.ui.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ExchgPubKey;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.ModelReq;
import org.normebex.messenger.RedpacketController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.wallet.RequestKeys;
import org.normebex.messenger.wallet.WalletRequestManager;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TestSetup;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.ptactivities.RpmDetailFragment;
import org.normebex.ui.components.PaymentBottomSheet;
import org.normebex.ui.myviews.CodeInputView;
import org.normebex.ui.ptactivities.RedPacketSendFragment;
import org.normebex.ui.redpacket.jsondata.RedPacketModels;
import org.normebex.ui.redpacket.jsondata.SendRedPacketRequest;
import org.normebex.ui.walletactivities.WalletPasswordActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Red packets in a group chat: one member sends a packet split in shares, another opens it from
 * the chat and takes a share, which the packet's detail lists; both histories show the packet and
 * the wallets change by exactly the amounts.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJobsTest {

    /**
     * The stub server the tests read balances, sent email codes and pay emails from after each
     * step.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // Accounts 0 to 2 are the most any test here uses, so each of their controllers is
        // cleared.
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        // takeShare() and the tests switch the selected account; resetting it keeps the next
        // test's activities on account 0.
        UserConfig.selectedAccount = 0;
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** Account 0 makes a group with the others; each of them lists their groups. */
    private static int group(TLRPC.User... members) {
        // Members are converted by account 0's controller, since account 0 creates the group; they
        // must already be signed up on accounts 1 to n in the order passed, because the loop below
        // fetches chats for account i as the i-th member.
        ArrayList<TLRPC.InputUser> users = new ArrayList<>();
        for (TLRPC.User user : members) {
            users.add(MessagesController.getInstance(0).getInputUser(user));
        }
        int[] chatId = new int[1];
        // The callback's second element is read as the new chat's id; a one-element array lets the
        // lambda write it back.
        MessagesController.getInstance(0).updateChatMembers(0, users, null, result -> chatId[0] = (Integer) result[1]);
        // A chat id of 0 means the callback has not run yet, so the group exists before any member
        // asks for its chats.
        ServerCall.idleUntil(() -> chatId[0] != 0);
        for (int account = 1; account <= members.length; account++) {
            // Each member fetches its chat list straight from the server and puts it into its own
            // controller, so a chat opened later for that account finds the group.
            TLRPC.TL_messages_chats chats = (TLRPC.TL_messages_chats) ServerCall.send(account, new TlRpcApi.GetChatsRequest()).response;
            MessagesController.getInstance(account).putChats(chats.chats, false);
        }
        return chatId[0];
    }

    /** Sends a packet of the type as the send screen fills its request; the answer or the error text. */
    private static Object send(int account, int chatId, String amount, int count, int type, String password) throws Exception {
        // TestSetup turns the password into the pay-password form; the greeting fixed here is the
        // text openChat() waits for in the chat.
        SendRedPacketRequest request = new SendRedPacketRequest(TestSetup.payPassword(account, password, new int[1]), "Happy new year",
                chatId, 2, amount, count, type, "USDT", "Ann", "", 0);
        Object[] reply = new Object[1];
        // The packet goes to the group as an input channel looked up by the chat id; only the
        // first element of the callback's result, an answer model or an error text, is kept.
        RedpacketController.getInstance(account).sendRedPacketRequest(MessagesController.getInstance(account).getInputChannel(chatId),
                request, result -> reply[0] = result[0]);
        ServerCall.idleUntil(() -> reply[0] != null);
        return reply[0];
    }

    /**
     * Robolectric plays an endless animation only twice, while the envelope waits for its button's
     * second turn: the button's spin is given a few turns, as a device plays it.
     */
    private static void spinTwice() throws Exception {
        // The field is private, so it is read by reflection from RedpacketDialog's single
        // instance, which must already exist; takeShare() calls this only after the envelope's
        // button has been found and clicked.
        java.lang.reflect.Field spin = RedpacketDialog.class.getDeclaredField("rotateAnimator");
        spin.setAccessible(true);
        ((android.animation.ValueAnimator) spin.get(RedpacketDialog.getInstance())).setRepeatCount(3);
    }

    /** Runs the main looper with its clock moving, so the envelope's animations play. */
    private static void playUntil(BooleanSupplier condition) {
        // At most 200 steps of 50 ms, 10 seconds of simulated clock; if the condition never holds
        // it returns silently and the caller's next cast or assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static List<String> texts(View view) {
        // Exact 480 by 1600 specs and a layout pass make list views create and bind their rows,
        // which a view never laid out does not do.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Texts are gathered depth first in view order; a hidden TextView adds nothing and a
        // hidden ViewGroup drops its whole subtree.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        // Exact text match, first hit depth first, without the visibility check texts() makes;
        // null when no TextView carries the text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The envelope's open button: the gold button of the overlay on the window. */
    private static View openButton(View view) {
        // A view counts only when it is visible, has a drawable and Robolectric records that
        // drawable as created from the gold button resource, so the envelope's other images and a
        // hidden button are passed over.
        if (view instanceof ImageView && view.getVisibility() == View.VISIBLE && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.btn_redpacket_gold) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = openButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Bundle chatArgs(int chatId) {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        return args;
    }

    /** The account's chat with the group, opened as the chat list opens it. */
    private static ChatActivity openChat(LaunchActivity activity, int chatId) {
        ChatActivity chat = new ChatActivity(chatArgs(chatId));
        assertTrue(activity.presentFragment(chat));
        // The chat counts as open once the packet's message is on screen, so this helper needs a
        // packet already sent to the group.
        ServerCall.idleUntil(() -> find(chat.getFragmentView(), "Attach redpacket: Happy new year") != null);
        return chat;
    }

    /** The member on the account opens the packet from the group's chat and takes a share; the packet's detail then shows. */
    private static RpmDetailFragment takeShare(int account, int chatId) throws Exception {
        // The account is selected before the activity is built, so the new LaunchActivity and its
        // chat run as that member.
        UserConfig.selectedAccount = account;
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity chat = openChat(activity, chatId);
        find(chat.getFragmentView(), "Attach redpacket: Happy new year").performClick();
        View root = activity.getWindow().getDecorView();
        // The envelope shows on the activity's window, so the whole decor view is searched until
        // its gold button appears.
        ServerCall.idleUntil(() -> openButton(root) != null);
        openButton(root).performClick();
        // Must come after the click, once the dialog holds its spinning animator, and before the
        // clock is played.
        spinTwice();
        // The cast below relies on the detail screen being on top once play stops, and throws
        // otherwise.
        playUntil(() -> activity.getLastFragment() instanceof RpmDetailFragment);
        return (RpmDetailFragment) activity.getLastFragment();
    }

    /** The main screen has met the wallet bot and the server's wallet flags (rpm_enabled), which the red packet screen reads. */
    private static void walletMet() {
        MessagesController controller = MessagesController.getInstance(0);
        // Waits until account 0's controller holds user 10470579 and a non-null walletInfo, both
        // needed before the chat's red packet entry is tapped.
        ServerCall.idleUntil(() -> controller.users.containsKey(10470579) && controller.walletInfo != null);
    }

    /** The times the detail's rows show (ReceivedTime: month-day hour:minute). */
    private static long times(View detail) {
        // A text counts when it has the shape dd-dd dd:dd, for example "01-31 23:59"; names and
        // amounts never match.
        return texts(detail).stream().filter(t -> t.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d")).count();
    }

    @Test
    public void aPacketInTwoSharesToAGroupOfThreeIsTakenByBothOtherMembersAndListedWithTimes() throws Exception {
        TLRPC.User ann = TestSetup.payer(0, "+15558001", "Ann", true);
        TLRPC.User bob = ServerCall.signUp(1, "+15558002", "Bob");
        TLRPC.User cid = ServerCall.signUp(2, "+15558003", "Cid");
        // The group holds both members, so accounts 1 and 2 each see the chat.
        int chatId = group(bob, cid);

        // Ann sends from the group's chat (a basic group: its red packet button beside the attach panel): a normal packet of 2 USDT a share in 2 shares, paid with her pay password.
        LaunchActivity annChat = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        walletMet();
        ChatActivity chatOfAnn = new ChatActivity(chatArgs(chatId));
        assertTrue(annChat.presentFragment(chatOfAnn));
        TestSetup.tap(chatOfAnn.getFragmentView(), "Attach redpacket");
        ServerCall.idleUntil(() -> annChat.getLastFragment() instanceof RedPacketSendFragment);
        RedPacketSendFragment send = (RedPacketSendFragment) annChat.getLastFragment();
        View form = send.getFragmentView();
        // Waits until the form shows the currency as its pay type before filling it.
        ServerCall.idleUntil(() -> "USDT".contentEquals(((TextView) form.findViewById(R.id.rpmPayType)).getText()));
        form.findViewById(R.id.tvRedPacketsType).performClick();
        // The type picker opens as a dialog; commonType is the type where every share has the
        // typed amount, as the total below shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.commonType).performClick();
        ((EditText) form.findViewById(R.id.redCountField)).setText("2");
        ((EditText) form.findViewById(R.id.redMoneyField)).setText("2");
        ((EditText) form.findViewById(R.id.redAboutField)).setText("Happy new year");
        // The total is the share amount times the count: 2 × 2 = 4.00.
        assertEquals("4.00", ((TextView) form.findViewById(R.id.countMoney)).getText().toString());
        form.findViewById(R.id.btnRedSend).performClick();
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PaymentBottomSheet && ShadowDialog.getLatestDialog().isShowing());
        // The pay code goes into the EditText inside the sheet's CodeInputView.
        EditText code = ServerCall.find(ServerCall.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CodeInputView.class), EditText.class);
        // No confirm tap follows: typing the six digits is enough for the payment to finish and
        // the screen to return to the chat.
        code.setText("246810");
        ServerCall.idleUntil(() -> annChat.getLastFragment() == chatOfAnn);
        // The 4.00 total leaves the sender's stub wallet, which the test expects to hold 6
        // afterwards.
        assertEquals(0, new BigDecimal("6").compareTo(server.wallet.balance(ann.id, "USDT")));
        // Her open chat shows the packet she sent.
        ServerCall.idleUntil(() -> find(chatOfAnn.getFragmentView(), "Attach redpacket: Happy new year") != null);
        assertNotNull(find(chatOfAnn.getFragmentView(), "Attach redpacket: Happy new year"));

        // The device plays the envelope's sound as any short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Bob's share is half the packet; the detail lists him with it and when he took it.
        RpmDetailFragment detail = takeShare(1, chatId);
        // Each of the two shares is 2, so the first taker's balance is 2.
        assertEquals(0, new BigDecimal("2").compareTo(server.wallet.balance(bob.id, "USDT")));
        List<String> shown = texts(detail.getFragmentView());
        assertTrue(shown.toString(), shown.contains("Bob"));
        assertTrue(shown.toString(), shown.contains("2.00 USDT"));
        assertTrue(shown.toString(), times(detail.getFragmentView()) >= 1);

        // Menu item 1 of the detail's action bar leads to RedpacketHistoryFragment2 in the same
        // activity.
        detail.getActionBar().menuListener.onItemClick(1);
        assertTrue(detail.getParentActivity() instanceof LaunchActivity);
        LaunchActivity bobActivity = (LaunchActivity) detail.getParentActivity();
        assertTrue(bobActivity.getLastFragment() instanceof RedpacketHistoryFragment2);
        View received = bobActivity.getLastFragment().getFragmentView();
        // The received list loads from the server, so the test idles until the 2.00 share shows.
        ServerCall.idleUntil(() -> texts(received).contains("2.00 USDT"));

        // Cid takes the other share; his detail lists both shares taken, his and the other, with their times.
        RpmDetailFragment cidsDetail = takeShare(2, chatId);
        assertEquals(0, new BigDecimal("2").compareTo(server.wallet.balance(cid.id, "USDT")));
        // Waits for the second taker's row to load before counting.
        ServerCall.idleUntil(() -> texts(cidsDetail.getFragmentView()).contains("Cid"));
        List<String> both = texts(cidsDetail.getFragmentView());
        // Exactly two 2.00 entries, one per share, since both shares are now taken.
        assertEquals(both.toString(), 2, both.stream().filter("2.00 USDT"::equals).count());
        // Each taken share carries its time, so at least two time texts show.
        assertTrue(both.toString(), times(cidsDetail.getFragmentView()) >= 2);

        // Ann's sent list has the whole packet.
        UserConfig.selectedAccount = 0;
        // A fresh activity built after switching back to account 0 shows the sender's history.
        LaunchActivity annActivity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        RedpacketHistoryFragment2 history = new RedpacketHistoryFragment2();
        assertTrue(annActivity.presentFragment(history));
        // Menu item 1 of the history opens a dialog to pick which list is shown.
        history.getActionBar().menuListener.onItemClick(1);
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sent redpacket");
        // The matched text may not take clicks itself, so the loop climbs to its first clickable
        // ancestor, the row that handles the click.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        View sentList = history.getFragmentView();
        ServerCall.idleUntil(() -> texts(sentList).contains("4.00 USDT"));
        // The sent list names the whole 4.00 packet, not its 2.00 shares.
        assertFalse(texts(sentList).contains("2.00 USDT"));
    }

    /**
     * Without a pay email the send screen's guide leads to the pay password's check, then to the
     * email with the code sent to it; once it is bound the send screen opens on its form.
     */
    @Test
    public void thePayEmailIsSetFromTheSendScreensGuideAndTheSendGoesOn() throws Exception {
        // The payer here starts without a bound pay email; the last argument is what differs from
        // the other tests.
        TLRPC.User ann = TestSetup.payer(0, "+15558021", "Ann", false);
        TLRPC.User bob = ServerCall.signUp(1, "+15558022", "Bob");
        int chatId = group(bob);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        walletMet();
        ChatActivity chat = new ChatActivity(chatArgs(chatId));
        assertTrue(activity.presentFragment(chat));
        TestSetup.tap(chat.getFragmentView(), "Attach redpacket");
        // The guide is a dialog; the wait holds until it is showing and contains the guide's text.
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No email guide") != null);
        TestSetup.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Set");

        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof WalletPasswordActivity);
        View page = activity.getLastFragment().getFragmentView();
        ((EditText) page.findViewById(R.id.inputPassword)).setText("246810");
        // The email section appears only once the typed password is accepted.
        ServerCall.idleUntil(() -> page.findViewById(R.id.emailLayout).getVisibility() == View.VISIBLE);
        String email = "ann@mail.test";
        ((EditText) page.findViewById(R.id.emailInput)).setText(email);
        TestSetup.tap(page, "Sent code");
        // The stub server records the code it sends to each address, so the test reads it back
        // instead of receiving a mail.
        ServerCall.idleUntil(() -> server.wallet.sentEmailCode(email) != null);
        ((EditText) page.findViewById(R.id.inputVertifyCode)).setText(server.wallet.sentEmailCode(email));
        TestSetup.tap(page, "Confirm bind");
        // Binding is done when the stub server stores the email as this account's pay email.
        ServerCall.idleUntil(() -> email.equals(server.wallet.payEmail(ann.id)));
        // A dialog with OK then confirms the binding; tapping it leads back to the chat.
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK") != null);
        TestSetup.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        ServerCall.idleUntil(() -> activity.getLastFragment() == chat);

        // The second tap goes straight to the send screen, with no guide, now that an email is
        // bound.
        TestSetup.tap(chat.getFragmentView(), "Attach redpacket");
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof RedPacketSendFragment);
        View form = activity.getLastFragment().getFragmentView();
        ServerCall.idleUntil(() -> "USDT".contentEquals(((TextView) form.findViewById(R.id.rpmPayType)).getText()));
        // isShown needs the button and every ancestor to be visible, so the form itself is on
        // screen.
        assertTrue(form.findViewById(R.id.btnRedSend).isShown());
    }

    @Test
    public void aWrongPayPasswordPaysNothingAndAMemberAfterTheLastShareFindsItAllTaken() throws Exception {
        TLRPC.User ann = TestSetup.payer(0, "+15558011", "Ann", true);
        TLRPC.User bob = ServerCall.signUp(1, "+15558012", "Bob");
        TLRPC.User cid = ServerCall.signUp(2, "+15558013", "Cid");
        int chatId = group(bob, cid);
        // A wrong password; send() returns the model the server answered with.
        RedPacketModels refused = (RedPacketModels) send(0, chatId, "3", 1, 3, "111111");
        // The refusal reports error code -2 and 4 remaining tries, and the wallet keeps all 10.
        assertEquals(-2, refused.getErrorCode());
        assertEquals(4, refused.getRemainTimes());
        assertEquals(0, new BigDecimal("10").compareTo(server.wallet.balance(ann.id, "USDT")));

        // A lucky packet of one share: Bob takes all of it, Cid is told it is all taken.
        assertEquals(0, ((RedPacketModels) send(0, chatId, "3", 1, 3, "246810")).getErrorCode());
        // Each clip is given a 500 ms duration with no preparation delay, so Robolectric's media
        // player can play the envelope's sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The single share goes to the first taker, all 3 of the packet.
        takeShare(1, chatId);
        assertEquals(0, new BigDecimal("3").compareTo(server.wallet.balance(bob.id, "USDT")));

        UserConfig.selectedAccount = 2;
        LaunchActivity cidActivity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity cidChat = openChat(cidActivity, chatId);
        find(cidChat.getFragmentView(), "Attach redpacket: Happy new year").performClick();
        View cidRoot = cidActivity.getWindow().getDecorView();
        // Instead of the envelope with its button, the late member sees the all-received text.
        ServerCall.idleUntil(() -> find(cidRoot, "Redpacket has been all received") != null);
        // No gold button is found, so there is nothing to open, and this member's balance stays
        // zero.
        assertEquals(null, openButton(cidRoot));
        assertEquals(0, BigDecimal.ZERO.compareTo(server.wallet.balance(cid.id, "USDT")));
    }
}
