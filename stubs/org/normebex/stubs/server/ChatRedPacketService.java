/*
 * Serves the JSON requests for red packets sent into chats: register binds the send, take,
 * history, config and detail headers to methods that share the packets map, the send order list
 * and the per-user wrong-password and lock counters; send, take, config and history are
 * synchronized on the service. send checks the kind, coin and amount, the lock and the pay
 * password through WalletService, then debits the sender's wallet. It splits the total into
 * shares, stores the packet and pushes a chat message that carries it. take credits the first
 * untaken share to a member's wallet, while detail, history and config build their answers from
 * the stored packets, their shares and the coins' USD rates in WalletService.COINS. Amounts are
 * BigDecimals cut down to each coin's scale, and the last share of any packet takes whatever the
 * earlier shares left.
 */
package org.normebex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.normebex.messenger.RedpacketController;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.redpacket.jsondata.RedpacketInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.Map;

/**
 * The red packets sent into chats, part of the messenger server stand-in (JSON headers of
 * RedpacketController). A packet is paid from the sender's wallet with the pay password, split
 * into its shares (one for a packet to one user or an exclusive one, equal ones for a normal
 * packet, random ones for a lucky packet) and posted as a message into the chat; each member may
 * take one share, which is credited to their wallet. Every answer is computed from the stored
 * packets, shares and balances.
 */
class ChatRedPacketService {

    static final int SINGLE = 1;
    static final int NORMAL = 2;
    static final int LUCKY = 3;
    static final int EXCLUSIVE = 4;
    /** Wrong pay passwords in a row before sending is locked, and the lock's minutes. */
    static final int TRIES = 5;
    static final int LOCK_MINUTES = 30;
    /** The limits of the coin packets in US dollars, and the shares a packet may have. */
    static final BigDecimal SINGLE_LIMIT = new BigDecimal(200);
    static final BigDecimal PACKET_LIMIT = new BigDecimal(2000);
    static final BigDecimal DAY_LIMIT = new BigDecimal(20000);
    static final int MAX_SHARES = 100;

    static class Packet extends RedPacketService.Packet {
        int chat;
        int receiver;
        String theme;
    }

    private final MessengerServer server;
    private final ChatsService chats;
    private final WalletService wallets;
    private final Map<String, Packet> packets = new HashMap<>();
    /** The wrong pay passwords in a row each user gave for a packet, up to TRIES. */
    private final Map<Integer, Integer> wrongTries = new HashMap<>();
    /** Until when (seconds) each locked user may not send. */
    private final Map<Integer, Integer> lockedUntil = new HashMap<>();
    private final ArrayList<Packet> order = new ArrayList<>();
    private int nextId = 1;

    ChatRedPacketService(MessengerServer server, ChatsService chats) {
        this.server = server;
        this.chats = chats;
        this.wallets = server.wallet;
    }

    void register() {
        server.registerJsonService(RedpacketController.HEAD_SEND, (user, data) -> send(user, WalletService.parse(data)));
        server.registerJsonService(RedpacketController.HEAD_RECEIVE, (user, data) -> take(user, WalletService.text(WalletService.parse(data), "rpmId")));
        server.registerJsonService(org.normebex.messenger.redpacket.RedpacketManager.HEAD_HISTORY, (user, data) -> history(user.id, WalletService.parse(data)));
        server.registerJsonService(RedpacketController.HEAD_CONFIG, (user, data) -> config(user, WalletService.intOf(WalletService.parse(data), "version")));
        server.registerJsonService(RedpacketController.HEAD_DETAIL, (user, data) -> reply(detail(packet(WalletService.text(WalletService.parse(data), "rpmId")), user.id)));
    }

    private Packet packet(String id) {
        Packet packet = packets.get(id);
        if (packet == null) {
            throw new MessengerServer.Failure(400, "RPM_ID_INVALID");
        }
        return packet;
    }

    private static String[] coin(String symbol) {
        for (String[] coin : WalletService.COINS) {
            if (coin[0].equals(symbol)) {
                return coin;
            }
        }
        return null;
    }

