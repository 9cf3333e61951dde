package org.normebex.messenger;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.redpacket.jsondata.RedpacketDetailRequest;
import org.normebex.ui.redpacket.jsondata.RedpacketInfo;
import org.normebex.ui.redpacket.jsondata.RedpacketSendRequest;
import org.normebex.ui.redpacket.jsondata.SendRedPacketRequest;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An account's red packets in chats: sending one to a chat (paid with the pay password), taking a
 * share of one, and a packet's detail. The requests ride the messenger connection as JSON
 * (TLRPC2.ConnectionRequest); a reply is a RedpacketInfo, or the server's error text as a String.
 */
public class RedpacketController {

    /** The JSON headers of the red packet requests. */
    public static final long HEAD_SEND = 0x60L;
    public static final long HEAD_RECEIVE = 0x61L;
    public static final long HEAD_DETAIL = 0x62L;

    private static final RedpacketController[] Instance = new RedpacketController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final Gson gson = new Gson();
    /** The requests in flight, so a closed screen can drop them. */
    private final ArrayList<Integer> requests = new ArrayList<>();
    /** One coin's price in USD, as the last replies told it. */
    private final HashMap<String, String> usdRates = new HashMap<>();

    public static RedpacketController getInstance(int num) {
        RedpacketController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (RedpacketController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new RedpacketController(num);
                }
            }
        }
        return localInstance;
    }

    public RedpacketController(int num) {
        currentAccount = num;
    }

    /**
     * Sends the packet to the chat; the callback gets the packet as the server keeps it, or the
     * server's error text.
     */
    public void sendRedPacketRequest(TLRPC.InputChannel chat, SendRedPacketRequest request, ResultCallback callback) {
        JsonObject json = gson.toJsonTree(request).getAsJsonObject();
        if (chat != null && request.getChatId() == 0) {
            json.addProperty("chatId", chat.channel_id != 0 ? chat.channel_id : chat.chat_id);
        }
        send(HEAD_SEND, json, callback);
    }

    /** Takes a share of the packet of message msgId in the chat peer. */
    public void receiveRedpacket(TLRPC.InputChannel peer, int msgId, RedpacketSendRequest request, ResultCallback callback) {
        JsonObject json = gson.toJsonTree(request).getAsJsonObject();
        json.addProperty("msgId", msgId);
        if (peer != null) {
            json.addProperty("chatId", peer.channel_id != 0 ? peer.channel_id : peer.chat_id);
        }
        send(HEAD_RECEIVE, json, callback);
    }

    /** The packet's detail as this user sees it. */
    public void sendRequest(RedpacketDetailRequest request, ResultCallback callback) {
        send(HEAD_DETAIL, gson.toJsonTree(request).getAsJsonObject(), callback);
    }

    private void send(long header, JsonObject json, ResultCallback callback) {
        TLRPC2.ConnectionRequest req = new TLRPC2.ConnectionRequest();
        req.header = header;
        req.data = json.toString();
        int[] token = new int[1];
        synchronized (requests) {
            token[0] = ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                synchronized (requests) {
                    if (!requests.remove((Integer) token[0])) {
                        return;
                    }
                }
                callback.onResult(parse(response, error));
            });
            requests.add(token[0]);
        }
    }

    private Object parse(Object response, TLRPC.RpcError error) {
        if (error != null) {
            return error.text;
        }
        if (!(response instanceof TLRPC.CaptchaAnswer)) {
            return null;
        }
        String data = ((TLRPC.CaptchaAnswer) response).data;
        JsonObject reply = JsonParser.parseString(data).getAsJsonObject();
        if (reply.has("e") && reply.get("e").getAsInt() != 0) {
            return reply.has("message") ? reply.get("message").getAsString() : null;
        }
        RedpacketInfo info = gson.fromJson(reply.get("detail"), RedpacketInfo.class);
        if (info != null && info.getCurrency() != null && info.getUsdRate() != null) {
            synchronized (usdRates) {
                usdRates.put(info.getCurrency(), info.getUsdRate());
            }
        }
        return info;
    }

    /** Drops the requests in flight: their callbacks won't come. */
    public void clearRequests() {
        synchronized (requests) {
            for (Integer token : requests) {
                ConnectionsManager.getInstance(currentAccount).cancelRequest(token, false);
            }
            requests.clear();
        }
    }

    /** The packet theme's animation among the app's assets, or null when there is none. */
    public String getAnimationAssetPath(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String path = "json/anim/" + key + ".json";
        try (InputStream ignored = ApplicationLoader.applicationContext.getAssets().open(path)) {
            return path;
        } catch (IOException e) {
            return null;
        }
    }

    /** One coin's price in the given fiat currency (only USD is known), "0" while unknown. */
    public String convertToUsd(String coin, String fiat) {
        synchronized (usdRates) {
            String rate = usdRates.get(coin);
            return rate == null || !"USD".equals(fiat) ? "0" : rate;
        }
    }

    /** The amount as plain text without trailing zeros. */
    public String formatAmount(String amount) {
        try {
            BigDecimal value = new BigDecimal(amount).stripTrailingZeros();
            return value.signum() == 0 ? "0" : value.toPlainString();
        } catch (RuntimeException e) {
            return amount == null ? "" : amount;
        }
    }

    /** The coin amount's worth in the fiat currency, two decimals. */
    public String formatCurrency(String fiat, String coin, String amount) {
        try {
            return new BigDecimal(amount).multiply(new BigDecimal(convertToUsd(coin, fiat))).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0.00";
        }
    }

    /** Whether the user's share is gone or was never had: an empty or zero value. */
    public boolean isRedpacketExpired(String value) {
        try {
            return TextUtils.isEmpty(value) || new BigDecimal(value).signum() == 0;
        } catch (RuntimeException e) {
            return true;
        }
    }
}
