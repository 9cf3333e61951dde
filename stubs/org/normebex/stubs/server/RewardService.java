package org.normebex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;

import java.math.BigDecimal;
import java.math.RoundingMode;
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

    RewardService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.on(TLRPC2.GetAwardConfigRequest.class, (s, r) -> config(s.requireUser(), (TLRPC2.GetAwardConfigRequest) r));
        server.on(TLRPC2.SetRewardRequest.class, (s, r) -> set(s.requireUser(), (TLRPC2.SetRewardRequest) r));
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
}
