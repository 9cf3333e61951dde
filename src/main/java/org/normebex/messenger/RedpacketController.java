package org.normebex.messenger;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.redpacket.jsondata.CoinInfo;
import org.normebex.ui.redpacket.jsondata.ExchangeKeyRequest;
import org.normebex.ui.redpacket.jsondata.RedPacketInfo;
import org.normebex.ui.redpacket.jsondata.RedPacketModels;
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
    /** The red packet config: version 1 the coin packets' (ConfigHolder), 2 the money packets' (GetRpmResult). */
    public static final long HEAD_CONFIG = 0x64L;
    /** The limit shown while a coin's exchange rate is unknown. */
    public static final BigDecimal DEFAULT_VALUE = BigDecimal.ZERO;

    private static final RedpacketController[] Instance = new RedpacketController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final Gson gson = new Gson();
    /** The requests in flight, so a closed screen can drop them. */
    private final ArrayList<Integer> requests = new ArrayList<>();
    /** One coin's price in USD, as the last replies told it. */
    private final HashMap<String, String> usdRates = new HashMap<>();
    /** The coins of the coin red packet config last loaded (WalletController.loadRpmConfig), by symbol. */
    public final HashMap<String, CoinInfo> coinInfoMap = new HashMap<>();
    /** The money red packet config last loaded. */
    private RedPacketInfo.GetRpmResult rpmInfo;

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

    /**
     * Loads the money red packet config (version 2); the callback gets the
     * RedPacketInfo.GetRpmResult, the server's error text, or nothing when no answer came.
     */
    public void loadRpmInfo(ResultCallback callback) {
        TLRPC2.ConnectionRequest req = new TLRPC2.ConnectionRequest();
        req.header = HEAD_CONFIG;
        req.data = "{\"version\":2}";
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (!(response instanceof TLRPC.CaptchaAnswer)) {
                callback.onResult(error == null ? null : error.text);
                return;
            }
            JsonObject reply = JsonParser.parseString(((TLRPC.CaptchaAnswer) response).data).getAsJsonObject();
            if (reply.has("e") && reply.get("e").getAsInt() != 0) {
                callback.onResult(reply.has("message") ? reply.get("message").getAsString() : null);
                return;
            }
            rpmInfo = RedPacketInfo.GetRpmResult.parseJson(reply.toString());
            callback.onResult(rpmInfo);
        });
    }

    private RedPacketModels.CurrencyItem currency(String symbol) {
        if (rpmInfo != null && rpmInfo.getCurrencys() != null) {
            for (RedPacketModels.CurrencyItem item : rpmInfo.getCurrencys()) {
                if (item.getSymbol().equals(symbol)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The smallest share of the currency. */
    public String getMinAmount(String symbol) {
        RedPacketModels.CurrencyItem item = currency(symbol);
        return item == null || item.getLimit() == null ? "0.01" : item.getLimit();
    }

    /** The currency's decimals: those of its smallest share. */
    public int getDecimals(String symbol) {
        return new BigDecimal(getMinAmount(symbol)).scale();
    }

    /** The user's balance of the currency, as the config told it. */
    public String getBalance(String symbol) {
        RedPacketModels.CurrencyItem item = currency(symbol);
        return item == null || item.getBalance() == null ? "0" : item.getBalance();
    }

    /** Keeps the currency a packet was sent in last. */
    public void markCurrencyUsed(String symbol) {
        MessagesController.getInstance(currentAccount).getMainSettings().edit().putString("rpmCurrency", symbol).apply();
    }

    /** Sends a money packet (its amount in cents), as its payment page has it. */
    public void sendMoneyPacket(RedPacketInfo.RedPacketRequest request, ResultCallback callback) {
        send(HEAD_SEND, gson.toJsonTree(request).getAsJsonObject(), callback);
    }

    /** A money packet's detail: the callback gets its RedPacketModels.RedPacketDetail, or the server's error text. */
    public void sendRequest(RedPacketInfo.RedPacketDetailRequest request, ResultCallback callback) {
        JsonObject json = gson.toJsonTree(request).getAsJsonObject();
        json.addProperty("version", 2);
        send(HEAD_DETAIL, json, RedPacketModels.RedPacketDetail.class, callback);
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
        send(header, json, RedpacketInfo.class, callback);
    }

    /** Sends the request; a reply's detail is read as the type. */
    private void send(long header, JsonObject json, Class<?> type, ResultCallback callback) {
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
                callback.onResult(parse(response, error, type));
            });
            requests.add(token[0]);
        }
    }

    private Object parse(Object response, TLRPC.RpcError error, Class<?> type) {
        if (error != null) {
            return error.text;
        }
        if (!(response instanceof TLRPC.CaptchaAnswer)) {
            return null;
        }
        String data = ((TLRPC.CaptchaAnswer) response).data;
        JsonObject reply = JsonParser.parseString(data).getAsJsonObject();
        if (reply.has("errorCode")) {
            // A send's answer: its code, with the password tries left and the lock's minutes.
            return gson.fromJson(reply, RedPacketModels.class);
        }
        if (reply.has("e") && reply.get("e").getAsInt() != 0) {
            return reply.has("message") ? reply.get("message").getAsString() : null;
        }
        if (type != RedpacketInfo.class) {
            return gson.fromJson(reply.get("detail"), type);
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
            if (rate == null && coinInfoMap.get(coin) != null && coinInfoMap.get(coin).getUsdRate() != null) {
                rate = coinInfoMap.get(coin).getUsdRate().toPlainString();
            }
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

    /** The coin's name, its symbol while the config hasn't named it. */
    public String getCoinName(String symbol) {
        CoinInfo coin = coinInfoMap.get(symbol);
        return coin == null || coin.getName() == null ? symbol : coin.getName();
    }

    public String getCoinIconUrl(String symbol) {
        CoinInfo coin = coinInfoMap.get(symbol);
        return coin == null ? null : coin.getIconurl();
    }

    /** A balance of the coin at the coin's decimals (those of its smallest share). */
    public String formatBalance(String symbol, String balance) {
        CoinInfo coin = coinInfoMap.get(symbol);
        try {
            BigDecimal value = new BigDecimal(balance);
            return coin == null || coin.getLimit() == null ? value.toPlainString()
                    : value.setScale(new BigDecimal(coin.getLimit()).scale(), RoundingMode.DOWN).toPlainString();
        } catch (RuntimeException e) {
            return balance == null ? "" : balance;
        }
    }

    /** Exchanges public keys; the callback gets the server's ExchangePublicKeyResult, its error text, or nothing. */
    public void exchangeKey(ExchangeKeyRequest request, ResultCallback callback) {
        WalletController.getInstance(currentAccount).requestPubKey(request, callback);
    }

    /** A money amount in cents as yuan, two decimals. */
    public String formatAmount(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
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
