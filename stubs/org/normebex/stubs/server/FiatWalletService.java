package org.normebex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.normebex.messenger.OrderHistory;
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
        registerWithdraw();
        registerBinding();
        server.registerJsonService(WalletRequestManager.HEAD_ORDER_PAGE, (user, data) -> orders(user.id, WalletService.parse(data)));
        server.registerJsonService(WalletRequestManager.HEAD_ORDER_DETAIL, (user, data) -> orderDetail(user.id, WalletService.parse(data)));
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
        long in = 0;
        long out = 0;
        int orderType = request.has("orderType") ? request.get("orderType").getAsInt() : 0;
        for (JsonObject record : account(userId).records) {
            calendar.setTimeInMillis(record.get("time").getAsLong() * 1000L);
            if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) + 1 == month
                    && (orderType == 0 || orderType == orderType(record))) {
                list.add(record.deepCopy());
                sum += record.get("money").getAsLong();
                if (incoming(record)) {
                    in += Math.abs(record.get("money").getAsLong());
                } else {
                    out += Math.abs(record.get("money").getAsLong());
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.addProperty("sum", sum);
        reply.addProperty("in", in / 100.0);
        reply.addProperty("out", out / 100.0);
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

    // ---- withdrawals ----

    /** Withdrawal rules: fee rate, least and most money of one (cents), withdrawals a day. */
    static final float WITHDRAW_FEE = 0.006f;
    static final long WITHDRAW_MIN = 100, WITHDRAW_MAX = 5_000_000;
    static final int WITHDRAW_DAILY = 3;
    /** Top-up rules: fee rate, bank card and UnionPay quick pay bounds (cents), top-ups a day. */
    static final long RECHARGE_MIN = 100, RECHARGE_MAX = 5_000_000, YSF_MIN = 100, YSF_MAX = 2_000_000;
    static final int RECHARGE_DAILY = 5;
    /** Refusals of a withdrawal: wrong pay password, too many wrong ones (frozen), and the rule broken. */
    static final int WRONG_PASSWORD = 17, FROZEN = 27, NO_ACCOUNT = 30, OUT_OF_LIMITS = 31, TOO_MANY = 32, NO_BALANCE = 33;
    static final int MAX_WRONG = 5;
    static final long FREEZE_SECONDS = 3 * 3600;

    private final Map<Integer, int[]> wrongTries = new HashMap<>();
    private final Map<Integer, Long> frozenUntil = new HashMap<>();

    private void registerWithdraw() {
        server.registerJsonService(WalletRequestManager.HEAD_WITHDRAW_LIMIT, (user, data) -> withdrawLimit(user.id));
        server.registerJsonService(WalletRequestManager.HEAD_RECHARGE_LIMIT, (user, data) -> rechargeLimit(user.id));
        server.registerJsonService(WalletRequestManager.HEAD_WITHDRAW, (user, data) -> withdraw(user.id, WalletService.parse(data)));
        server.registerJsonService(WalletRequestManager.HEAD_PAY, (user, data) -> pay(user.id, WalletService.parse(data)));
    }

    /** The records of the kind made today (server time, UTC days). */
    private int today(Account account, String type) {
        long day = ServerState.now() / 86400;
        int count = 0;
        for (JsonObject record : account.records) {
            if (type.equals(record.get("type").getAsString()) && record.get("time").getAsLong() / 86400 == day) {
                count++;
            }
        }
        return count;
    }

    /** The bound accounts a withdrawal may go to: their id is their place in the list, from 1. */
    private JsonArray withdrawAccounts(Account account) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < account.binds.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("accountId", i + 1);
            item.addProperty("accountType", account.binds.get(i).get("bindType").getAsInt());
            list.add(item);
        }
        return list;
    }

    private synchronized String withdrawLimit(int userId) {
        Account account = account(userId);
        JsonObject data = new JsonObject();
        data.addProperty("withdrawSingleFee", WITHDRAW_FEE);
        data.addProperty("withdrawSingleMin", WITHDRAW_MIN);
        data.addProperty("withdrawSingleMax", WITHDRAW_MAX);
        data.add("withdrawList", withdrawAccounts(account));
        data.addProperty("money", account.money);
        data.addProperty("withdrawDailyCount", today(account, "withdraw"));
        data.addProperty("withdrawDailyCountMax", WITHDRAW_DAILY);
        data.addProperty("userType", 0);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return WalletService.reply(reply);
    }

    private synchronized String rechargeLimit(int userId) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rechargeSingleFee", 0.0);
        reply.addProperty("rechargeSingleMin", RECHARGE_MIN);
        reply.addProperty("rechargeSingleMax", RECHARGE_MAX);
        reply.addProperty("ysfRechargeSingleMin", YSF_MIN);
        reply.addProperty("ysfRechargeSingleMax", YSF_MAX);
        reply.addProperty("rechargeDailyCount", today(account(userId), "recharge"));
        reply.addProperty("rechargeDailyCountMax", RECHARGE_DAILY);
        return WalletService.reply(reply);
    }

    private static String refusal(int code, String message, int errortimes, long freezeTime) {
        JsonObject data = new JsonObject();
        data.addProperty("errortimes", errortimes);
        data.addProperty("freezeTime", freezeTime);
        JsonObject reply = new JsonObject();
        reply.addProperty("e", code);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply.toString();
    }

    /**
     * Checks the request's pay password (encrypted with the key exchange's secret): null when it is
     * right, else the refusal, a wrong one counted and the wallet frozen after too many.
     */
    private String checkPassword(int userId, JsonObject request) {
        long now = ServerState.now();
        int[] wrong = wrongTries.computeIfAbsent(userId, id -> new int[1]);
        long frozen = frozenUntil.getOrDefault(userId, 0L);
        if (frozen > now) {
            return refusal(FROZEN, "Wallet frozen", wrong[0], (frozen - now + 3599) / 3600);
        }
        if (!wallets.hasPayPassword(userId)) {
            return WalletService.error(WalletService.FAILED, "No pay password set");
        }
        byte[] hash = wallets.decryptPassword(WalletService.text(request, "password"), WalletService.intOf(request, "pubkeyid"));
        if (hash == null || !java.security.MessageDigest.isEqual(hash, wallets.wallet(userId).payPassword)) {
            wrong[0]++;
            if (wrong[0] >= MAX_WRONG) {
                frozenUntil.put(userId, now + FREEZE_SECONDS);
                return refusal(FROZEN, "Wallet frozen", wrong[0], FREEZE_SECONDS / 3600);
            }
            return refusal(WRONG_PASSWORD, "Wrong pay password", MAX_WRONG - wrong[0], 0);
        }
        wrong[0] = 0;
        return null;
    }

    /**
     * A withdrawal to a bound account: the pay password (encrypted with the key exchange's secret)
     * must be right, the amount within the limits and, with the fee, within the balance.
     */
    private synchronized String withdraw(int userId, JsonObject request) {
        Account account = account(userId);
        long now = ServerState.now();
        String refused = checkPassword(userId, request);
        if (refused != null) {
            return refused;
        }
        long accountId = request.has("accountId") ? request.get("accountId").getAsLong() : 0;
        if (accountId < 1 || accountId > account.binds.size()) {
            return WalletService.error(NO_ACCOUNT, "No such bound account");
        }
        long amount = request.has("amount") ? request.get("amount").getAsLong() : 0;
        if (amount < WITHDRAW_MIN || amount > WITHDRAW_MAX) {
            return WalletService.error(OUT_OF_LIMITS, "Amount outside the limits");
        }
        if (today(account, "withdraw") >= WITHDRAW_DAILY) {
            return WalletService.error(TOO_MANY, "No withdrawals left today");
        }
        long total = amount + Math.round(amount * (double) WITHDRAW_FEE);
        if (total > account.money) {
            return WalletService.error(NO_BALANCE, "Balance too low");
        }
        account.money -= total;
        JsonObject record = new JsonObject();
        record.addProperty("type", "withdraw");
        record.addProperty("money", -total);
        record.addProperty("time", now);
        account.records.add(0, record);
        JsonObject reply = new JsonObject();
        reply.addProperty("money", account.money);
        return WalletService.reply(reply);
    }

    /**
     * A payment to another user (PayConfirmInfo): the pay password (encrypted with the key
     * exchange's secret) must be right and the amount, in cents, more than zero and within the
     * balance; the payer gets a "pay" record, the payee the money and a "receipt" record.
     */
    private synchronized String pay(int userId, JsonObject request) {
        String refused = checkPassword(userId, request);
        if (refused != null) {
            return refused;
        }
        int toUserId = WalletService.intOf(request, "userId");
        if (toUserId == 0 || toUserId == userId) {
            return WalletService.error(NO_ACCOUNT, "No such payee");
        }
        long amount = request.has("amount") ? request.get("amount").getAsLong() : 0;
        if (amount <= 0) {
            return WalletService.error(OUT_OF_LIMITS, "Amount outside the limits");
        }
        Account account = account(userId);
        if (amount > account.money) {
            return WalletService.error(NO_BALANCE, "Balance too low");
        }
        long now = ServerState.now();
        account.money -= amount;
        Account payee = account(toUserId);
        payee.money += amount;
        JsonObject record = new JsonObject();
        record.addProperty("type", "pay");
        record.addProperty("money", -amount);
        record.addProperty("time", now);
        account.records.add(0, record);
        JsonObject receipt = new JsonObject();
        receipt.addProperty("type", "receipt");
        receipt.addProperty("money", amount);
        receipt.addProperty("time", now);
        payee.records.add(0, receipt);
        JsonObject reply = new JsonObject();
        reply.addProperty("money", account.money);
        return WalletService.reply(reply);
    }

    /** The kinds of records in the order of the money details' type codes (1 transfer ... 7 receipt). */
    static final String[] ORDER_TYPES = {"transfer", "redpacket", "refund", "recharge", "withdraw", "pay", "receipt"};

    static int orderType(JsonObject record) {
        return java.util.Arrays.asList(ORDER_TYPES).indexOf(record.get("type").getAsString()) + 1;
    }

    /** Whether a record brought money in: refunds, top-ups and receipts, or money more than zero. */
    static boolean incoming(JsonObject record) {
        int type = orderType(record);
        return type == 3 || type == 4 || type == 7 || (type != 5 && type != 6 && record.get("money").getAsLong() > 0);
    }

    /**
     * A page of the money details: the user's records, newest first, of the kind asked for (0 all),
     * from startTime up to, not including, endTime ("yyyyMMdd" in the asked time zone, empty for no
     * bound), older than tradeIdEnd (0 from the newest), at most count. A record's trade id is its
     * place counted from the oldest.
     */
    private synchronized String orders(int userId, JsonObject request) {
        String zone = request.has("timezone") ? request.get("timezone").getAsString() : "UTC";
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        day.setTimeZone(TimeZone.getTimeZone(zone));
        time.setTimeZone(TimeZone.getTimeZone(zone));
        String start = request.has("startTime") ? request.get("startTime").getAsString() : "";
        String end = request.has("endTime") ? request.get("endTime").getAsString() : "";
        int orderType = request.has("orderType") ? request.get("orderType").getAsInt() : 0;
        long tradeIdEnd = request.has("tradeIdEnd") ? request.get("tradeIdEnd").getAsLong() : 0;
        int count = request.has("count") ? request.get("count").getAsInt() : 10;
        ArrayList<JsonObject> records = account(userId).records;
        JsonArray list = new JsonArray();
        for (int i = 0; i < records.size() && list.size() < count; i++) {
            JsonObject record = records.get(i);
            long tradeId = records.size() - i;
            java.util.Date date = new java.util.Date(record.get("time").getAsLong() * 1000L);
            String recordDay = day.format(date);
            if ((tradeIdEnd != 0 && tradeId >= tradeIdEnd) || (orderType != 0 && orderType != orderType(record))
                    || (!start.isEmpty() && recordDay.compareTo(start) < 0) || (!end.isEmpty() && recordDay.compareTo(end) >= 0)) {
                continue;
            }
            JsonObject order = new JsonObject();
            order.addProperty("tradeId", tradeId);
            order.addProperty("orderId", String.valueOf(tradeId));
            order.addProperty("createTime", time.format(date));
            order.addProperty("amount", Math.abs(record.get("money").getAsLong()) / 100.0);
            order.addProperty("orderType", orderType(record));
            order.addProperty("status", incoming(record) ? "in" : "out");
            order.addProperty("userId", userId);
            order.addProperty("action", action(record));
            order.addProperty("data", record.toString());
            list.add(order);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return WalletService.reply(reply);
    }

    // ---- the accounts withdrawals go to ----

    /** The banks a card can be bound from: code, name, short name. */
    static final String[][] BANKS = {
            {"ABC", "Agricultural Bank of China", "abc"},
            {"BOC", "Bank of China", "boc"},
            {"BOCOM", "Bank of Communications", "bocom"},
            {"CCB", "China Construction Bank", "ccb"},
            {"CMB", "China Merchants Bank", "cmb"},
            {"ICBC", "Industrial and Commercial Bank of China", "icbc"},
            {"PSBC", "Postal Savings Bank of China", "psbc"},
    };

    private void registerBinding() {
        server.registerJsonService(WalletRequestManager.HEAD_BANK_LIST, (user, data) -> banks());
        server.registerJsonService(WalletRequestManager.HEAD_BIND_ACCOUNT, (user, data) -> bind(user.id, WalletService.parse(data)));
        server.registerJsonService(WalletRequestManager.HEAD_AUTH_KEY, (user, data) -> checkKey(user.id, WalletService.parse(data)));
    }

    /** The bank list, each bank under the first letter of its name. */
    private static String banks() {
        JsonArray list = new JsonArray();
        for (String[] bank : BANKS) {
            JsonObject item = new JsonObject();
            item.addProperty("bankCode", bank[0]);
            item.addProperty("name", bank[1]);
            item.addProperty("shortName", bank[2]);
            item.addProperty("flag", bank[1].substring(0, 1));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return WalletService.reply(reply);
    }

    /**
     * Binds an Alipay account (bindType 1) or a bank card of a listed bank (2, a number of 12 to 19
     * digits) with the holder's name and phone, once the pay password is right; it takes the place
     * of an account of its kind bound before.
     */
    private synchronized String bind(int userId, JsonObject request) {
        int bindType = WalletService.intOf(request, "bindType");
        String name = WalletService.text(request, "accountName").trim();
        String number = WalletService.text(request, "accountNumber").trim();
        String phone = WalletService.text(request, "phone").trim();
        String bankName = "";
        if (bindType == 2) {
            String code = WalletService.text(request, "bankCode");
            for (String[] bank : BANKS) {
                if (bank[0].equals(code)) {
                    bankName = bank[1];
                }
            }
            if (bankName.isEmpty()) {
                return WalletService.error(WalletService.FAILED, "Unknown bank");
            }
            if (!number.matches("[0-9]{12,19}")) {
                return WalletService.error(WalletService.FAILED, "Invalid card number");
            }
        } else if (bindType != 1) {
            return WalletService.error(WalletService.FAILED, "Unknown account type");
        }
        if (name.isEmpty() || number.isEmpty() || !phone.matches("[0-9]{5,15}")) {
            return WalletService.error(WalletService.FAILED, "Incomplete account");
        }
        String refused = checkPassword(userId, request);
        if (refused != null) {
            return refused;
        }
        Account account = account(userId);
        JsonObject bind = new JsonObject();
        bind.addProperty("bindType", bindType);
        bind.addProperty("accountNumber", number);
        bind.addProperty("bankName", bankName);
        bind.addProperty("accountName", name);
        bind.addProperty("phone", phone);
        account.binds.removeIf(old -> old.get("bindType").getAsInt() == bindType);
        account.binds.add(bind);
        return WalletService.reply(new JsonObject());
    }

    /** Whether the key id is that of a session the user is signed in on. */
    private String checkKey(int userId, JsonObject request) {
        long keyId = request.has("keyid") ? request.get("keyid").getAsLong() : 0;
        Session session;
        synchronized (server) {
            session = server.state.sessions.get(keyId);
        }
        if (session == null || session.userId != userId) {
            return WalletService.error(WalletService.FAILED, "Invalid session key");
        }
        return WalletService.reply(new JsonObject());
    }

    /** A record's action flag, that of its kind. */
    static long action(JsonObject record) {
        return OrderHistory.KIND_ACTIONS[orderType(record) - 1];
    }

    /**
     * The details of one of the user's records, asked for by its order id (its trade id) and its
     * action flag: its kind, time, order number (the UTC time and the trade id) and remark.
     */
    private synchronized String orderDetail(int userId, JsonObject request) {
        ArrayList<JsonObject> records = account(userId).records;
        long tradeId;
        try {
            tradeId = Long.parseLong(WalletService.text(request, "orderId"));
        } catch (NumberFormatException e) {
            tradeId = 0;
        }
        long asked = request.has("action") ? request.get("action").getAsLong() : 0;
        if (tradeId < 1 || tradeId > records.size() || action(records.get((int) (records.size() - tradeId))) != asked) {
            return WalletService.error(WalletService.FAILED, "No such order");
        }
        JsonObject record = records.get((int) (records.size() - tradeId));
        long time = record.get("time").getAsLong();
        java.text.SimpleDateFormat number = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US);
        number.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject reply = new JsonObject();
        reply.addProperty("typeCode", orderType(record));
        reply.addProperty("timeString", "");
        reply.addProperty("timestamp", time);
        reply.addProperty("orderNumber", number.format(new java.util.Date(time * 1000L)) + String.format(java.util.Locale.US, "%06d", tradeId));
        reply.addProperty("flag", action(record));
        reply.addProperty("remark", record.has("remark") ? record.get("remark").getAsString() : "");
        return WalletService.reply(reply);
    }
}
