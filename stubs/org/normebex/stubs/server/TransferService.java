package org.normebex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.normebex.messenger.wallet.WalletRequestManagerKt;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in part: transfers of a coin to a chat user (by user id) or to the payee of a scanned
 * collect code (by wallet guid). The config lists the payer's coins with balances and the amount
 * range; a transfer is paid only with the right pay password, encrypted with an exchanged key,
 * within the balance and the range, and moves the amount from payer to payee; a chat transfer
 * goes into the two users' chat as a message with its amount and coin.
 */
class TransferService {

    static final String MIN = "0.01";
    static final String MAX = "100000";
    static final int NO_PASSWORD = 100006;

    private final MessengerServer server;
    private final WalletService wallets;
    /** Each chat transfer's order by its id; paid at once, so received (status 2) when made. */
    private final Map<String, JsonObject> orders = new java.util.HashMap<>();
    private int nextTransfer = 1;

    TransferService(MessengerServer server, WalletService wallets) {
        this.server = server;
        this.wallets = wallets;
    }

    void register() {
        server.registerJsonService(WalletRequestManagerKt.HEAD_TRANSFER_CONFIG, (user, data) -> config(user.id));
        server.registerJsonService(WalletRequestManagerKt.HEAD_TRANSFER, (user, data) -> {
            JsonObject req = WalletService.parse(data);
            return transfer(user.id, WalletService.intOf(req, "to"), req, true);
        });
        server.registerJsonService(WalletRequestManagerKt.HEAD_TRANSFER_INFO, (user, data) -> order(user.id, data, false));
        server.registerJsonService(WalletRequestManagerKt.HEAD_TRANSFER_RECEIVE, (user, data) -> order(user.id, data, true));
        server.registerJsonService(WalletRequestManagerKt.HEAD_TRANSFER_REFUSE, (user, data) -> order(user.id, data, true));
        server.registerJsonService(WalletRequestManagerKt.HEAD_TRANSFER_REFUND, (user, data) -> order(user.id, data, true));
        server.registerJsonService(WalletRequestManagerKt.HEAD_QR_TRANSFER, (user, data) -> {
            JsonObject req = WalletService.parse(data);
            return transfer(user.id, ownerOf(WalletService.text(req, "guid")), req, false);
        });
    }

    static String token(int user) {
        return UUID.nameUUIDFromBytes(("transfer:" + user).getBytes()).toString();
    }

    private int ownerOf(String guid) {
        for (Integer id : server.state.accounts.keySet()) {
            if (UUID.nameUUIDFromBytes(("wallet:" + id).getBytes()).toString().equals(guid)) {
                return id;
            }
        }
        return 0;
    }