    /** Pays the packet, splits it and posts it into the chat (or to the user of a private chat). */
    private synchronized String send(ServerState.Account user, JsonObject request) {
        int type = WalletService.intOf(request, "RPMType");
        int count = type == SINGLE || type == EXCLUSIVE ? 1 : WalletService.intOf(request, "number");
        int chatId = WalletService.intOf(request, "chatId");
        int chatType = WalletService.intOf(request, "chatType");
        String symbol = WalletService.text(request, "symbol");
        String[] coin = coin(symbol);
        BigDecimal total;
        try {
            total = new BigDecimal(WalletService.text(request, "amount"));
        } catch (RuntimeException e) {
            total = BigDecimal.ZERO;
        }
        if (coin == null || count <= 0 || type < SINGLE || type > EXCLUSIVE) {
            return WalletService.error(WalletService.FAILED, "Invalid red packet");
        }
        ServerState.Account to = null;
        ServerState.ChatRecord chat = null;
        if (type == SINGLE) {
            to = server.state.accounts.get(chatId);
            if (to == null) {
                throw new MessengerServer.Failure(400, "PEER_ID_INVALID");
            }
        } else {
            chat = chats.memberChat(user, chatId);
        }
        int scale = Integer.parseInt(coin[2]);
        BigDecimal unit = BigDecimal.ONE.movePointLeft(scale);
        total = total.setScale(scale, RoundingMode.DOWN);
        BigDecimal equal = total.divide(BigDecimal.valueOf(count), scale, RoundingMode.DOWN);
        if (equal.compareTo(unit) < 0 || type == NORMAL && equal.multiply(BigDecimal.valueOf(count)).compareTo(total) != 0) {
            return WalletService.error(WalletService.FAILED, "Invalid amount");
        }
        WalletService.Wallet wallet = wallets.wallet(user.id);
        if (lockedUntil.getOrDefault(user.id, 0) > ServerState.now()) {
            return sendError(-8, 0);
        }
        if (wallets.checkPassword(wallet, request) != null) {
            int wrong = wrongTries.getOrDefault(user.id, 0) + 1;
            wrongTries.put(user.id, wrong % TRIES);
            if (wrong == TRIES) {
                lockedUntil.put(user.id, ServerState.now() + LOCK_MINUTES * 60);
            }
            return sendError(-2, TRIES - wrong);
        }
        wrongTries.remove(user.id);
        BigDecimal balance = wallet.balances.get(symbol);
        if (balance.compareTo(total) < 0) {
            return sendError(-1, TRIES);
        }
        wallet.balances.put(symbol, balance.subtract(total));
        wallets.record(wallet, "red packet", symbol, total.negate(), "");

        Packet packet = new Packet();
        packet.id = "crp" + nextId++;
        packet.sender = user.id;
        packet.senderName = (user.firstName + " " + user.lastName).trim();
        packet.type = type;
        packet.symbol = symbol;
        packet.message = WalletService.text(request, "message");
        packet.theme = WalletService.text(request, "theme");
        packet.total = total;
        packet.time = ServerState.now();
        packet.chat = chat == null ? 0 : chat.id;
        packet.receiver = type == EXCLUSIVE ? WalletService.intOf(request, "recvuid") : to == null ? 0 : to.id;
        BigDecimal left = total;
        for (int i = count; i > 0; i--) {
            BigDecimal share;
            if (type != LUCKY || i == 1) {
                share = i == 1 ? left : equal;
            } else {
                // Up to twice the mean of what is left, keeping one unit for each later share.
                BigDecimal spare = left.subtract(unit.multiply(BigDecimal.valueOf(i)));
                BigDecimal bound = spare.multiply(BigDecimal.valueOf(2)).divide(BigDecimal.valueOf(i), scale, RoundingMode.DOWN);
                share = unit.add(bound.multiply(BigDecimal.valueOf(server.state.random.nextDouble())).setScale(scale, RoundingMode.DOWN));
            }
            left = left.subtract(share);
            packet.shares.add(new RedPacketService.Share(share));
        }
        packets.put(packet.id, packet);
        order.add(packet);

        ServerState.StoredMessage message = new ServerState.StoredMessage();
        message.id = server.state.nextMessageId();
        message.from = user.id;
        message.to = to == null ? 0 : to.id;
        message.chat = packet.chat;
        message.date = (int) packet.time;
        message.text = packet.message;
        message.redpacket = media(packet);
        server.state.messages.add(message);
        server.pushNewMessage(message);
        JsonObject reply = WalletService.parse(reply(detail(packet, user.id)));
        reply.addProperty("errorCode", 0);
        return reply.toString();
    }

