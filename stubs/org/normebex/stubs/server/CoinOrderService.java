/*
 * Keeps coin orders in memory, keyed by order number, with the buyer's id in a second map under
 * the same key, and serves them through JSON handlers that register binds to numeric headers. An
 * order is made in one of two ways: place takes a coin amount within MIN and MAX and prices it,
 * while create takes one of the FIXED_MONEY sums and divides it by the price. Both refuse while
 * the user has an unpaid order. Only unpaid orders change state: confirm credits the buyer's
 * wallet through WalletService and marks the order success, and cancel marks it cancel. Every
 * direct read or change of the two maps happens inside a synchronized method.
 */
package org.normebex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * The coin purchase desk of the messenger server stand-in (the JSON headers of OrderApi): a user
 * orders an amount of a coin within the coin's limits, pays the desk in fiat outside the app and
 * says so; the desk then credits the coins to the buyer's wallet. An order left unpaid can be
 * cancelled, and while one is unpaid no other is taken.
 */
class CoinOrderService {

    static final long UNPAID_ORDER = 64L;
    static final long PLACE_ORDER = 65L;
    static final long ORDER_DETAIL = 66L;
    static final long CONFIRM_PAYMENT = 67L;
    static final long CANCEL_ORDER = 68L;
    static final long PAY_TYPES = 60L;
    static final long CREATE_ORDER = 62L;
    static final long QUERY_ORDER = 63L;

    /** The buy-coin panel's fixed amounts of money per order, paid through the desk's channel. */
    static final float[] FIXED_MONEY = {100f, 500f, 1000f};
    static final int CHANNEL_ID = 1;

    /** The coin the desk sells, its buy limits per order and the fiat currency it is paid in. */
    static final String COIN = "USDT";
    static final String MIN = "10";
    static final String MAX = "10000";
    static final String FIAT = "CNY";
    /** The one way to pay the desk: a bank transfer, named by the channel and number orders carry. */
    static final String CHANNEL = "bizhuan";
    static final int PAY_NUMBER = 1;
    /** Seconds an order waits for its payment. */
    static final int EXPIRE = 900;

    private final MessengerServer server;
    private final WalletService wallets;
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, Integer> buyers = new HashMap<>();
    private int nextOrder = 1;

    CoinOrderService(MessengerServer server, WalletService wallets) {
        this.server = server;
        this.wallets = wallets;
    }

    void register() {
        server.registerJsonService(UNPAID_ORDER, (user, data) -> unpaid(user.id));
        server.registerJsonService(PLACE_ORDER, (user, data) -> place(user, WalletService.parse(data)));
        server.registerJsonService(ORDER_DETAIL, (user, data) -> detail(user.id, WalletService.text(WalletService.parse(data), "orderNo")));
        server.registerJsonService(CONFIRM_PAYMENT, (user, data) -> confirm(user.id, WalletService.parse(data)));
        server.registerJsonService(CANCEL_ORDER, (user, data) -> cancel(user.id, WalletService.text(WalletService.parse(data), "orderNo")));
        server.registerJsonService(PAY_TYPES, (user, data) -> payTypes(WalletService.text(WalletService.parse(data), "coin")));
        server.registerJsonService(CREATE_ORDER, (user, data) -> create(user, WalletService.parse(data)));
        server.registerJsonService(QUERY_ORDER, (user, data) -> {
            JsonObject order = orderOf(user.id, WalletService.text(WalletService.parse(data), "orderNo"));
            return order == null ? WalletService.error(WalletService.FAILED, "Unknown order") : status(order);
        });
    }