    private String config(int user) {
        synchronized (wallets) {
            WalletService.Wallet wallet = wallets.wallet(user);
            JsonArray coins = new JsonArray();
            for (Map.Entry<String, BigDecimal> balance : wallet.balances.entrySet()) {
                JsonObject coin = new JsonObject();
                coin.addProperty("COIN_TYPE", balance.getKey());
                coin.addProperty("BALANCE", balance.getValue().toPlainString());
                coin.addProperty("TRANSFER_MIN", MIN);
                coin.addProperty("TRANSFER_MAX", MAX);
                // Whether the coin desk sells the coin: the transfer screen then offers to buy it.
                JsonObject buy = new JsonObject();
                buy.addProperty("BUY_SUPPORT", CoinOrderService.COIN.equals(balance.getKey()) ? 1 : 0);
                coin.add("BUY_COINS", buy);
                coins.add(coin);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", coins);
            reply.addProperty("token", token(user));
            reply.addProperty("pwdSetState", wallet.payPassword == null ? 0 : 1);
            return WalletService.reply(reply);
        }
    }

    /** A transfer; one to a chat user (inChat) also goes into their chat as a message with its amount. */
    private String transfer(int user, int to, JsonObject req, boolean inChat) {
        synchronized (wallets) {
            WalletService.Wallet wallet = wallets.wallet(user);
            if (wallet.payPassword == null) {
                return WalletService.error(NO_PASSWORD, "No pay password set");
            }
            if (to == 0 || to == user || !server.state.accounts.containsKey(to)) {
                return WalletService.error(WalletService.FAILED, "Unknown payee");
            }
            if (req.has("transfertoken") && !token(user).equals(WalletService.text(req, "transfertoken"))) {
                return WalletService.error(WalletService.FAILED, "Invalid transfer token");
            }
            if (!"pwdpay".equals(WalletService.text(req, "payType"))) {
                return WalletService.error(WalletService.FAILED, "Pay type not supported");
            }
            byte[] hash = wallets.decryptPassword(WalletService.text(req, "pwd"), WalletService.intOf(req, "pubkeyid"));
            if (hash == null || !MessageDigest.isEqual(hash, wallet.payPassword)) {
                return WalletService.error(WalletService.WRONG_PASSWORD, "Wrong pay password");
            }
            String coin = WalletService.text(req, "coin_type");
            BigDecimal amount;
            try {
                amount = new BigDecimal(WalletService.text(req, "amount"));
            } catch (RuntimeException e) {
                return WalletService.error(WalletService.FAILED, "Invalid amount");
            }
            BigDecimal balance = wallet.balances.get(coin);
            if (balance == null || amount.compareTo(new BigDecimal(MIN)) < 0 || amount.compareTo(new BigDecimal(MAX)) > 0) {
                return WalletService.error(WalletService.FAILED, "Invalid amount");
            }
            if (balance.compareTo(amount) < 0) {
                return WalletService.error(WalletService.FAILED, "Insufficient balance");
            }
            WalletService.Wallet payee = wallets.wallet(to);
            wallet.balances.put(coin, balance.subtract(amount));
            payee.balances.merge(coin, amount, BigDecimal::add);
            wallets.record(wallet, "transfer", coin, amount.negate(), String.valueOf(to));
            wallets.record(payee, "transfer", coin, amount, String.valueOf(user));
            JsonObject order = new JsonObject();
            long now = System.currentTimeMillis();
            order.addProperty("status", 2);
            order.addProperty("uid_from", user);
            order.addProperty("uid_to", to);
            order.addProperty("from_amount", amount.toPlainString());
            order.addProperty("from_symbol", coin);
            order.addProperty("create_time", now);
            order.addProperty("oper_time", now);
            order.addProperty("tip_time", 86400);
            String transId = "T" + (100000 + nextTransfer++);
            orders.put(transId, order);
            if (inChat) {
                ServerState.StoredMessage message = new ServerState.StoredMessage();
                message.id = server.state.nextMessageId();
                message.from = user;
                message.to = to;
                message.date = ServerState.now();
                message.text = "Transfer: " + amount.toPlainString() + " " + coin;
                server.state.messages.add(message);
                server.pushNewMessage(message);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("transId", transId);
            return WalletService.reply(reply);
        }
    }

    /**
     * A transfer's order, to its sender or receiver. Accepting, refusing or taking one back needs it
     * waiting (status 0); here every transfer is paid at once, so each such request is refused.
     */
    private String order(int user, String data, boolean act) {
        synchronized (wallets) {
            JsonObject order = orders.get(WalletService.text(WalletService.parse(data), "transId"));
            if (order == null || user != WalletService.intOf(order, "uid_from") && user != WalletService.intOf(order, "uid_to")) {
                return WalletService.error(WalletService.FAILED, "Unknown transfer");
            }
            if (act && WalletService.intOf(order, "status") != 0) {
                return WalletService.error(WalletService.FAILED, "The transfer is no longer waiting");
            }
            JsonObject reply = new JsonObject();
            reply.add("order_info", order.deepCopy());
            return WalletService.reply(reply);
        }
    }
}