    /** A send refused with the screen's code (-1 balance, -2 wrong password, -8 locked) and the tries left. */
    private static String sendError(int code, int remain) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", code);
        reply.addProperty("remainTimes", remain);
        reply.addProperty("lockMinutes", remain == 0 ? LOCK_MINUTES : 0);
        return reply.toString();
    }

    /**
     * The send screen's config: version 1 the coins with the user's balances, their smallest
     * shares and prices, the limits in US dollars (what is left of the day's), the packet kinds;
     * version 2 the money packets' (none are offered here: no currency). Both tell whether the user
     * has a pay password and a pay email.
     */
    private synchronized String config(ServerState.Account user, int version) {
        WalletService.Wallet wallet = wallets.wallet(user.id);
        JsonObject reply = new JsonObject();
        reply.addProperty("payPassword", wallet.payPassword != null);
        reply.addProperty("email", !wallet.email.isEmpty());
        reply.addProperty("token", "");
        reply.addProperty("groupNumLimit", MAX_SHARES);
        if (version == 2) {
            reply.add("currencys", new JsonArray());
            return reply.toString();
        }
        BigDecimal sent = BigDecimal.ZERO;
        for (Packet packet : order) {
            if (packet.sender == user.id && ServerState.now() - packet.time < 24 * 3600) {
                sent = sent.add(packet.total.multiply(new BigDecimal(coin(packet.symbol)[3])));
            }
        }
        JsonArray coins = new JsonArray();
        for (String[] coin : WalletService.COINS) {
            JsonObject info = new JsonObject();
            info.addProperty("symbol", coin[0]);
            info.addProperty("name", coin[1]);
            info.addProperty("iconurl", "");
            info.addProperty("balance", wallet.balances.get(coin[0]).toPlainString());
            info.addProperty("limit", BigDecimal.ONE.movePointLeft(Integer.parseInt(coin[2])).toPlainString());
            info.addProperty("usdRate", coin[3]);
            coins.add(info);
        }
        reply.add("coinInfos", coins);
        reply.addProperty("signalLimit", SINGLE_LIMIT.toPlainString());
        reply.addProperty("groupLimit", PACKET_LIMIT.toPlainString());
        reply.addProperty("dayLimit", DAY_LIMIT.toPlainString());
        reply.addProperty("remain", DAY_LIMIT.subtract(sent).max(BigDecimal.ZERO).toPlainString());
        JsonArray types = new JsonArray();
        for (int type : new int[]{LUCKY, NORMAL, EXCLUSIVE}) {
            JsonObject kind = new JsonObject();
            kind.addProperty("type", type);
            kind.addProperty("name", type == LUCKY ? "Lucky" : type == NORMAL ? "Normal" : "Exclusive");
            types.add(kind);
        }
        reply.add("types", types);
        return reply.toString();
    }

    /** The packet as the message carries it: sender, wish, kind and theme. */
    private static TLRPC2.RedpacketMessage media(Packet packet) {
        JsonObject data = new JsonObject();
        data.addProperty("rpmId", packet.id);
        data.addProperty("status", 1);
        data.addProperty("rpmType", packet.type);
        data.addProperty("fromUserId", packet.sender);
        data.addProperty("receiverId", packet.receiver);
        data.addProperty("about", packet.message);
        data.addProperty("currency", packet.symbol);
        data.addProperty("animationKey", packet.theme);
        TLRPC2.RedpacketMessage media = new TLRPC2.RedpacketMessage();
        media.rpmData = new com.google.gson.Gson().fromJson(data, RedpacketInfo.class);
        return media;
    }

    /** Takes the user's share: status 2 once they hold one, 1 when all were taken, 3 when expired. */
    private synchronized String take(ServerState.Account user, String id) {
        Packet packet = packet(id);
        if (packet.chat != 0) {
            chats.memberChat(user, packet.chat);
        }
        JsonObject detail = detail(packet, user.id);
        if (packet.shareOf(user.id) == null) {
            if (packet.receiver != 0 && packet.receiver != user.id) {
                return WalletService.error(WalletService.FAILED, "This red packet is for someone else");
            }
            if (packet.expired()) {
                detail.addProperty("status", 3);
                return reply(detail);
            }
            if (packet.taken() == packet.shares.size()) {
                detail.addProperty("status", 1);
                return reply(detail);
            }
            for (RedPacketService.Share share : packet.shares) {
                if (share.taker == 0) {
                    share.taker = user.id;
                    share.takerName = (user.firstName + " " + user.lastName).trim();
                    share.date = ServerState.now();
                    WalletService.Wallet wallet = wallets.wallet(user.id);
                    wallet.balances.merge(packet.symbol, share.amount, BigDecimal::add);
                    wallets.record(wallet, "red packet", packet.symbol, share.amount, packet.id);
                    break;
                }
            }
            detail = detail(packet, user.id);
        }
        detail.addProperty("status", 2);
        return reply(detail);
    }

    /** The packet as the user sees it: their share, the shares taken, and whether they may open it. */
    private JsonObject detail(Packet packet, int viewer) {
        RedPacketService.Share own = packet.shareOf(viewer);
        boolean allTaken = packet.taken() == packet.shares.size();
        JsonObject detail = new JsonObject();
        detail.addProperty("rpmId", packet.id);
        detail.addProperty("status", own != null || allTaken ? 4 : packet.expired() ? 3
                : packet.receiver != 0 && packet.receiver != viewer ? 5 : 1);
        detail.addProperty("state", own != null ? 2 : 1);
        detail.addProperty("rpmType", packet.type);
        detail.addProperty("fromUserId", packet.sender);
        detail.addProperty("receiverId", packet.receiver);
        detail.addProperty("about", packet.message);
        detail.addProperty("currency", packet.symbol);
        detail.addProperty("value", own != null ? own.amount.toPlainString() : "");
        detail.addProperty("amountText", packet.total.toPlainString());
        detail.addProperty("totalCount", packet.shares.size());
        detail.addProperty("expired", packet.expired());
        detail.addProperty("received", own != null);
        detail.addProperty("refunded", false);
        detail.addProperty("animationKey", packet.theme);
        detail.addProperty("usdRate", coin(packet.symbol)[3]);
        JsonArray records = new JsonArray();
        for (RedPacketService.Share share : packet.shares) {
            if (share.taker != 0) {
                JsonObject record = new JsonObject();
                record.addProperty("userId", share.taker);
                record.addProperty("amount", share.amount.toPlainString());
                record.addProperty("time", String.valueOf(share.date));
                records.add(record);
            }
        }
        detail.add("records", records);
        detail.addProperty("bestLuckId", packet.type == LUCKY && allTaken ? bestTaker(packet) : 0);
        return detail;
    }

    /**
     * The year's packets the user received (type 0) or sent (1), newest first, from the offset: the
     * year's sums in USD and BTC, one line per coin, and a page of packets.
     */
    private synchronized String history(int user, JsonObject request) {
        if (WalletService.intOf(request, "version") == 2) {
            // The money (CNY) packets' history: no money packets are offered (config version 2).
            JsonObject empty = new JsonObject();
            JsonObject summary = new JsonObject();
            summary.addProperty("amount", "0");
            empty.add("summary", summary);
            empty.add("details", new JsonArray());
            empty.add("records", new JsonArray());
            return empty.toString();
        }
        boolean sent = WalletService.intOf(request, "type") == 1;
        int year = WalletService.intOf(request, "year");
        int offset = WalletService.intOf(request, "offset");
        int limit = WalletService.intOf(request, "limit");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        BigDecimal usd = BigDecimal.ZERO;
        int count = 0;
        int luckiest = 0;
        Map<String, BigDecimal[]> perCoin = new LinkedHashMap<>();
        JsonArray records = new JsonArray();
        for (int i = order.size() - 1; i >= 0; i--) {
            Packet packet = order.get(i);
            RedPacketService.Share own = packet.shareOf(user);
            if (sent ? packet.sender != user : own == null) {
                continue;
            }
            calendar.setTimeInMillis((sent ? packet.time : own.date) * 1000L);
            if (calendar.get(Calendar.YEAR) != year) {
                continue;
            }
            BigDecimal amount = sent ? packet.total : own.amount;
            BigDecimal worth = amount.multiply(new BigDecimal(coin(packet.symbol)[3]));
            boolean best = !sent && packet.type == LUCKY && packet.taken() == packet.shares.size() && user == bestTaker(packet);
            usd = usd.add(worth);
            count++;
            luckiest += best ? 1 : 0;
            BigDecimal[] sums = perCoin.computeIfAbsent(packet.symbol, k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
            sums[0] = sums[0].add(BigDecimal.ONE);
            sums[1] = sums[1].add(amount);
            sums[2] = sums[2].add(worth);
            if (count > offset && records.size() < (limit > 0 ? limit : 20)) {
                JsonObject record = new JsonObject();
                record.addProperty("rpmid", packet.id);
                record.addProperty("rpm_type", packet.type);
                record.addProperty("uid", packet.sender);
                record.addProperty("amount", amount.toPlainString());
                record.addProperty("coin_type", packet.symbol);
                record.addProperty("usd", worth.setScale(2, RoundingMode.HALF_UP).toPlainString());
                record.addProperty("time", own != null ? own.date : 0);
                record.addProperty("send_time", packet.time);
                record.addProperty("isbestluck", best ? 1 : 0);
                record.addProperty("opened", packet.taken());
                record.addProperty("count", packet.shares.size());
                record.addProperty("expired", packet.expired());
                records.add(record);
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("usd", usd.setScale(2, RoundingMode.HALF_UP).toPlainString());
        summary.addProperty("btc", usd.divide(new BigDecimal(coin("BTC")[3]), 8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        summary.addProperty("count", count);
        summary.addProperty("bestluck", luckiest);
        JsonArray details = new JsonArray();
        for (Map.Entry<String, BigDecimal[]> entry : perCoin.entrySet()) {
            JsonObject detail = new JsonObject();
            detail.addProperty("coin", entry.getKey());
            detail.addProperty("count", entry.getValue()[0].intValue());
            detail.addProperty("amount", entry.getValue()[1].toPlainString());
            detail.addProperty("usd", entry.getValue()[2].setScale(2, RoundingMode.HALF_UP).toPlainString());
            details.add(detail);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("e", 0);
        reply.addProperty("message", "");
        reply.add("summary", summary);
        reply.add("details", details);
        reply.add("records", records);
        return reply.toString();
    }

    private static int bestTaker(Packet packet) {
        RedPacketService.Share best = null;
        for (RedPacketService.Share share : packet.shares) {
            if (share.taker != 0 && (best == null || share.amount.compareTo(best.amount) > 0)) {
                best = share;
            }
        }
        return best == null ? 0 : best.taker;
    }

    private static String reply(JsonObject detail) {
        JsonObject reply = new JsonObject();
        reply.addProperty("e", 0);
        reply.addProperty("message", "");
        reply.add("detail", detail);
        return reply.toString();
    }
}