    /** How the coin is bought, as the wallet's main info lists it beside the coin. */
    static void addBuyConfig(JsonObject conf, String[] coin) {
        boolean sold = COIN.equals(coin[0]);
        conf.addProperty("buyStatus", sold ? 1 : 0);
        JsonObject buyInfo = new JsonObject();
        buyInfo.addProperty("BUY_SUPPORT", sold ? 1 : 0);
        conf.add("buyInfo", buyInfo);
        if (!sold) {
            return;
        }
        JsonObject payConfig = new JsonObject();
        JsonArray ways = new JsonArray();
        JsonObject way = new JsonObject();
        way.addProperty("name", "Bank transfer");
        way.addProperty("payIconUrl", "");
        way.addProperty("number", PAY_NUMBER);
        ways.add(way);
        payConfig.add("PAY_LIST", ways);
        payConfig.addProperty("PAY_SUPPORT", CHANNEL);
        conf.add("payConfig", payConfig);
        JsonArray limits = new JsonArray();
        JsonObject limit = new JsonObject();
        limit.addProperty("CHAIN", "default");
        limit.addProperty("MIN", MIN);
        limit.addProperty("MAX", MAX);
        limits.add(limit);
        conf.add("chainLimits", limits);
        JsonArray rates = new JsonArray();
        JsonObject rate = new JsonObject();
        rate.addProperty("currency", FIAT);
        rate.addProperty("rate", price(coin).toPlainString());
        rates.add(rate);
        conf.add("rates", rates);
    }

    /** The coin's price in the desk's fiat currency. */
    static BigDecimal price(String[] coin) {
        return new BigDecimal(coin[3]).multiply(WalletService.rate(FIAT));
    }

    private synchronized JsonObject unpaidOrderOf(int userId) {
        for (Map.Entry<String, JsonObject> order : orders.entrySet()) {
            if (buyers.get(order.getKey()) == userId && "unpaid".equals(WalletService.text(order.getValue(), "orderStatus"))) {
                return order.getValue();
            }
        }
        return null;
    }

    private String unpaid(int userId) {
        JsonObject order = unpaidOrderOf(userId);
        JsonObject reply = new JsonObject();
        reply.addProperty("checkRes", order != null ? 1 : 0);
        reply.add("orderData", order != null ? order : new JsonObject());
        return WalletService.reply(reply);
    }

    private synchronized String place(ServerState.Account user, JsonObject request) {
        String coinType = WalletService.text(request, "coinName");
        if (!COIN.equals(coinType)) {
            return WalletService.error(WalletService.FAILED, "The coin can't be bought");
        }
        if (unpaidOrderOf(user.id) != null) {
            return WalletService.error(WalletService.FAILED, "An order is waiting for its payment");
        }
        if (WalletService.intOf(request, "payNumber") != PAY_NUMBER) {
            return WalletService.error(WalletService.FAILED, "Unknown way to pay");
        }
        String payer = WalletService.text(request, "payerName").trim();
        if (payer.isEmpty()) {
            return WalletService.error(WalletService.FAILED, "The payer's name is missing");
        }
        BigDecimal count;
        try {
            count = new BigDecimal(WalletService.text(request, "buyAmount"));
        } catch (RuntimeException e) {
            return WalletService.error(WalletService.FAILED, "Invalid amount");
        }
        if (count.compareTo(new BigDecimal(MIN)) < 0 || count.compareTo(new BigDecimal(MAX)) > 0) {
            return WalletService.error(WalletService.FAILED, "The amount is out of the limits " + MIN + " - " + MAX);
        }
        String[] coin = WalletService.COINS[0];
        for (String[] c : WalletService.COINS) {
            if (c[0].equals(coinType)) {
                coin = c;
            }
        }
        BigDecimal price = price(coin);
        JsonObject order = new JsonObject();
        // Numbers run from B100001 upward and are shared by place and create, so the orders made
        // by the two paths never share a number.
        String orderNo = "B" + (100000 + nextOrder++);
        order.addProperty("orderNo", orderNo);
        order.addProperty("orderStatus", "unpaid");
        order.addProperty("payType", CHANNEL);
        order.addProperty("payerName", payer);
        order.addProperty("payIconUrl", "");
        order.addProperty("coinType", coinType);
        order.addProperty("coinCount", count.stripTrailingZeros().toPlainString());
        order.addProperty("price", price.setScale(2, RoundingMode.HALF_UP).toPlainString());
        order.addProperty("amount", count.multiply(price).setScale(2, RoundingMode.HALF_UP).toPlainString());
        order.addProperty("currName", FIAT);
        long now = ServerState.now();
        order.addProperty("createTime", String.valueOf(now));
        order.addProperty("orderExpire", String.valueOf(now + EXPIRE));
        order.addProperty("sellerName", "Coin desk");
        order.addProperty("sellerBank", "Desk bank");
        // The account number is the non-negative hash of the order number, padded with zeros to
        // twelve digits after a fixed prefix.
        order.addProperty("sellerAccount", "6222" + String.format("%012d", orderNo.hashCode() & 0x7fffffff));
        orders.put(orderNo, order);
        buyers.put(orderNo, user.id);
        return WalletService.reply(order.deepCopy());
    }

