package org.normebex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.normebex.messenger.wallet.WalletRequestManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The fiat wallet of the messenger server stand-in: each user's balance in cents, the accounts
 * bound for withdrawals and the records of what went in and out, answered to the fiat wallet's
 * JSON requests. The pay password is the wallet's one ({@link WalletService}). {@link #topUp} plays
 * money arriving from a top-up channel.
 */
class FiatWalletService {

    /** The ways the wallet is topped up: pay type, name. */
    static final String[][] CHANNELS = {
            {"bank", "Bank card"},
    };

    static class Account {
        long money;
        final ArrayList<JsonObject> binds = new ArrayList<>();
        final ArrayList<JsonObject> records = new ArrayList<>();
    }

    private final MessengerServer server;
    private final WalletService wallets;
    private final Map<Integer, Account> accounts = new HashMap<>();

    FiatWalletService(MessengerServer server, WalletService wallets) {
        this.server = server;
        this.wallets = wallets;
    }

    void register() {
        server.registerJsonService(WalletRequestManager.HEAD_FIAT_INFO, (user, data) -> info(user.id));
        server.registerJsonService(WalletRequestManager.HEAD_BIND_INFO, (user, data) -> binds(user.id));
        server.registerJsonService(WalletRequestManager.HEAD_FIAT_RECORDS, (user, data) -> records(user.id, WalletService.parse(data)));
        server.registerJsonService(WalletRequestManager.HEAD_RECHARGE_CHANNELS, (user, data) -> channels());
    }

    synchronized Account account(int userId) {
        return accounts.computeIfAbsent(userId, id -> new Account());
    }

    /** Money in cents reaching the user's fiat wallet from a top-up channel. */
    synchronized void topUp(int userId, long cents) {
        Account account = account(userId);
        account.money += cents;
        JsonObject record = new JsonObject();
        record.addProperty("type", "recharge");
        record.addProperty("money", cents);
        record.addProperty("time", ServerState.now());
        account.records.add(0, record);
    }

    private synchronized String info(int userId) {
        JsonObject reply = new JsonObject();
        reply.addProperty("money", account(userId).money);
        reply.addProperty("payPassword", wallets.hasPayPassword(userId) ? "1" : "0");
        reply.addProperty("locked", 0);
        reply.addProperty("unban_time", 0);
        return WalletService.reply(reply);
    }

    private synchronized String binds(int userId) {
        JsonArray list = new JsonArray();
        for (JsonObject bind : account(userId).binds) {
            list.add(bind.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return WalletService.reply(reply);
    }

    /** The records of the month asked for, in the time zone the app counts months in. */
    private synchronized String records(int userId, JsonObject request) {
        int year = request.has("year") ? request.get("year").getAsInt() : 0;
        int month = request.has("month") ? request.get("month").getAsInt() : 0;
        if (month < 1 || month > 12) {
            return WalletService.error(WalletService.FAILED, "month");
        }
        String zone = request.has("timezone") ? request.get("timezone").getAsString() : "UTC";
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        JsonArray list = new JsonArray();
        long sum = 0;
        for (JsonObject record : account(userId).records) {
            calendar.setTimeInMillis(record.get("time").getAsLong() * 1000L);
            if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) + 1 == month) {
                list.add(record.deepCopy());
                sum += record.get("money").getAsLong();
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.addProperty("sum", sum);
        return WalletService.reply(reply);
    }

    private String channels() {
        JsonArray channels = new JsonArray();
        int id = 1;
        for (String[] channel : CHANNELS) {
            JsonObject item = new JsonObject();
            item.addProperty("paytype", channel[0]);
            item.addProperty("channelid", id++);
            item.addProperty("name", channel[1]);
            channels.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("channels", channels);
        reply.addProperty("notice", "");
        return WalletService.reply(reply);
    }
}
