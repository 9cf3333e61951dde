package org.normebex.stubs.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the server's premium offer (header 0x31, the app's PremiumConfig.PREMIUM_INFO_HEADER):
 * the limits premium raises, the monthly and yearly prices in the premium coin, and when the asking
 * user's premium ends, kept per user. A premium order (header 0x70) paid with the pay password and
 * one of the tier prices in the premium coin takes the price from the wallet and extends it.
 */
class PremiumService {

    static final long PREMIUM_INFO_HEADER = 0x31L;
    static final String COIN = "USDT";
    static final String MONTH_PRICE = "10";
    static final String YEAR_PRICE = "96";
    static final long MONTH_SECONDS = 30L * 24 * 3600;

    private final MessengerServer server;
    /** When each user's premium ends, in seconds. */
    private final Map<Integer, Long> expires = new HashMap<>();

    private final WalletService wallets;

    PremiumService(MessengerServer server, WalletService wallets) {
        this.server = server;
        this.wallets = wallets;
    }

    void register() {
        server.registerJsonService(PREMIUM_INFO_HEADER, (user, data) -> info(user.id));
        server.registerJsonService(org.normebex.messenger.wallet.WalletRequestManager.HEAD_PREMIUM_PAY,
                (user, data) -> pay(user.id, WalletService.parse(data)));
    }

    /** Pays a tier: the month or the year price, with the pay password and enough of the coin. */
    private String pay(int userId, JsonObject order) {
        synchronized (wallets) {
            String amount = order.has("amount") ? order.get("amount").getAsString() : "";
            int months = amount.equals(MONTH_PRICE) ? 1 : amount.equals(YEAR_PRICE) ? 12 : 0;
            if (months == 0) {
                return WalletService.error(WalletService.FAILED, "Unknown premium price");
            }
            WalletService.Wallet wallet = wallets.wallet(userId);
            String refused = wallets.checkPassword(wallet, order);
            if (refused != null) {
                return refused;
            }
            BigDecimal price = new BigDecimal(amount);
            BigDecimal balance = wallet.balances.getOrDefault(COIN, BigDecimal.ZERO);
            if (balance.compareTo(price) < 0) {
                return WalletService.error(WalletService.FAILED, "Insufficient balance");
            }
            wallet.balances.put(COIN, balance.subtract(price));
            synchronized (this) {
                long from = Math.max(ServerState.now(), expires.getOrDefault(userId, 0L));
                expires.put(userId, from + months * MONTH_SECONDS);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("type", "viptransfer");
        result.addProperty("status", 1);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return WalletService.reply(reply);
    }

    private synchronized String info(int userId) {
        JsonObject info = new JsonObject();
        info.addProperty("premiumExpireDate", expires.getOrDefault(userId, 0L));
        info.addProperty("archiveLimit", 500);
        info.addProperty("friendLimit", 5000);
        info.addProperty("createGroupLimit", 50);
        info.addProperty("joinGroupLimit", 1000);
        info.addProperty("monthPrice", MONTH_PRICE);
        info.addProperty("yearPrice", YEAR_PRICE);
        info.addProperty("yearPriceMonthly", "8");
        info.addProperty("yearPriceOriginal", "120");
        info.addProperty("yearSaving", 20);
        return WalletService.reply(info);
    }
}
