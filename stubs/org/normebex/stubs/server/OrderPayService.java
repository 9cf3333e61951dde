package org.normebex.stubs.server;

import com.google.gson.JsonObject;

import org.normebex.messenger.wallet.WalletRequestManagerKt;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in part: the orders that mini programs have their users pay from the wallet (the app's
 * OrderPayActivity). An order ({@link WalletService#createOrder}, what a mini program's backend
 * would do) names the app, what is bought, the coin and the amount. The user reads it, pays it with
 * the pay password from the coin's balance, or calls it off by leaving unpaid. Five wrong passwords
 * in a row lock paying for {@link #FREEZE_MINUTES} minutes. The reply codes are the app's:
 * 8006 the order is gone, 8008 the balance is too low, 8010 locked, 8011 no pay password, 8012 a
 * wrong password (with the tries left).
 */
class OrderPayService {

    static final int INVALID = 8006, NO_BALANCE = 8008, LOCKED = 8010, NO_PASSWORD = 8011, WRONG_PASSWORD = 8012;
    static final int TRIES = 5, FREEZE_MINUTES = 180;

    static class Order {
        final String id, appName, title, coin;
        final BigDecimal amount;
        /** 0 waiting, 1 paid, 3 called off. */
        int status;

        Order(String id, String appName, String title, String coin, BigDecimal amount) {
            this.id = id;
            this.appName = appName;
            this.title = title;
            this.coin = coin;
            this.amount = amount;
        }
    }

    private final MessengerServer server;
    private final WalletService wallets;
    private final Map<String, Order> orders = new HashMap<>();
    /** Each user's wrong passwords in a row, and when a lock ends (seconds). */
    private final Map<Integer, Integer> wrongTries = new HashMap<>();
    private final Map<Integer, Long> lockedUntil = new HashMap<>();
    private int nextId = 1;

    OrderPayService(MessengerServer server, WalletService wallets) {
        this.server = server;
        this.wallets = wallets;
    }

    void register() {
        server.registerJsonService(WalletRequestManagerKt.HEAD_ORDER_QUERY, (user, data) -> query(WalletService.parse(data)));
        server.registerJsonService(WalletRequestManagerKt.HEAD_ORDER_PAY, (user, data) -> pay(user.id, WalletService.parse(data)));
        server.registerJsonService(WalletRequestManagerKt.HEAD_ORDER_CANCEL, (user, data) -> cancel(WalletService.parse(data)));
    }

    synchronized String create(String appName, String title, String coin, String amount) {
        String id = "MP" + nextId++;
        orders.put(id, new Order(id, appName, title, coin, new BigDecimal(amount)));
        return id;
    }

    synchronized int status(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? -1 : order.status;
    }

    private synchronized String query(JsonObject request) {
        Order order = orders.get(WalletService.text(request, "orderId"));
        if (order == null || order.status != 0) {
            return WalletService.error(INVALID, "The order is no longer valid");
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.id);
        data.addProperty("amount", order.amount.toPlainString());
        data.addProperty("currency", order.coin);
        data.addProperty("coin_type", order.coin);
        data.addProperty("title", order.title);
        data.addProperty("appName", order.appName);
        data.addProperty("redirectUrl", "");
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return WalletService.reply(reply);
    }

    private synchronized String cancel(JsonObject request) {
        Order order = orders.get(WalletService.text(request, "orderId"));
        if (order != null && order.status == 0) {
            order.status = 3;
        }
        return WalletService.reply(new JsonObject());
    }

    private String pay(int userId, JsonObject request) {
        synchronized (wallets) {
            synchronized (this) {
                Order order = orders.get(WalletService.text(request, "orderId"));
                if (order == null || order.status != 0) {
                    return WalletService.error(INVALID, "The order is no longer valid");
                }
                if (!WalletService.text(request, "payType").equals("pwdpay")) {
                    return WalletService.error(WalletService.FAILED, "Unknown pay way");
                }
                WalletService.Wallet wallet = wallets.wallet(userId);
                if (wallet.payPassword == null) {
                    return WalletService.error(NO_PASSWORD, "No pay password set");
                }
                long now = ServerState.now();
                if (lockedUntil.getOrDefault(userId, 0L) > now) {
                    return tries(LOCKED, "Paying is locked", 0, (int) ((lockedUntil.get(userId) - now + 59) / 60));
                }
                if (wallets.checkPassword(wallet, request) != null) {
                    int wrong = wrongTries.merge(userId, 1, Integer::sum);
                    if (wrong >= TRIES) {
                        wrongTries.remove(userId);
                        lockedUntil.put(userId, now + FREEZE_MINUTES * 60L);
                        return tries(LOCKED, "Paying is locked", 0, FREEZE_MINUTES);
                    }
                    return tries(WRONG_PASSWORD, "Wrong pay password", TRIES - wrong, 0);
                }
                wrongTries.remove(userId);
                BigDecimal balance = wallet.balances.getOrDefault(order.coin, BigDecimal.ZERO);
                if (balance.compareTo(order.amount) < 0) {
                    return WalletService.error(NO_BALANCE, "Insufficient balance");
                }
                wallet.balances.put(order.coin, balance.subtract(order.amount));
                wallets.record(wallet, "order", order.coin, order.amount.negate(), order.appName);
                order.status = 1;
                return WalletService.reply(new JsonObject());
            }
        }
    }

    private static String tries(int code, String message, int remain, int freezeMinutes) {
        JsonObject data = new JsonObject();
        data.addProperty("remain", remain);
        data.addProperty("freezetime", freezeMinutes);
        JsonObject reply = WalletService.parse(WalletService.error(code, message));
        reply.add("data", data);
        return reply.toString();
    }
}
