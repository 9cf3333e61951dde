package org.normebex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The password red packets of the messenger server stand-in (JSON headers 50 to 55). A packet is
 * paid from the sender's wallet with the pay password and split into shares when it is sent
 * (equal shares for a normal packet, random ones for a lucky packet); whoever gives its claim
 * password takes one share, which is credited to their wallet. All amounts come from the stored
 * packets and balances.
 */
class RedPacketService {

    static final int NORMAL = 2;
    static final int LUCKY = 3;
    static final int NO_SUCH_PACKET = 100030;
    static final long LIFETIME_SECONDS = 24 * 60 * 60;

    static class Share {
        final BigDecimal amount;
        int taker;
        String takerName;
        long date;

        Share(BigDecimal amount) {
            this.amount = amount;
        }
    }

    static class Packet {
        String id;
        int sender;
        String senderName;
        int type;
        String symbol;
        String message;
        String password;
        BigDecimal total;
        long time;
        final ArrayList<Share> shares = new ArrayList<>();

        int taken() {
            int n = 0;
            for (Share share : shares) {
                n += share.taker != 0 ? 1 : 0;
            }
            return n;
        }

        Share shareOf(int user) {
            for (Share share : shares) {
                if (share.taker == user) {
                    return share;
                }
            }
            return null;
        }

        boolean expired() {
            return ServerState.now() > time + LIFETIME_SECONDS;
        }
    }

    private final MessengerServer server;
    private final WalletService wallets;
    private final Map<String, Packet> packets = new HashMap<>();
    private final ArrayList<Packet> order = new ArrayList<>();
    private int nextId = 1;

    RedPacketService(MessengerServer server, WalletService wallets) {
        this.server = server;
        this.wallets = wallets;
    }

    void register() {
        server.registerJsonService(50L, (user, data) -> reply(config(user, WalletService.intOf(WalletService.parse(data), "limit"))));
        server.registerJsonService(51L, (user, data) -> reply(history(user.id, WalletService.parse(data))));
        server.registerJsonService(52L, (user, data) -> info(user.id, WalletService.text(WalletService.parse(data), "rpmId")));
        server.registerJsonService(53L, (user, data) -> send(user, WalletService.parse(data)));
        server.registerJsonService(54L, (user, data) -> check(user.id, WalletService.text(WalletService.parse(data), "pwd")));
        server.registerJsonService(55L, (user, data) -> take(user, WalletService.text(WalletService.parse(data), "rpmId")));
        server.registerJsonService(org.normebex.messenger.wallet.WalletApi.HEAD_PAY_CONFIG, (user, data) -> payConfig(user.id));
    }

    private static String name(ServerState.Account user) {
        return (user.firstName + " " + user.lastName).trim();
    }

    private synchronized JsonObject config(ServerState.Account user, int limit) {
        WalletService.Wallet wallet = wallets.wallet(user.id);
        JsonObject config = new JsonObject();
        JsonArray coins = new JsonArray();
        for (String[] coin : WalletService.COINS) {
            JsonObject item = new JsonObject();
            item.addProperty("symbol", coin[0]);
            item.addProperty("name", coin[1]);
            item.addProperty("iconurl", "");
            item.addProperty("balance", wallet.balances.get(coin[0]).toPlainString());
            item.addProperty("limit", BigDecimal.ONE.movePointLeft(Integer.parseInt(coin[2])).toPlainString());
            item.addProperty("usdRate", coin[3]);
            coins.add(item);
        }
        config.add("currencys", coins);
        config.add("grpm_type", types(NORMAL, LUCKY));
        config.add("recv_type", types(0, 1));
        config.addProperty("pw", wallet.payPassword != null);
        JsonArray sent = new JsonArray();
        JsonArray received = new JsonArray();
        for (int i = order.size() - 1; i >= 0; i--) {
            Packet packet = order.get(i);
            if (packet.sender == user.id && sent.size() < limit) {
                sent.add(detail(packet, user.id, true));
            }
            if (packet.shareOf(user.id) != null && received.size() < limit) {
                received.add(detail(packet, user.id, false));
            }
        }
        config.add("sent", sent);
        config.add("recv", received);
        return config;
    }

    private static JsonArray types(int... values) {
        JsonArray array = new JsonArray();
        for (int value : values) {
            JsonObject item = new JsonObject();
            item.addProperty("type", value);
            array.add(item);
        }
        return array;
    }

    /** A packet in a list: for the sender its total, for a receiver the share taken. */
    private static JsonObject detail(Packet packet, int user, boolean sent) {
        JsonObject item = new JsonObject();
        item.addProperty("rpmid", packet.id);
        item.addProperty("uid", packet.sender);
        item.addProperty("name", packet.senderName);
        item.addProperty("rpm_type", packet.type);
        item.addProperty("totalnum", packet.shares.size());
        item.addProperty("remainnum", packet.shares.size() - packet.taken());
        item.addProperty("expire", packet.expired() ? 1 : 0);
        item.addProperty("time", packet.time);
        item.addProperty("amount", (sent ? packet.total : packet.shareOf(user).amount).toPlainString());
        item.addProperty("coin_type", packet.symbol);
        return item;
    }