    private synchronized JsonObject orderOf(int userId, String orderNo) {
        JsonObject order = orders.get(orderNo);
        return order != null && buyers.get(orderNo) == userId ? order : null;
    }

    private String detail(int userId, String orderNo) {
        JsonObject order = orderOf(userId, orderNo);
        if (order == null) {
            return WalletService.error(WalletService.FAILED, "Unknown order");
        }
        return WalletService.reply(order.deepCopy());
    }

    /** The buyer says the fiat was paid: the desk releases the coins into the buyer's wallet. */
    private synchronized String confirm(int userId, JsonObject request) {
        JsonObject order = orderOf(userId, WalletService.text(request, "orderNo"));
        if (order == null) {
            return WalletService.error(WalletService.FAILED, "Unknown order");
        }
        if (!"unpaid".equals(WalletService.text(order, "orderStatus"))) {
            return WalletService.error(WalletService.FAILED, "The order is " + WalletService.text(order, "orderStatus"));
        }
        String coin = WalletService.text(order, "coinType");
        BigDecimal count = new BigDecimal(WalletService.text(order, "coinCount"));
        WalletService.Wallet wallet = wallets.wallet(userId);
        wallet.balances.merge(coin, count, BigDecimal::add);
        wallets.record(wallet, "buy", coin, count, WalletService.text(order, "orderNo"));
        order.addProperty("orderStatus", "success");
        return status(order);
    }

    private synchronized String cancel(int userId, String orderNo) {
        JsonObject order = orderOf(userId, orderNo);
        if (order == null) {
            return WalletService.error(WalletService.FAILED, "Unknown order");
        }
        if (!"unpaid".equals(WalletService.text(order, "orderStatus"))) {
            return WalletService.error(WalletService.FAILED, "The order is " + WalletService.text(order, "orderStatus"));
        }
        order.addProperty("orderStatus", "cancel");
        return status(order);
    }

    /** The coin of a buy-coin panel's coin type ("USDT-TRC20" is USDT on a chain), or null. */
    private static String[] soldCoin(String coinType) {
        String symbol = coinType.split("-")[0];
        if (!COIN.equals(symbol)) {
            return null;
        }
        for (String[] c : WalletService.COINS) {
            if (c[0].equals(symbol)) {
                return c;
            }
        }
        return null;
    }

    /** Header 60: how the coin can be bought from the panel: the desk's channel, its price and amounts. */
    private String payTypes(String coinType) {
        String[] coin = soldCoin(coinType);
        if (coin == null) {
            return WalletService.error(WalletService.FAILED, "The coin can't be bought");
        }
        JsonObject channel = new JsonObject();
        channel.addProperty("paytype", CHANNEL);
        channel.addProperty("subpaytype", CHANNEL);
        channel.addProperty("channelid", CHANNEL_ID);
        channel.addProperty("name", "Bank transfer");
        channel.addProperty("alias", "Bank transfer");
        channel.addProperty("icon_url", "");
        channel.addProperty("price", price(coin).setScale(2, RoundingMode.HALF_UP).toPlainString());
        channel.addProperty("symbol", FIAT);
        channel.addProperty("symMark", "\u00a5");
        JsonArray fixed = new JsonArray();
        for (float money : FIXED_MONEY) {
            fixed.add(money);
        }
        channel.add("fixed_list", fixed);
        JsonArray channels = new JsonArray();
        channels.add(channel);
        JsonObject group = new JsonObject();
        group.addProperty("paytype", CHANNEL);
        group.addProperty("name", "Bank transfer");
        group.addProperty("url", "");
        group.add("data", channels);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject config = new JsonObject();
        config.add("support_paytype", groups);
        config.addProperty("recharge_help", "");
        JsonObject reply = new JsonObject();
        reply.add("result", config);
        return WalletService.reply(reply);
    }

