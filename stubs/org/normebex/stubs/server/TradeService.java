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
 * balances, decimals, trade bounds and USD rates. A trade started from the app, with the pay
 * password, goes to the receiver as a chat message; the receiver pays it, with the pay password, from
 * its own balance: each side then gets the other's coins.
 */
class TradeService {

    /** Hours an unpaid trade waits; the least and most of a trade; how far over the market's rate a trade may be (%). */
    static final int EXPIRE_HOURS = 24;
    static final String MIN = "0.01", MAX = "100000", MAX_PROP = "10", OVER_PROP = "5";
    /** A trade's states: waiting for the other side to pay, done, cancelled (its coins returned). */
    static final int WAITING = 0, DONE = 1, CANCELLED = 3;

    static class Trade {
        final int starter, receiver;
        final String fromSymbol, toSymbol;
        final BigDecimal fromAmount, toAmount;
        final long createTime;
        long operTime;
        int status = WAITING;
        /** The chat message that carries the trade, or null for one started by {@link #startTrade}. */
        ServerState.StoredMessage message;
        String id;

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
        server.registerJsonService(WalletController.HEAD_TRADE_START, (user, data) -> start(user.id, WalletService.parse(data)));
        server.registerJsonService(WalletController.HEAD_TRADE_PAY, (user, data) -> pay(user.id, WalletService.parse(data)));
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
            Trade trade = new Trade(starter, receiver, fromSymbol, amount, toSymbol, new BigDecimal(toAmount), System.currentTimeMillis());
            trade.id = id;
            trades.put(id, trade);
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
            updateMessage(trade);
            return WalletService.reply(new JsonObject());
        }
    }

    /** Null when the request carries the user's pay password (encrypted with an exchanged key), else the refusal. */
    private String checkPassword(WalletService.Wallet wallet, JsonObject request) {
        if (wallet.payPassword == null) {
            return WalletService.error(WalletService.FAILED, "No pay password set");
        }
        byte[] hash = wallets.decryptPassword(WalletService.text(request, "pwd"), WalletService.intOf(request, "pubkeyid"));
        if (hash == null || !java.security.MessageDigest.isEqual(hash, wallet.payPassword)) {
            return WalletService.error(WalletService.WRONG_PASSWORD, "Wrong pay password");
        }
        return null;
    }

    /**
     * The starter's app starts a trade with the user {@code uid}: the config's token, the pay
     * password, two different coins and an amount within the bounds that the balance covers. The
     * coins are held and the trade goes to the receiver as a message of their chat.
     */
    private String start(int userId, JsonObject request) {
        synchronized (wallets) {
            int receiver = WalletService.intOf(request, "uid");
            String fromSymbol = WalletService.text(request, "from_symbol");
            String toSymbol = WalletService.text(request, "to_symbol");
            WalletService.Wallet wallet = wallets.wallet(userId);
            if (receiver == userId || !server.state.accounts.containsKey(receiver)) {
                return WalletService.error(WalletService.FAILED, "Unknown receiver");
            }
            if (!java.util.UUID.nameUUIDFromBytes(("trade:" + userId).getBytes()).toString().equals(WalletService.text(request, "token"))) {
                return WalletService.error(WalletService.FAILED, "Invalid trade token");
            }
            String refused = checkPassword(wallet, request);
            if (refused != null) {
                return refused;
            }
            BigDecimal fromAmount, toAmount;
            try {
                fromAmount = new BigDecimal(WalletService.text(request, "from_amount"));
                toAmount = new BigDecimal(WalletService.text(request, "to_amount"));
            } catch (RuntimeException e) {
                return WalletService.error(WalletService.FAILED, "Invalid amount");
            }
            if (fromSymbol.equals(toSymbol) || !wallet.balances.containsKey(fromSymbol) || !wallet.balances.containsKey(toSymbol)
                    || fromAmount.compareTo(new BigDecimal(MIN)) < 0 || fromAmount.compareTo(new BigDecimal(MAX)) > 0 || toAmount.signum() <= 0) {
                return WalletService.error(WalletService.FAILED, "Invalid amount");
            }
            if (wallet.balances.get(fromSymbol).compareTo(fromAmount) < 0) {
                return WalletService.error(WalletService.FAILED, "Insufficient balance");
            }
            String id = startTrade(userId, receiver, fromSymbol, fromAmount.toPlainString(), toSymbol, toAmount.toPlainString());
            wallets.record(wallet, "trade", fromSymbol, fromAmount.negate(), String.valueOf(receiver));
            Trade trade = trades.get(id);
            ServerState.StoredMessage message = new ServerState.StoredMessage();
            message.id = server.state.nextMessageId();
            message.from = userId;
            message.to = receiver;
            message.date = ServerState.now();
            message.text = "";
            trade.message = message;
            updateMessage(trade);
            server.state.messages.add(message);
            server.pushNewMessage(message);
            return result(trade);
        }
    }

    /** The receiver pays a waiting trade from its balance: it gets the held coins, the starter what it paid. */
    private String pay(int userId, JsonObject request) {
        synchronized (wallets) {
            Trade trade = trade(userId, request);
            if (trade == null || trade.receiver != userId) {
                return WalletService.error(WalletService.FAILED, "No such trade");
            }
            if (trade.status != WAITING) {
                return WalletService.error(WalletService.FAILED, "Trade already closed");
            }
            WalletService.Wallet wallet = wallets.wallet(userId);
            String refused = checkPassword(wallet, request);
            if (refused != null) {
                return refused;
            }
            BigDecimal balance = wallet.balances.getOrDefault(trade.toSymbol, BigDecimal.ZERO);
            if (balance.compareTo(trade.toAmount) < 0) {
                return WalletService.error(WalletService.FAILED, "Insufficient balance");
            }
            WalletService.Wallet starter = wallets.wallet(trade.starter);
            wallet.balances.put(trade.toSymbol, balance.subtract(trade.toAmount));
            wallet.balances.merge(trade.fromSymbol, trade.fromAmount, BigDecimal::add);
            starter.balances.merge(trade.toSymbol, trade.toAmount, BigDecimal::add);
            wallets.record(wallet, "trade", trade.toSymbol, trade.toAmount.negate(), String.valueOf(trade.starter));
            wallets.record(wallet, "trade", trade.fromSymbol, trade.fromAmount, String.valueOf(trade.starter));
            wallets.record(starter, "trade", trade.toSymbol, trade.toAmount, String.valueOf(userId));
            trade.status = DONE;
            trade.operTime = System.currentTimeMillis();
            updateMessage(trade);
            return result(trade);
        }
    }

    /** The trade's message data: its ids, both sides' amounts and coins, and its state. */
    private void updateMessage(Trade trade) {
        if (trade.message == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("msgId", trade.message.id);
        data.addProperty("transId", trade.id);
        data.addProperty("from_symbol", trade.fromSymbol);
        data.addProperty("from_amount", trade.fromAmount.toPlainString());
        data.addProperty("from_symbol_icon", "");
        data.addProperty("to_symbol", trade.toSymbol);
        data.addProperty("to_amount", trade.toAmount.toPlainString());
        data.addProperty("to_symbol_icon", "");
        data.addProperty("status", trade.status);
        trade.message.trade = data.toString();
    }

    /** A started or paid trade's reply: its order. */
    private String result(Trade trade) {
        JsonObject order = new JsonObject();
        order.addProperty("status", trade.status);
        order.addProperty("uid_from", trade.starter);
        order.addProperty("uid_to", trade.receiver);
        order.addProperty("from_amount", trade.fromAmount.toPlainString());
        order.addProperty("from_symbol", trade.fromSymbol);
        order.addProperty("to_amount", trade.toAmount.toPlainString());
        order.addProperty("to_symbol", trade.toSymbol);
        order.addProperty("create_time", trade.createTime);
        order.addProperty("oper_time", trade.operTime);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        reply.add("order_info", order);
        return WalletService.reply(reply);
    }
}
