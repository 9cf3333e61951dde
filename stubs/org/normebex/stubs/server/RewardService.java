package org.normebex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Message rewards (part of the messenger server stand-in): the coins a channel message can be
 * rewarded in, each with its decimals and limits (one smallest unit up to what 1000 USD buys),
 * and the range the channel's owner sets on a message.
 */
class RewardService {

    static final BigDecimal MAX_USD = new BigDecimal(1000);

    private final MessengerServer server;
    /** The ranges set, by "channel:message". */
    private final HashMap<String, JsonObject> ranges = new HashMap<>();
    /** The awards asked for, in order: the order's number is its place plus one. */
    private final ArrayList<JsonObject> awards = new ArrayList<>();

    RewardService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.on(TLRPC2.GetAwardConfigRequest.class, (s, r) -> config(s.requireUser(), (TLRPC2.GetAwardConfigRequest) r));
        server.on(TLRPC2.SetRewardRequest.class, (s, r) -> set(s.requireUser(), (TLRPC2.SetRewardRequest) r));
        server.on(TLRPC2.SendAwardRequest.class, (s, r) -> award(s.requireUser(), (TLRPC2.SendAwardRequest) r));
    }

    private ServerState.ChatRecord channel(TLRPC.InputPeer peer) {
        ServerState.ChatRecord chat = peer == null ? null : server.state.chats.get(peer.channel_id);
        if (chat == null) {
            throw new MessengerServer.Failure(400, "CHANNEL_INVALID");
        }
        return chat;
    }

    private static String[] coin(String name) {
        for (String[] coin : WalletService.COINS) {
            if (coin[0].equals(name)) {
                return coin;
            }
        }
        return null;
    }

    private synchronized TLObject config(ServerState.Account me, TLRPC2.GetAwardConfigRequest request) {
        ServerState.ChatRecord chat = channel(request.peer);
        JsonArray coins = new JsonArray();
        for (String[] coin : WalletService.COINS) {
            int decimals = Integer.parseInt(coin[2]);
            JsonObject item = new JsonObject();
            item.addProperty("name", coin[0]);
            item.addProperty("decimals", decimals);
            item.addProperty("min_value", BigDecimal.ONE.movePointLeft(decimals).toPlainString());
            item.addProperty("max_value", MAX_USD.divide(new BigDecimal(coin[3]), decimals, RoundingMode.DOWN).toPlainString());
            item.addProperty("rate", coin[3]);
            coins.add(item);
        }
        JsonObject config = new JsonObject();
        config.add("coins", coins);
        JsonObject range = ranges.get(chat.id + ":" + request.id);
        if (range != null) {
            config.addProperty("default_coin", range.get("coin").getAsString());
            config.addProperty("min_amount", range.get("min").getAsBigDecimal().toPlainString());
            config.addProperty("max_amount", range.get("max").getAsBigDecimal().toPlainString());
        }
        TLRPC.CaptchaAnswer answer = new TLRPC.CaptchaAnswer();
        answer.data = config.toString();
        return answer;
    }

    /** Only the channel's owner sets a message's range: a known coin, within its limits, min up to max. */
    private synchronized TLObject set(ServerState.Account me, TLRPC2.SetRewardRequest request) {
        ServerState.ChatRecord chat = channel(request.peer);
        if (chat.creator != me.id) {
            throw new MessengerServer.Failure(403, "CHAT_ADMIN_REQUIRED");
        }
        JsonObject range = request.config == null ? null : WalletService.parse(request.config.data);
        String[] coin = range == null || !range.has("coin") ? null : coin(range.get("coin").getAsString());
        if (coin == null || !range.has("min") || !range.has("max")) {
            throw new MessengerServer.Failure(400, "REWARD_INVALID");
        }
        int decimals = Integer.parseInt(coin[2]);
        BigDecimal min = range.get("min").getAsBigDecimal();
        BigDecimal max = range.get("max").getAsBigDecimal();
        if (min.compareTo(BigDecimal.ONE.movePointLeft(decimals)) < 0 || min.compareTo(max) > 0
                || max.compareTo(MAX_USD.divide(new BigDecimal(coin[3]), decimals, RoundingMode.DOWN)) > 0) {
            throw new MessengerServer.Failure(400, "REWARD_RANGE_INVALID");
        }
        ranges.put(chat.id + ":" + request.id, range);
        return new TLRPC.TL_boolTrue();
    }

    /**
     * An award to a message whose owner set a range: in the range's coin, within it. The answer is
     * the page of the web host (the app's web_base_url setting) where the award order is paid.
     */
    private synchronized TLObject award(ServerState.Account me, TLRPC2.SendAwardRequest request) {
        ServerState.ChatRecord chat = channel(request.peer);
        JsonObject range = ranges.get(chat.id + ":" + request.id);
        if (range == null) {
            throw new MessengerServer.Failure(400, "REWARD_NOT_SET");
        }
        JsonObject params = request.config == null ? new JsonObject() : WalletService.parse(request.config.data);
        BigDecimal amount;
        try {
            amount = new BigDecimal(params.get("amount").getAsString());
        } catch (RuntimeException e) {
            throw new MessengerServer.Failure(400, "AMOUNT_INVALID");
        }
        if (!params.has("coin") || !range.get("coin").getAsString().equals(params.get("coin").getAsString())
                || amount.compareTo(range.get("min").getAsBigDecimal()) < 0 || amount.compareTo(range.get("max").getAsBigDecimal()) > 0) {
            throw new MessengerServer.Failure(400, "AMOUNT_INVALID");
        }
        JsonObject order = new JsonObject();
        order.addProperty("from", me.id);
        order.addProperty("channel", chat.id);
        order.addProperty("message", request.id);
        order.addProperty("coin", params.get("coin").getAsString());
        order.addProperty("amount", amount.toPlainString());
        awards.add(order);
        JsonObject link = new JsonObject();
        link.addProperty("url", ApplicationLoader.applicationContext.getString(x260ky.m720gs.a2m0t.wz00h.R.string.web_base_url)
                + "/award/pay?order=" + awards.size());
        TLRPC.CaptchaAnswer answer = new TLRPC.CaptchaAnswer();
        answer.data = link.toString();
        return answer;
    }
}