    /**
     * Header 62: an order from the panel: one of the channel's amounts of money at the desk's price
     * now, for the coins that buys (rounded down to 4 places). It waits unpaid on the pay page.
     */
    private synchronized String create(ServerState.Account user, JsonObject request) {
        String[] coin = soldCoin(WalletService.text(request, "coin"));
        if (coin == null || !CHANNEL.equals(WalletService.text(request, "paytype"))
                || WalletService.intOf(request, "channelid") != CHANNEL_ID) {
            return WalletService.error(WalletService.FAILED, "Unknown way to pay");
        }
        if (unpaidOrderOf(user.id) != null) {
            return WalletService.error(WalletService.FAILED, "An order is waiting for its payment");
        }
        BigDecimal money;
        try {
            money = new BigDecimal(WalletService.text(request, "money"));
        } catch (RuntimeException e) {
            return WalletService.error(WalletService.FAILED, "Invalid amount");
        }
        boolean fixed = false;
        for (float m : FIXED_MONEY) {
            // compareTo ignores scale, so a request of "100" or "100.00" matches the fixed 100.0.
            fixed |= money.compareTo(new BigDecimal(Float.toString(m))) == 0;
        }
        BigDecimal price = price(coin).setScale(2, RoundingMode.HALF_UP);
        // The client must send the same two-place price the panel showed; if the price has moved
        // since then, the order is refused.
        if (!fixed || new BigDecimal(WalletService.text(request, "price")).compareTo(price) != 0) {
            return WalletService.error(WalletService.FAILED, "The amount or the price has changed");
        }
        // For example, 500 at a price of 7.30 buys 68.4931 coins; the rest of the quotient is
        // dropped, never rounded up.
        BigDecimal count = money.divide(price, 4, RoundingMode.FLOOR);
        JsonObject order = new JsonObject();
        String orderNo = "B" + (100000 + nextOrder++);
        order.addProperty("orderNo", orderNo);
        order.addProperty("orderStatus", "unpaid");
        order.addProperty("payType", CHANNEL);
        order.addProperty("coinType", coin[0]);
        order.addProperty("coinCount", count.stripTrailingZeros().toPlainString());
        order.addProperty("price", price.toPlainString());
        order.addProperty("amount", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
        order.addProperty("currName", FIAT);
        long now = ServerState.now();
        order.addProperty("createTime", String.valueOf(now));
        order.addProperty("orderExpire", String.valueOf(now + EXPIRE));
        orders.put(orderNo, order);
        buyers.put(orderNo, user.id);
        JsonObject created = new JsonObject();
        created.addProperty("orderno", orderNo);
        created.addProperty("url", PAY_PAGE + orderNo);
        created.addProperty("paychannel", CHANNEL);
        created.addProperty("type", "h5");
        JsonObject reply = new JsonObject();
        reply.add("result", created);
        return WalletService.reply(reply);
    }

    /** The desk's pay page of an order (the payment provider's, outside the app). */
    static final String PAY_PAGE = "https://pay.desk.example/order/";

    private static String status(JsonObject order) {
        JsonObject reply = new JsonObject();
        reply.addProperty("orderNo", WalletService.text(order, "orderNo"));
        reply.addProperty("orderStatus", WalletService.text(order, "orderStatus"));
        return WalletService.reply(reply);
    }
}
