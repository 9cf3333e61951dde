package org.normebex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.normebex.messenger.WalletController;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in part: guaranteed trades between two users. The starter's coins are held from the start
 * of a trade ({@link #startTrade}, what the starter's app asks for) until the other side pays or
 * the starter cancels it, which returns them. The config lists the user's coins with their
 * balances, decimals, trade bounds and USD rates.
 */
class TradeService {

    /** Hours an unpaid trade waits; the least and most of a trade; how far over the market's rate a trade may be (%). */
    static final int EXPIRE_HOURS = 24;
    static final String MIN = "0.01", MAX = "100000", MAX_PROP = "10", OVER_PROP = "5";
    /** A trade's states: waiting for the other side to pay, done, cancelled (its coins returned). */
    static final int WAITING = 0, CANCELLED = 3;

    static class Trade {
        final int starter, receiver;
        final String fromSymbol, toSymbol;
        final BigDecimal fromAmount, toAmount;
        final long createTime;
        long operTime;
        int status = WAITING;

        Trade(int starter, int receiver, String fromSymbol, BigDecimal fromAmount, String toSymbol, BigDecimal toAmount, long now) {
            this.starter = starter;
            this.receiver = receiver;
            this.fromSymbol = fromSymbol;
            this.fromAmount = fromAmount;
            this.toSymbol = toSymbol;
            this.toAmount = toAmount;
            this.createTime = now;
            this.operTime = now;
        }
    }

    private final MessengerServer server;
    private final WalletService wallets;
    private final Map<String, Trade> trades = new HashMap<>();
    private int nextTradeId = 1;

    TradeService(MessengerServer server, WalletService wallets) {
        this.server = server;
        this.wallets = wallets;
    }

    void register() {
        server.registerJsonService(WalletController.HEAD_TRADE_CONFIG, (user, data) -> config(user.id));
        server.registerJsonService(WalletController.HEAD_TRADE_CHECK, (user, data) -> check(user.id, WalletService.parse(data)));
        server.registerJsonService(WalletController.HEAD_TRADE_CANCEL, (user, data) -> cancel(user.id, WalletService.parse(data)));
    }

    /**
     * A trade the starter offers the receiver: the starter's amount of one coin for the receiver's
     * amount of another. The starter's coins are held; returns the trade's id.
     */
    String startTrade(int starter, int receiver, String fromSymbol, String fromAmount, String toSymbol, String toAmount) {
        synchronized (wallets) {
            WalletService.Wallet wallet = wallets.wallet(starter);
            BigDecimal amount = new BigDecimal(fromAmount);
            BigDecimal balance = wallet.balances.getOrDefault(fromSymbol, BigDecimal.ZERO);
            if (amount.signum() <= 0 || balance.compareTo(amount) < 0) {
                throw new IllegalArgumentException("balance too low");
            }
            wallet.balances.put(fromSymbol, balance.subtract(amount));
            String id = "T" + nextTradeId++;
            trades.put(id, new Trade(starter, receiver, fromSymbol, amount, toSymbol, new BigDecimal(toAmount), System.currentTimeMillis()));
            return id;
        }
    }

    private String config(int userId) {
        synchronized (wallets) {
            WalletService.Wallet wallet = wallets.wallet(userId);
            JsonArray items = new JsonArray();
            for (String[] coin : WalletService.COINS) {
                JsonObject item = new JsonObject();
                item.addProperty("COIN_TYPE", coin[0]);
                item.addProperty("BALANCE", wallet.balances.getOrDefault(coin[0], BigDecimal.ZERO).toPlainString());
                item.addProperty("PRECISION", coin[2]);
                item.addProperty("DEAL_MIN", MIN);
                item.addProperty("DEAL_MAX", MAX);
                item.addProperty("DEAL_RATE", coin[3]);
                item.addProperty("PIC_URL", "");
                items.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", items);
            reply.addProperty("trans_expire", EXPIRE_HOURS);
            reply.addProperty("token", java.util.UUID.nameUUIDFromBytes(("trade:" + userId).getBytes()).toString());
            reply.addProperty("max_prop", MAX_PROP);
            reply.addProperty("over_prop", OVER_PROP);
            reply.addProperty("have_fee", 0);
            reply.addProperty("pwdSetState", wallet.payPassword != null ? 1 : 0);
            return WalletService.reply(reply);
        }
    }

    /** The trade, for its two sides only. */
    private Trade trade(int userId, JsonObject request) {
        Trade trade = trades.get(WalletService.text(request, "transId"));
        return trade != null && (trade.starter == userId || trade.receiver == userId) ? trade : null;
    }

    private String check(int userId, JsonObject request) {
        synchronized (wallets) {
            Trade trade = trade(userId, request);
            if (trade == null) {
                return WalletService.error(WalletService.FAILED, "No such trade");
            }
            JsonObject order = new JsonObject();
            order.addProperty("status", trade.status);
            order.addProperty("create_time", trade.createTime);
            order.addProperty("oper_time", trade.operTime);
            order.addProperty("from_amount", trade.fromAmount.toPlainString());
            order.addProperty("from_symbol", trade.fromSymbol);
            order.addProperty("to_amount", trade.toAmount.toPlainString());
            order.addProperty("to_symbol", trade.toSymbol);
            order.addProperty("to_symbol_icon", "");
            order.addProperty("rate", trade.toAmount.divide(trade.fromAmount, 8, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
            order.addProperty("over_prop", OVER_PROP);
            JsonObject reply = new JsonObject();
            reply.add("order_info", order);
            return WalletService.reply(reply);
        }
    }

    /** The starter calls off a trade the other side hasn't paid: the held coins go back. */
    private String cancel(int userId, JsonObject request) {
        synchronized (wallets) {
            Trade trade = trade(userId, request);
            if (trade == null || trade.starter != userId) {
                return WalletService.error(WalletService.FAILED, "No such trade");
            }
            if (trade.status != WAITING) {
                return WalletService.error(WalletService.FAILED, "Trade already closed");
            }
            wallets.wallet(userId).balances.merge(trade.fromSymbol, trade.fromAmount, BigDecimal::add);
            trade.status = CANCELLED;
            trade.operTime = System.currentTimeMillis();
            return WalletService.reply(new JsonObject());
        }
    }
}
