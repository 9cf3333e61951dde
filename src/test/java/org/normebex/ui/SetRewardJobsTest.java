/*
 * Checks the reward screens of a channel message against the stub server. Tests that set a range
 * open SetRewardActivity for a new channel, type min and max into its rows and confirm. They then
 * read the stored config back as JSON, or check that the screen refuses an inverted range or one
 * over the coin's limit. Award tests store a range with setRange and open AwardActivity. They type
 * an amount and check whether the pay button is enabled, the error text, or the pay page URL that
 * opens. Both screens count as loaded once the coin name USDT appears.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A channel message's reward range, set by the channel's owner in one of the server's coins within
 * its limits, and an award to the message within that range, which opens the award's pay page.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRewardJobsTest {

    private final MessengerServer server = ServerCall.server();

    /**
     * Only the server is stopped here. These tests use account 0 alone and do not clear its
     * controller.
     */
    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Creates the channel on the server and stores it in account 0, so the screens can resolve it
     * by id.
     */
    private static TLRPC.Chat newChannel(String title) {
        TLRPC2.CreateChannelRequest create = new TLRPC2.CreateChannelRequest();
        create.title = title;
        TLRPC.Updates updates = (TLRPC.Updates) ServerCall.send(0, create).response;
        MessagesController.getInstance(0).putChat(updates.chats.get(0), false);
        return updates.chats.get(0);
    }

    /**
     * Passes the channel id, access hash and message id as the screen's arguments. The coin name
     * USDT showing up means the coin settings have loaded.
     */
    private static SetRewardActivity open(LaunchActivity activity, TLRPC.Chat channel, int messageId) {
        Bundle args = new Bundle();
        args.putInt("chatID", channel.id);
        args.putLong("accessHash", channel.access_hash);
        args.putInt("messageId", messageId);
        SetRewardActivity reward = new SetRewardActivity();
        reward.setArguments(args);
        assertTrue(activity.presentFragment(reward));
        ServerCall.idleUntil(() -> texts(reward.getFragmentView()).contains("USDT"));
        return reward;
    }

    /** The message's reward settings as the server gives them. */
    private static JsonObject serverConfig(TLRPC.Chat channel, int messageId) {
        TLRPC2.GetAwardConfigRequest request = new TLRPC2.GetAwardConfigRequest();
        request.id = messageId;
        request.peer = new TLRPC.TL_inputPeerChannel();
        request.peer.channel_id = channel.id;
        return JsonParser.parseString(((TLRPC.CaptchaAnswer) ServerCall.send(0, request).response).data).getAsJsonObject();
    }

    /**
     * Collects texts in depth-first order. An EditText is a TextView, so its text is included.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the first EditText under the view, or null if there is none.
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

    /** Types the range: the rows are the action bar, the error line, the coin, the minimum, the maximum and the confirm button. */
    private static View range(SetRewardActivity reward, String min, String max) {
        ViewGroup root = (ViewGroup) reward.getFragmentView();
        input(root.getChildAt(3)).setText(min);
        input(root.getChildAt(4)).setText(max);
        return root.getChildAt(5);
    }

    @Test
    public void theOwnerSetsAMessagesRewardRangeInTheFirstCoin() {
        ServerCall.signUp(0, "+15553901", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TLRPC.Chat channel = newChannel("News");
        SetRewardActivity reward = open(activity, channel, 7);

        View confirm = range(reward, "1", "5");
        // A range of 1 to 5 lies within the limit, so confirming is allowed.
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // The screen closing after the click is the sign that the server accepted the range.
        ServerCall.idleUntil(() -> activity.getLastFragment() != reward);
        JsonObject config = serverConfig(channel, 7);
        assertEquals("USDT", config.get("default_coin").getAsString());
        // compareTo ignores scale, so a stored 1.00 still equals 1.
        assertEquals(0, BigDecimal.ONE.compareTo(config.get("min_amount").getAsBigDecimal()));
        assertEquals(0, new BigDecimal(5).compareTo(config.get("max_amount").getAsBigDecimal()));
    }

    @Test
    public void aRangeTurnedRoundOrOverTheCoinsLimitCantBeConfirmed() {
        ServerCall.signUp(0, "+15553902", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SetRewardActivity reward = open(activity, newChannel("Deals"), 8);

        // A minimum of 5 above a maximum of 2 must disable confirm and show the
        // min-bigger-than-max error.
        View confirm = range(reward, "5", "2");
        assertFalse(confirm.isEnabled());
        assertTrue(texts(reward.getFragmentView()).contains(activity.getString(R.string.reward_error_min_bigger_than_max)));
        // the server's limit for USDT is what 1000 USD buys
        range(reward, "1", "1000.01");
        assertFalse(confirm.isEnabled());
        assertTrue(texts(reward.getFragmentView()).contains(activity.getString(R.string.reward_error_too_large)));
    }

    /** The owner's range on the message, set as SetRewardActivity sends it. */
    private static void setRange(TLRPC.Chat channel, int messageId, String range) {
        TLRPC2.SetRewardRequest request = new TLRPC2.SetRewardRequest();
        request.id = messageId;
        request.peer = new TLRPC.TL_inputPeerChannel();
        request.peer.channel_id = channel.id;
        request.config = new TLRPC.CaptchaAnswer();
        request.config.data = range;
        assertTrue(ServerCall.send(0, request).response instanceof TLRPC.TL_boolTrue);
    }

    /**
     * Opens the award screen with the same three arguments and waits until it shows the coin name.
     */
    private static AwardActivity award(LaunchActivity activity, TLRPC.Chat channel, int messageId) {
        Bundle args = new Bundle();
        args.putInt("chatID", channel.id);
        args.putLong("accessHash", channel.access_hash);
        args.putInt("messageId", messageId);
        AwardActivity award = new AwardActivity(args);
        assertTrue(activity.presentFragment(award));
        TextView coin = award.getFragmentView().findViewById(R.id.coinName);
        ServerCall.idleUntil(() -> "USDT".contentEquals(coin.getText()));
        return award;
    }

    @Test
    public void anAwardWithinTheRangeOpensItsPayPage() {
        ServerCall.signUp(0, "+15553903", "Cy");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TLRPC.Chat channel = newChannel("Tips");
        setRange(channel, 9, "{\"coin\":\"USDT\",\"max\":5.0,\"min\":1.0}");
        AwardActivity award = award(activity, channel, 9);

        ((EditText) award.getFragmentView().findViewById(R.id.award_amount_input)).setText("3");
        View pay = award.getFragmentView().findViewById(R.id.award_btn);
        // 3 lies within the stored range of 1 to 5, so the pay button is enabled.
        assertTrue(pay.isEnabled());
        pay.performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof VirtualCurrencyActivity);
        // The pay page opens with a URL built from web_base_url and the order query.
        assertEquals(activity.getString(R.string.web_base_url) + "/award/pay?order=1",
                activity.getLastFragment().getArguments().getString("url"));
    }

    @Test
    public void anAmountLeftAsALonePointIsTypedOn() {
        ServerCall.signUp(0, "+15553905", "Eva");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TLRPC.Chat channel = newChannel("Point tips");
        setRange(channel, 11, "{\"coin\":\"USDT\",\"max\":5.0,\"min\":1.0}");
        AwardActivity award = award(activity, channel, 11);

        // A point typed first becomes "0."; taking the 0 away leaves the point alone.
        EditText input = award.getFragmentView().findViewById(R.id.award_amount_input);
        // Typing a point first makes it 0., and deleting the first character then leaves a lone
        // point.
        input.setText(".");
        input.getText().delete(0, 1);
        assertEquals(".", input.getText().toString());
        View pay = award.getFragmentView().findViewById(R.id.award_btn);
        // A lone point is not an amount, so paying stays disabled.
        assertFalse(pay.isEnabled());
        // Inserting 2 before the point gives 2., which is within 1 to 5.
        input.getText().insert(0, "2");
        assertTrue(pay.isEnabled());
    }

    @Test
    public void anAwardOverTheRangeCantBePaid() {
        ServerCall.signUp(0, "+15553904", "Di");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TLRPC.Chat channel = newChannel("More tips");
        setRange(channel, 10, "{\"coin\":\"USDT\",\"max\":5.0,\"min\":1.0}");
        AwardActivity award = award(activity, channel, 10);

        ((EditText) award.getFragmentView().findViewById(R.id.award_amount_input)).setText("6");
        // 6 is above the maximum of 5, so paying is disabled.
        assertFalse(award.getFragmentView().findViewById(R.id.award_btn).isEnabled());
        TextView error = award.getFragmentView().findViewById(R.id.errorText);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The visible error names the maximum, 5.
        assertTrue(error.getText().toString().contains("5"));
    }
}