    private synchronized JsonObject history(int user, JsonObject request) {
        boolean sent = "sent".equals(WalletService.text(request, "type"));
        String year = WalletService.text(request, "year");
        int offset = WalletService.intOf(request, "offset");
        int limit = WalletService.intOf(request, "limit");
        JsonArray page = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        int count = 0;
        int best = 0;
        for (int i = order.size() - 1; i >= 0; i--) {
            Packet packet = order.get(i);
            Share mine = packet.shareOf(user);
            if ((sent ? packet.sender != user : mine == null) || !year.equals(yearOf(packet.time))) {
                continue;
            }
            total = total.add(sent ? packet.total : mine.amount);
            if (!sent && packet.type == LUCKY && mine == best(packet)) {
                best++;
            }
            if (count >= offset && page.size() < limit) {
                page.add(detail(packet, user, sent));
            }
            count++;
        }
        JsonObject history = new JsonObject();
        history.add("data", page);
        history.addProperty("totalAmount", total.toPlainString());
        history.addProperty("totalCount", count);
        history.addProperty("bestluckCount", best);
        return history;
    }

    private static String yearOf(long seconds) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(seconds * 1000);
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    /** The largest share taken of a packet whose shares are all taken, else null. */
    private static Share best(Packet packet) {
        if (packet.taken() < packet.shares.size()) {
            return null;
        }
        Share best = null;
        for (Share share : packet.shares) {
            if (best == null || share.amount.compareTo(best.amount) > 0) {
                best = share;
            }
        }
        return best;
    }

    private synchronized String info(int user, String id) {
        Packet packet = packets.get(id);
        if (packet == null) {
            return WalletService.error(NO_SUCH_PACKET, "No such red packet");
        }
        return reply(packetInfo(packet, user));
    }

    private JsonObject packetInfo(Packet packet, int user) {
        JsonObject info = new JsonObject();
        info.addProperty("rpmId", packet.id);
        info.addProperty("rpmType", packet.type);
        info.addProperty("fromUid", packet.sender);
        info.addProperty("name", packet.senderName);
        info.addProperty("message", packet.message);
        info.addProperty("symbol", packet.symbol);
        Share mine = packet.shareOf(user);
        BigDecimal left = BigDecimal.ZERO;
        long last = packet.time;
        JsonArray takers = new JsonArray();
        Share best = best(packet);
        for (Share share : packet.shares) {
            if (share.taker == 0) {
                left = left.add(share.amount);
                continue;
            }
            last = Math.max(last, share.date);
            JsonObject item = new JsonObject();
            item.addProperty("uid", share.taker);
            item.addProperty("name", share.takerName);
            item.addProperty("number", share.amount.toPlainString());
            item.addProperty("date", share.date);
            item.addProperty("bestluck", packet.type == LUCKY && share == best ? 1 : 0);
            takers.add(item);
        }
        boolean sender = packet.sender == user;
        info.addProperty("amount", (mine != null ? mine.amount : sender ? left : BigDecimal.ZERO).toPlainString());
        info.addProperty("totalAmount", packet.total.toPlainString());
        info.addProperty("totalNumber", packet.shares.size());
        info.addProperty("robed", mine != null || packet.taken() == packet.shares.size() ? 1 : 0);
        info.addProperty("expire", packet.expired() ? 1 : 0);
        info.addProperty("totalTime", packet.taken() == packet.shares.size() ? (int) (last - packet.time) : 0);
        info.addProperty("tokenstring", sender ? packet.password : "");
        info.addProperty("expireTime", packet.time + LIFETIME_SECONDS);
        info.add("toUids", takers);
        return info;
    }

