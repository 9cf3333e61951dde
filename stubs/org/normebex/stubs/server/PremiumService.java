package org.normebex.stubs.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the server's premium offer (header 0x31, the app's PremiumConfig.PREMIUM_INFO_HEADER):
 * the limits premium raises, the monthly and yearly prices in the premium coin, and when the asking
 * user's premium ends, kept per user. No purchase is made here: a user's premium only ends later
 * when a paid order (or a test's own call) extends it.
 */
class PremiumService {

    static final long PREMIUM_INFO_HEADER = 0x31L;

    private final MessengerServer server;
    /** When each user's premium ends, in seconds. */
    private final Map<Integer, Long> expires = new HashMap<>();

    PremiumService(MessengerServer server) {
        this.server = server;
    }

    void register() {
        server.registerJsonService(PREMIUM_INFO_HEADER, (user, data) -> info(user.id));
    }

    private synchronized String info(int userId) {
        JsonObject info = new JsonObject();
        info.addProperty("premiumExpireDate", expires.getOrDefault(userId, 0L));
        info.addProperty("archiveLimit", 500);
        info.addProperty("friendLimit", 5000);
        info.addProperty("createGroupLimit", 50);
        info.addProperty("joinGroupLimit", 1000);
        info.addProperty("monthPrice", "10");
        info.addProperty("yearPrice", "96");
        info.addProperty("yearPriceMonthly", "8");
        info.addProperty("yearPriceOriginal", "120");
        info.addProperty("yearSaving", 20);
        return WalletService.reply(info);
    }
}
