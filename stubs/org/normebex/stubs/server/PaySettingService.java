package org.normebex.stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the wallet's pay settings (header 23, the app's HEAD_PAY_SETTING): per user, whether
 * pay without password ("nosecrectpay") and fingerprint pay ("fingerpay") are on. Turning either on
 * takes the pay password (encrypted with an exchanged key, checked like every payment); fingerprint
 * pay also keeps the device's public key that its payments are signed with and hands back a token
 * that a later "modify" must show. Turning off takes no password. "get" reads the settings. Every
 * reply carries the settings as they are then, and the limit of one payment without password.
 */
class PaySettingService {

    /** The largest payment that needs no password while pay without password is on. */
    static final String NOPWD_SINGLE_LIMIT = "200";

    static class Settings {
        boolean noPassword;
        boolean fingerprint;
        /** The PEM of the device key fingerprint payments are signed with, while fingerprint pay is on. */
        String deviceKey = "";
        String fingerToken = "";
    }

    private final MessengerServer server;
    private final WalletService wallets;
    private final Map<Integer, Settings> settings = new HashMap<>();

    PaySettingService(MessengerServer server, WalletService wallets) {
        this.server = server;
        this.wallets = wallets;
    }

    void register() {
        server.registerJsonService(org.normebex.messenger.wallet.WalletRequestManagerKt.HEAD_PAY_SETTING,
                (user, data) -> handle(user.id, WalletService.parse(data)));
    }

    /** The user's pay settings (a test may read them). */
    synchronized Settings settings(int userId) {
        return settings.computeIfAbsent(userId, id -> new Settings());
    }

    private String handle(int userId, JsonObject request) {
        synchronized (wallets) {
            synchronized (this) {
                Settings own = settings(userId);
                String action = WalletService.text(request, "action");
                String payType = WalletService.text(request, "payType");
                if (action.equals("get")) {
                    return reply(own, action);
                }
                if (!payType.equals("nosecrectpay") && !payType.equals("fingerpay")) {
                    return WalletService.error(WalletService.FAILED, "Unknown pay way");
                }
                boolean finger = payType.equals("fingerpay");
                if (action.equals("cancel")) {
                    if (finger) {
                        own.fingerprint = false;
                        own.deviceKey = "";
                        own.fingerToken = "";
                    } else {
                        own.noPassword = false;
                    }
                    return reply(own, action);
                }
                if (!action.equals("set") && !(finger && action.equals("modify"))) {
                    return WalletService.error(WalletService.FAILED, "Unknown action");
                }
                if (action.equals("modify") && (!own.fingerprint || !own.fingerToken.equals(WalletService.text(request, "token")))) {
                    return WalletService.error(WalletService.FAILED, "Invalid fingerpay token");
                }
                WalletService.Wallet wallet = wallets.wallet(userId);
                if (wallet.payPassword == null) {
                    return WalletService.error(WalletService.FAILED, "No pay password set");
                }
                int keyId = WalletService.intOf(request, "pubkeyId");
                byte[] hash = wallets.decryptPassword(WalletService.text(request, "pwd"), keyId);
                if (hash == null || !MessageDigest.isEqual(hash, wallet.payPassword)) {
                    return WalletService.error(WalletService.WRONG_PASSWORD, "Wrong pay password");
                }
                if (finger) {
                    byte[] key = wallets.decryptPassword(WalletService.text(request, "pubkey"), keyId);
                    if (key == null || key.length == 0) {
                        return WalletService.error(WalletService.FAILED, "No device key");
                    }
                    own.deviceKey = new String(key, StandardCharsets.UTF_8);
                    own.fingerToken = Long.toHexString(server.state.random.nextLong());
                    own.fingerprint = true;
                } else {
                    own.noPassword = true;
                }
                return reply(own, action);
            }
        }
    }

    private static String reply(Settings own, String action) {
        JsonObject status = new JsonObject();
        status.addProperty("fingerpay", own.fingerprint ? 1 : 0);
        status.addProperty("nosecrectpay", own.noPassword ? 1 : 0);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("fingerpay", own.fingerToken);
        JsonObject extention = new JsonObject();
        extention.addProperty("nopwd_single_limit_tips",
                "Payments of up to " + NOPWD_SINGLE_LIMIT + " need no password");
        JsonObject result = new JsonObject();
        result.addProperty("operResult", 0);
        result.add("status", status);
        result.add("tokens", tokens);
        result.add("extention", extention);
        JsonObject reply = new JsonObject();
        reply.addProperty("action", action);
        reply.add("result", result);
        return WalletService.reply(reply);
    }
}