    /** Pays a packet from the sender's wallet with the pay password and splits it into its shares. */
    private synchronized String send(ServerState.Account user, JsonObject request) {
        WalletService.Wallet wallet = wallets.wallet(user.id);
        String symbol = WalletService.text(request, "symbol");
        String password = WalletService.text(request, "pwd");
        int type = WalletService.intOf(request, "rpm_type");
        int count = WalletService.intOf(request, "count");
        String[] coin = null;
        for (String[] c : WalletService.COINS) {
            coin = c[0].equals(symbol) ? c : coin;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(WalletService.text(request, "amount"));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (coin == null || count <= 0 || (type != NORMAL && type != LUCKY)) {
            return WalletService.error(WalletService.FAILED, "Invalid red packet");
        }
        if (password.length() != 8 || findByPassword(password) != null) {
            return WalletService.error(WalletService.FAILED, "Choose another red packet password");
        }
        JsonObject pay = new JsonObject();
        pay.addProperty("password", WalletService.text(request, "password"));
        String refused = wallets.checkPassword(wallet, pay);
        if (refused != null) {
            return refused;
        }
        int scale = Integer.parseInt(coin[2]);
        BigDecimal unit = BigDecimal.ONE.movePointLeft(scale);
        amount = amount.setScale(scale, RoundingMode.DOWN);
        // A normal packet's amount is each share; a lucky packet's is the whole, split at random.
        BigDecimal total = type == NORMAL ? amount.multiply(BigDecimal.valueOf(count)) : amount;
        if (total.compareTo(unit.multiply(BigDecimal.valueOf(count))) < 0) {
            return WalletService.error(WalletService.FAILED, "Invalid amount");
        }
        BigDecimal balance = wallet.balances.get(symbol);
        if (balance.compareTo(total) < 0) {
            return WalletService.error(WalletService.FAILED, "Insufficient balance");
        }
        wallet.balances.put(symbol, balance.subtract(total));
        wallets.record(wallet, "red packet", symbol, total.negate(), "");
        Packet packet = new Packet();
        packet.id = "rp" + nextId++;
        packet.sender = user.id;
        packet.senderName = name(user);
        packet.type = type;
        packet.symbol = symbol;
        packet.message = WalletService.text(request, "message");
        packet.password = password;
        packet.total = total;
        packet.time = ServerState.now();
        BigDecimal left = total;
        for (int i = count; i > 0; i--) {
            BigDecimal share;
            if (type == NORMAL) {
                share = amount;
            } else if (i == 1) {
                share = left;
            } else {
                // Up to twice the mean of what is left, keeping one unit for each later share.
                BigDecimal spare = left.subtract(unit.multiply(BigDecimal.valueOf(i)));
                BigDecimal bound = spare.multiply(BigDecimal.valueOf(2)).divide(BigDecimal.valueOf(i), scale, RoundingMode.DOWN);
                share = unit.add(bound.multiply(BigDecimal.valueOf(server.state.random.nextDouble())).setScale(scale, RoundingMode.DOWN));
            }
            left = left.subtract(share);
            packet.shares.add(new Share(share));
        }
        packets.put(packet.id, packet);
        order.add(packet);
        JsonObject token = new JsonObject();
        token.addProperty("tokenstring", password);
        token.addProperty("expireTime", packet.time + LIFETIME_SECONDS);
        return reply(token);
    }

    private Packet findByPassword(String password) {
        for (Packet packet : order) {
            if (packet.password.equals(password) && !packet.expired()) {
                return packet;
            }
        }
        return null;
    }

    /** The packet the claim password opens. */
    private synchronized String check(int user, String password) {
        Packet packet = findByPassword(password);
        if (packet == null) {
            return WalletService.error(NO_SUCH_PACKET, "Wrong red packet password");
        }
        JsonObject result = new JsonObject();
        result.addProperty("rpmId", packet.id);
        result.addProperty("rpmType", packet.type);
        result.addProperty("fromuid", packet.sender);
        result.addProperty("fromname", packet.senderName);
        result.addProperty("message", packet.message);
        result.addProperty("robed", packet.shareOf(user) != null || packet.taken() == packet.shares.size() ? 1 : 0);
        return reply(result);
    }

    /** Takes the next share of the packet for the user and credits it to their wallet. */
    private synchronized String take(ServerState.Account user, String id) {
        Packet packet = packets.get(id);
        if (packet == null || packet.expired()) {
            return WalletService.error(NO_SUCH_PACKET, "This red packet has expired");
        }
        if (packet.shareOf(user.id) == null) {
            for (Share share : packet.shares) {
                if (share.taker == 0) {
                    share.taker = user.id;
                    share.takerName = name(user);
                    share.date = ServerState.now();
                    WalletService.Wallet wallet = wallets.wallet(user.id);
                    wallet.balances.merge(packet.symbol, share.amount, BigDecimal::add);
                    wallets.record(wallet, "red packet", packet.symbol, share.amount, packet.id);
                    break;
                }
            }
        }
        return reply(packetInfo(packet, user.id));
    }

    private static String reply(JsonElement detail) {
        JsonObject reply = new JsonObject();
        reply.addProperty("e", 0);
        reply.addProperty("message", "");
        reply.add("detail", detail);
        return reply.toString();
    }

    /** The ways the user can pay: with the pay password once one is set. */
    private String payConfig(int user) {
        JsonObject way = new JsonObject();
        way.addProperty("type", "pwdpay");
        way.addProperty("support", wallets.wallet(user).payPassword != null ? 1 : 0);
        way.addProperty("token", "");
        way.addProperty("nonce", ServerState.now());
        JsonArray ways = new JsonArray();
        ways.add(way);
        JsonObject reply = new JsonObject();
        reply.addProperty("e", 0);
        reply.addProperty("message", "");
        reply.add("payway_get", ways);
        return reply.toString();
    }
}
