package org.normebex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.normebex.messenger.wallet.WalletRequestManager;
import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wallet side of the messenger server stand-in. It keeps each user's coin balances, deposit
 * addresses, pay password and transactions in memory and answers the wallet's JSON requests from
 * them. The pay password never travels in clear: the app trades EC public keys (secp256k1) with
 * this service, then sends SHA-256(SHA-256(password) + "PCPAY") AES-CBC encrypted with the shared
 * secret (first 16 bytes IV, last 16 key), which is checked against the hash stored when the
 * password was set. {@link #credit} plays a deposit arriving on the chain.
 */
public class WalletService {

    /** Wrong pay password: the app offers "forgot password" or a retry. */
    static final int WRONG_PASSWORD = 100010;
    static final int FAILED = 100001;

    /** The coins the wallet knows: symbol, name, decimals, price in USD. */
    static final String[][] COINS = {
            {"USDT", "Tether", "2", "1"},
            {"BTC", "Bitcoin", "8", "60000"},
            {"ETH", "Ethereum", "6", "3000"},
    };

    /** The fiat currencies balances may be shown in: code, units per US dollar, sign. */
    static final String[][] CURRENCIES = {
            {"USD", "1", "$"},
            {"CNY", "7", "\u00a5"},
    };

    static class Wallet {
        final int userId;
        final Map<String, BigDecimal> balances = new LinkedHashMap<>();
        final Map<String, String> addresses = new HashMap<>();
        final ArrayList<String> focus = new ArrayList<>();
        final ArrayList<JsonObject> transactions = new ArrayList<>();
        /** The coins in the user's other account (the transfer screen's "to"), moved there from the assets by header 0x0A. */
        final Map<String, BigDecimal> account = new LinkedHashMap<>();
        /** SHA-256(SHA-256(password) + "PCPAY"), null while no pay password is set. */
        byte[] payPassword;
        String email = "";
        String currency = "USD";
        /** The user's latest key exchange, for requests that don't name theirs. */
        int lastKeyId;
        /** The token the last check of the pay password gave, for the change it opens; null when none is open. */
        String checkedToken;

        Wallet(int userId) {
            this.userId = userId;
            for (String[] coin : COINS) {
                balances.put(coin[0], BigDecimal.ZERO);
            }
        }
    }

    private final MessengerServer server;
    private final Map<Integer, Wallet> wallets = new HashMap<>();
    private final Map<String, Integer> addressOwners = new HashMap<>();
    /** The shared secret of each key exchange, by the id handed back to the app. */
    private final Map<Integer, byte[]> exchanges = new HashMap<>();
    /** The code last sent to each email address. */
    private final Map<String, String> emailCodes = new HashMap<>();
    private final BouncyCastleProvider provider = new BouncyCastleProvider();
    private final Gson gson = new Gson();
    private int nextKeyId = 1;
    private int nextOrderId = 1;

    WalletService(MessengerServer server) {
        this.server = server;
    }

    /** The wallet bot's user id; the app knows it by its username (AccountConfigController.WALLET_BOT_USERNAME). */
    public static final int WALLET_BOT_ID = 10470579;

    void register() {
        // The server's wallet bot: a bot user under that id and username, found by the app's search.
        ServerState.Account bot = new ServerState.Account();
        bot.id = WALLET_BOT_ID;
        bot.firstName = "Wallet";
        bot.username = org.normebex.messenger.AccountConfigController.WALLET_BOT_USERNAME;
        bot.bot = true;
        bot.lastSeen = ServerState.now();
        server.state.accounts.put(bot.id, bot);
        server.registerJsonService(6L, (user, data) -> reply(mainInfo(wallet(user.id))));
        server.registerJsonService(1L, (user, data) -> currency(wallet(user.id), parse(data)));
        server.registerJsonService(2L, (user, data) -> follow(wallet(user.id), parse(data)));
        server.registerJsonService(3L, (user, data) -> reply(assets(wallet(user.id), strings(data))));
        server.registerJsonService(4L, (user, data) -> depositAddresses(wallet(user.id), strings(data)));
        // The user's own address of one coin, the destination of a transfer between accounts.
        server.registerJsonService(18L, (user, data) -> depositAddresses(wallet(user.id), new ArrayList<>(java.util.Collections.singletonList(parse(data).get("coin_type").getAsString()))));
        server.registerJsonService(0x08L, (user, data) -> send(wallet(user.id), parse(data)));
        server.registerJsonService(0x0AL, (user, data) -> transfer(wallet(user.id), parse(data)));
        server.registerJsonService(WalletRequestManager.HEAD_EXCHANGE_KEY, (user, data) -> exchangeKey(wallet(user.id), parse(data)));
        new RedPacketService(server, this).register();
        new PremiumService(server, this).register();
        server.registerJsonService(WalletRequestManager.HEAD_COIN_INFO, (user, data) -> coinIcon(parse(data)));
        new CoinOrderService(server, this).register();
        fiat = new FiatWalletService(server, this);
        fiat.register();
        server.registerJsonService(WalletRequestManager.HEAD_SET_PASSWORD, (user, data) -> setPassword(wallet(user.id), parse(data)));
        server.registerJsonService(WalletRequestManager.HEAD_CHANGE_PASSWORD, (user, data) -> resetPassword(wallet(user.id), parse(data)));
        server.registerJsonService(WalletRequestManager.HEAD_EMAIL, (user, data) -> email(wallet(user.id), parse(data)));
        server.registerJsonService(WalletRequestManager.HEAD_CHECK_PASSWORD, (user, data) -> checkPayPassword(wallet(user.id), parse(data)));
        server.registerJsonService(WalletRequestManager.HEAD_BIND_EMAIL, (user, data) -> changePassword(wallet(user.id), parse(data)));
        server.registerJsonService(0x21L, (user, data) -> quotes(wallet(user.id)));
        server.registerJsonService(org.normebex.messenger.WalletControllerKt.QR_INFO_HEADER, (user, data) -> reply(collectCodeInfo(user)));
        paySettings = new PaySettingService(server, this);
        paySettings.register();
        trades = new TradeService(server, this);
        trades.register();
        orderPay = new OrderPayService(server, this);
        orderPay.register();
    }

    // ---- what tests and the start command may do ----

    /** A deposit of the coin arriving at the address, as the chain would bring it. */
    public synchronized void credit(String address, String coin, String amount) {
        Integer owner = addressOwners.get(address);
        if (owner == null) {
            throw new IllegalArgumentException("unknown address " + address);
        }
        Wallet wallet = wallet(owner);
        wallet.balances.merge(coin, new BigDecimal(amount), BigDecimal::add);
        record(wallet, "deposit", coin, new BigDecimal(amount), address);
    }

    /** The last code sent to the email for the wallet's pay email, or null. */
    public synchronized String sentEmailCode(String email) {
        return emailCodes.get(email);
    }

    /** The user's bound pay email, empty while none is. */
    public synchronized String payEmail(int userId) {
        return wallet(userId).email;
    }

    /** Whether the user has set a pay password. */
    public synchronized boolean hasPayPassword(int userId) {
        return wallet(userId).payPassword != null;
    }

    /** The user's balance of the coin. */
    public synchronized BigDecimal balance(int userId, String coin) {
        return wallet(userId).balances.getOrDefault(coin, BigDecimal.ZERO);
    }

    // ---- the requests ----

    synchronized Wallet wallet(int userId) {
        return wallets.computeIfAbsent(userId, Wallet::new);
    }

    private JsonObject mainInfo(Wallet wallet) {
        JsonObject info = new JsonObject();
        JsonArray coinConf = new JsonArray();
        JsonArray precision = new JsonArray();
        for (String[] coin : COINS) {
            JsonObject conf = new JsonObject();
            conf.addProperty("coinType", coin[0]);
            conf.addProperty("coin", coin[0]);
            conf.addProperty("symbol", coin[0]);
            conf.addProperty("name", coin[1]);
            conf.addProperty("precision", Integer.parseInt(coin[2]));
            for (String flag : new String[]{"showFlag", "depositFlag", "withdrawFlag", "transferFlag"}) {
                conf.addProperty(flag, 1);
            }
            conf.add("chains", chains(coin[0]));
            // one transfer between the user's accounts: from the coin's smallest unit up to its largest withdrawal
            JsonArray range = new JsonArray();
            range.add(BigDecimal.ONE.movePointLeft(Integer.parseInt(coin[2])).toPlainString());
            range.add(conf.getAsJsonArray("chains").get(0).getAsJsonObject().get("maxWithdraw").getAsString());
            conf.add("range", range);
            // deposits are open; the coin desk sells one coin; selling and swapping need an exchange this server doesn't run
            conf.addProperty("depositStatus", 1);
            CoinOrderService.addBuyConfig(conf, coin);
            coinConf.add(conf);
            JsonObject limit = new JsonObject();
            limit.addProperty("coin_type", coin[0]);
            limit.addProperty("limit", Integer.parseInt(coin[2]));
            precision.add(limit);
        }
        info.add("coin_conf", coinConf);
        info.addProperty("buycoins_support", 1);
        JsonObject buySupport = new JsonObject();
        JsonArray sold = new JsonArray();
        JsonObject symbol = new JsonObject();
        symbol.addProperty("symbol", CoinOrderService.COIN);
        symbol.addProperty("asserttips", "");
        symbol.addProperty("pic_url", "");
        sold.add(symbol);
        buySupport.add("supportsymbol", sold);
        info.add("buycoins_support_info", buySupport);
        info.add("precision", precision);
        JsonArray currencies = new JsonArray();
        for (String[] currency : CURRENCIES) {
            JsonObject conf = new JsonObject();
            conf.addProperty("currency", currency[0]);
            conf.addProperty("symbol", currency[2]);
            currencies.add(conf);
        }
        info.add("currency_conf", currencies);
        info.addProperty("cny_rate", BigDecimal.ONE.divide(rate("CNY"), 8, RoundingMode.HALF_UP).toPlainString());
        info.add("coin_detail", coinDetail(wallet));
        info.add("assets", assets(wallet, null));
        info.addProperty("password_state", wallet.payPassword == null ? 0 : 1);
        JsonArray payWays = new JsonArray();
        for (String way : new String[]{"pwdpay", "fingerpay", "nosecrectpay"}) {
            payWays.add(way);
        }
        info.add("support_payway", payWays);
        info.addProperty("email_state", wallet.email);
        info.addProperty("locked", 0);
        info.addProperty("unban_time", 0);
        return info;
    }

    /** Units of the currency per US dollar. */
    static BigDecimal rate(String currency) {
        for (String[] c : CURRENCIES) {
            if (c[0].equals(currency)) {
                return new BigDecimal(c[1]);
            }
        }
        return BigDecimal.ONE;
    }

    /** The coin's price in the wallet's currency. */
    static BigDecimal price(String[] coin, Wallet wallet) {
        return new BigDecimal(coin[3]).multiply(rate(wallet.currency));
    }

    /** The price rows of the coins the user follows, in the wallet's currency. */
    private JsonArray coinDetail(Wallet wallet) {
        JsonArray rows = new JsonArray();
        for (String[] coin : COINS) {
            if (!wallet.focus.contains(coin[0])) {
                continue;
            }
            String price = price(coin, wallet).toPlainString();
            JsonObject detail = new JsonObject();
            detail.addProperty("coin", coin[0]);
            detail.addProperty("price", price);
            detail.addProperty("usd_rate", coin[3]);
            detail.addProperty("open", price);
            detail.addProperty("lc", wallet.currency);
            detail.addProperty("balance", wallet.balances.get(coin[0]).toPlainString());
            detail.addProperty("trends", "0");
            detail.addProperty("trends_percent", "0");
            rows.add(detail);
        }
        return rows;
    }

    /**
     * Header 1: with a currency, shows the balances in it from now on and answers the followed
     * coins' prices in it; without one, lists the currencies with the chosen one marked (state 1).
     */
    private String currency(Wallet wallet, JsonObject request) {
        String currency = text(request, "currency");
        JsonObject reply = new JsonObject();
        if (currency.isEmpty()) {
            JsonArray list = new JsonArray();
            for (String[] c : CURRENCIES) {
                JsonObject item = new JsonObject();
                item.addProperty("currency", c[0]);
                item.addProperty("state", c[0].equals(wallet.currency) ? 1 : 0);
                list.add(item);
            }
            reply.add("currency_list", list);
            return reply(reply);
        }
        for (String[] c : CURRENCIES) {
            if (c[0].equals(currency)) {
                wallet.currency = currency;
                reply.addProperty("result", true);
                reply.add("coin_detail", coinDetail(wallet));
                return reply(reply);
            }
        }
        return error(FAILED, "unknown currency " + currency);
    }

    /**
     * Header 2: "get" lists the coins with whether the user follows each, "add" and "delete"
     * follow and unfollow one; every answer carries the list and the followed coins' prices.
     */
    private String follow(Wallet wallet, JsonObject request) {
        String action = text(request, "action");
        String coinType = text(request, "coin_type");
        boolean known = false;
        for (String[] coin : COINS) {
            known |= coin[0].equals(coinType);
        }
        if ("add".equals(action) || "delete".equals(action)) {
            if (!known) {
                return error(FAILED, "unknown coin " + coinType);
            }
            wallet.focus.remove(coinType);
            if ("add".equals(action)) {
                wallet.focus.add(coinType);
            }
        } else if (!"get".equals(action)) {
            return error(FAILED, "unknown action " + action);
        }
        JsonArray list = new JsonArray();
        for (String[] coin : COINS) {
            JsonObject item = new JsonObject();
            item.addProperty("coin_type", coin[0]);
            item.addProperty("pic_url", "");
            item.addProperty("focus_status", wallet.focus.contains(coin[0]) ? 1 : 0);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("focus_list", list);
        reply.add("coin_detail", coinDetail(wallet));
        return reply(reply);
    }

    /** The balances of the coins asked for (all when none are named), each with its value. */
    private JsonObject assets(Wallet wallet, ArrayList<String> coins) {
        JsonObject assets = new JsonObject();
        JsonArray balance = new JsonArray();
        BigDecimal sum = BigDecimal.ZERO;
        for (String[] coin : COINS) {
            if (coins != null && !coins.isEmpty() && !coins.contains(coin[0])) {
                continue;
            }
            BigDecimal amount = wallet.balances.get(coin[0]);
            BigDecimal price = price(coin, wallet);
            BigDecimal value = amount.multiply(price).setScale(2, RoundingMode.HALF_UP);
            sum = sum.add(value);
            JsonObject item = new JsonObject();
            item.addProperty("coinType", coin[0]);
            item.addProperty("coin_type", coin[0]);
            item.addProperty("coin", coin[0]);
            item.addProperty("symbol", coin[0]);
            item.addProperty("name", coin[1]);
            item.addProperty("balance", amount.toPlainString());
            item.addProperty("coin_sum", value.toPlainString());
            item.addProperty("price", price.toPlainString());
            item.addProperty("value", value.toPlainString());
            item.addProperty("amount", amount.toPlainString());
            item.addProperty("fiat", value.toPlainString());
            item.addProperty("lc", wallet.currency);
            item.addProperty("currency", wallet.currency);
            item.addProperty("amount", amount.toPlainString());
            item.addProperty("fiat", value.toPlainString());
            // prices here don't move, so the change since the opening price is nil
            item.addProperty("changePercent", "0.00");
            balance.add(item);
        }
        JsonObject total = new JsonObject();
        total.addProperty("balance_sum", sum.toPlainString());
        total.addProperty("currency", wallet.currency);
        assets.add("sum", total);
        assets.add("balance", balance);
        return assets;
    }

    /** The user's deposit address of each coin named, made the first time it is asked for. */
    private synchronized String depositAddresses(Wallet wallet, ArrayList<String> coins) {
        JsonArray list = new JsonArray();
        for (String coin : coins) {
            if (!wallet.balances.containsKey(coin)) {
                return error(FAILED, "Unknown coin " + coin);
            }
            String address = wallet.addresses.get(coin);
            if (address == null) {
                address = coin.toLowerCase() + "1" + Long.toHexString(server.state.random.nextLong() & Long.MAX_VALUE);
                wallet.addresses.put(coin, address);
                addressOwners.put(address, wallet.userId);
            }
            JsonObject item = new JsonObject();
            item.addProperty("coin", coin);
            item.addProperty("coin_type", coin);
            item.addProperty("address", address);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("address", list);
        return reply(reply);
    }

    /** The error a debit of the request's amount of its coin meets (amount, pay password, balance), or null. */
    private String checkDebit(Wallet wallet, JsonObject request) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(text(request, "number"));
        } catch (RuntimeException e) {
            return error(FAILED, "Invalid amount");
        }
        String check = checkPassword(wallet, request);
        if (check != null) {
            return check;
        }
        BigDecimal balance = wallet.balances.get(text(request, "symbol"));
        if (balance == null || amount.signum() <= 0) {
            return error(FAILED, "Invalid amount");
        }
        return balance.compareTo(amount) < 0 ? error(FAILED, "Insufficient balance") : null;
    }

    /**
     * Sends coins to an address with the pay password. An address of another user of this server
     * is credited at once with the amount less the coin's chain fee; any other address is a
     * withdrawal off the chain.
     */
    private synchronized String send(Wallet wallet, JsonObject request) {
        String check = checkDebit(wallet, request);
        if (check != null) {
            return check;
        }
        String coin = text(request, "symbol");
        BigDecimal amount = new BigDecimal(text(request, "number"));
        BigDecimal balance = wallet.balances.get(coin);
        String address = text(request, "address");
        Integer receiver = addressOwners.get(address);
        wallet.balances.put(coin, balance.subtract(amount));
        record(wallet, "send", coin, amount.negate(), address);
        if (receiver != null) {
            Wallet other = wallet(receiver);
            JsonArray chain = chains(coin);
            BigDecimal received = chain.size() == 0 ? amount : amount.subtract(new BigDecimal(chain.get(0).getAsJsonObject().get("minFee").getAsString()));
            other.balances.merge(coin, received, BigDecimal::add);
            record(other, "receive", coin, received, address);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "ok");
        reply.add("coin_detail", mainInfo(wallet));
        reply.addProperty("orderdetail_url", "");
        return reply(reply);
    }

    /**
     * Header 0x0A: moves the amount of the coin from the user's assets to their other account, with
     * the pay password.
     */
    private synchronized String transfer(Wallet wallet, JsonObject request) {
        String check = checkDebit(wallet, request);
        if (check != null) {
            return check;
        }
        String coin = text(request, "symbol");
        BigDecimal amount = new BigDecimal(text(request, "number"));
        BigDecimal balance = wallet.balances.get(coin);
        wallet.balances.put(coin, balance.subtract(amount));
        wallet.account.merge(coin, amount, BigDecimal::add);
        record(wallet, "transfer", coin, amount.negate(), "account");
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "ok");
        reply.add("coin_detail", mainInfo(wallet));
        reply.addProperty("orderdetail_url", "");
        return reply(reply);
    }

    /** The user's coins moved to their other account by the asset transfer. */
    public synchronized BigDecimal accountBalance(int userId, String coin) {
        return wallet(userId).account.getOrDefault(coin, BigDecimal.ZERO);
    }

    /**
     * The pay password checked before a change of it or of the pay email: its answer carries a
     * token for the next step.
     */
    private synchronized String checkPayPassword(Wallet wallet, JsonObject request) {
        JsonObject reply = new JsonObject();
        byte[] hash = decryptPassword(text(request, "password"), intOf(request, "pubkeyid"));
        if (wallet.payPassword == null || hash == null || !MessageDigest.isEqual(hash, wallet.payPassword)) {
            reply.addProperty("errno", "ERR_WRONG_PASSWORD");
        } else {
            reply.addProperty("errno", "ERR_OK");
            wallet.checkedToken = java.util.UUID.randomUUID().toString();
            reply.addProperty("token", wallet.checkedToken);
        }
        return reply.toString();
    }

    /** A new pay password after the current one was checked: the token that check gave, then the new password. */
    private synchronized String changePassword(Wallet wallet, JsonObject request) {
        JsonObject reply = new JsonObject();
        byte[] hash = decryptPassword(text(request, "password"), intOf(request, "pubkeyid"));
        if (wallet.checkedToken == null || !wallet.checkedToken.equals(text(request, "token"))) {
            reply.addProperty("errno", "ERR_TOKEN");
        } else if (hash == null) {
            reply.addProperty("errno", "ERR_PASSWORD_FORMAT");
        } else {
            wallet.payPassword = hash;
            wallet.checkedToken = null;
            reply.addProperty("errno", "ERR_OK");
        }
        return reply.toString();
    }

    /** Null when the request carries the user's pay password, else the refusal. */
    String checkPassword(Wallet wallet, JsonObject request) {
        if (wallet.payPassword == null) {
            return error(FAILED, "No pay password set");
        }
        int keyId = intOf(request, "salt");
        byte[] hash = decryptPassword(text(request, "password"), keyId != 0 ? keyId : wallet.lastKeyId);
        if (hash == null || !MessageDigest.isEqual(hash, wallet.payPassword)) {
            return error(WRONG_PASSWORD, "Wrong pay password");
        }
        return null;
    }

    private String exchangeKey(Wallet wallet, JsonObject request) {
        JsonObject reply = new JsonObject();
        try {
            ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec("secp256k1");
            byte[] encoded = decode(text(request, "publickey"));
            PublicKey client = KeyFactory.getInstance("EC", provider)
                    .generatePublic(new ECPublicKeySpec(spec.getCurve().decodePoint(encoded), spec));
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
            generator.initialize(spec);
            KeyPair own = generator.generateKeyPair();
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH", provider);
            agreement.init(own.getPrivate());
            agreement.doPhase(client, true);
            int id;
            synchronized (this) {
                id = nextKeyId++;
                exchanges.put(id, agreement.generateSecret());
                wallet.lastKeyId = id;
            }
            JsonObject data = new JsonObject();
            data.addProperty("pubkeyid", id);
            data.addProperty("publickey", hex(((BCECPublicKey) own.getPublic()).getQ().getEncoded(true)));
            reply.addProperty("errno", "ERR_OK");
            reply.add("data", data);
        } catch (Exception e) {
            reply.addProperty("errno", "ERR_PUBKEY");
            reply.addProperty("des", String.valueOf(e.getMessage()));
        }
        return reply.toString();
    }

    /** Sets the first pay password; a set password is changed through the email code or after a check of it. */
    private synchronized String setPassword(Wallet wallet, JsonObject request) {
        JsonObject reply = new JsonObject();
        byte[] hash = decryptPassword(text(request, "password"), intOf(request, "pubkeyid"));
        if (hash == null) {
            reply.addProperty("errno", "ERR_PASSWORD_FORMAT");
        } else if (wallet.payPassword != null) {
            reply.addProperty("errno", "ERR_PASSWORD_EXIST");
        } else {
            wallet.payPassword = hash;
            reply.addProperty("errno", "ERR_OK");
        }
        return reply.toString();
    }

    /** A new pay password after the code sent to the account's pay email. */
    private synchronized String resetPassword(Wallet wallet, JsonObject request) {
        JsonObject reply = new JsonObject();
        byte[] hash = decryptPassword(text(request, "password"), intOf(request, "pubkeyid"));
        if (wallet.email.isEmpty() || !wallet.email.equalsIgnoreCase(text(request, "email"))
                || !text(request, "code").equals(emailCodes.get(wallet.email))) {
            reply.addProperty("errno", "ERR_VERIFY_CODE_WRONG");
        } else if (hash == null) {
            reply.addProperty("errno", "ERR_PASSWORD_FORMAT");
        } else {
            wallet.payPassword = hash;
            emailCodes.remove(wallet.email);
            reply.addProperty("errno", "ERR_OK");
        }
        return reply.toString();
    }

    /**
     * The pay email: "getcode" sends a code to an address, "setemail" binds the address with its
     * code (after a pay password is set), "check" names the bound address and "verify" checks a
     * code sent to it; a change checks the bound address's code ("checkemail"), then binds the new
     * address with its own code ("modifyemail").
     */
    private synchronized String email(Wallet wallet, JsonObject request) {
        JsonObject reply = new JsonObject();
        String action = text(request, "action");
        String email = text(request, "email");
        String errno = "ERR_OK";
        if (action.equals("getcode")) {
            if (!email.contains("@")) {
                errno = "ERR_EMAIL_FORMAT";
            } else {
                emailCodes.put(email, String.format("%06d", server.state.random.nextInt(1000000)));
            }
        } else if (action.equals("setemail")) {
            if (wallet.payPassword == null) {
                errno = "ERR_NO_PASSWORD";
            } else if (!text(request, "code").equals(emailCodes.get(email))) {
                errno = "ERR_VERIFY_CODE_WRONG";
            } else {
                wallet.email = email;
                emailCodes.remove(email);
            }
        } else if (action.equals("check")) {
            errno = wallet.email.isEmpty() ? "ERR_NO_EMAIL" : "ERR_OK";
        } else if (action.equals("verify")) {
            if (wallet.email.isEmpty() || !text(request, "code").equals(emailCodes.get(wallet.email))) {
                errno = "ERR_VERIFY_CODE_WRONG";
            }
        } else if (action.equals("checkemail")) {
            // the first step of a change: the code sent to the bound address
            if (wallet.email.isEmpty() || !wallet.email.equalsIgnoreCase(email)
                    || !text(request, "code").equals(emailCodes.get(wallet.email))) {
                errno = "ERR_VERIFY_CODE_WRONG";
            } else {
                emailCodes.remove(wallet.email);
                emailChangeChecked.add(wallet.userId);
            }
        } else if (action.equals("modifyemail")) {
            // the second step: the new address with the code sent to it, after the bound one was checked
            if (!emailChangeChecked.contains(wallet.userId) || !wallet.email.equalsIgnoreCase(text(request, "oldemail"))
                    || !text(request, "code").equals(emailCodes.get(email))) {
                errno = "ERR_VERIFY_CODE_WRONG";
            } else {
                wallet.email = email;
                emailCodes.remove(email);
                emailChangeChecked.remove(wallet.userId);
            }
        } else {
            errno = "ERR_ACTION";
        }
        reply.addProperty("errno", errno);
        reply.addProperty("email", wallet.email);
        return reply.toString();
    }

    /** The password hash the app encrypted with the exchange's secret (hex or Base64), or null. */
    synchronized byte[] decryptPassword(String encrypted, int keyId) {
        byte[] secret = exchanges.get(keyId);
        if (secret == null || secret.length < 16 || encrypted == null || encrypted.isEmpty()) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            byte[] key = new byte[16];
            System.arraycopy(secret, 0, iv, 0, 16);
            System.arraycopy(secret, secret.length - 16, key, 0, 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(decode(encrypted));
        } catch (Exception e) {
            return null;
        }
    }

    void record(Wallet wallet, String kind, String coin, BigDecimal amount, String peer) {
        JsonObject tx = new JsonObject();
        tx.addProperty("id", nextOrderId++);
        tx.addProperty("type", kind);
        tx.addProperty("coin", coin);
        tx.addProperty("amount", amount.toPlainString());
        tx.addProperty("peer", peer);
        tx.addProperty("date", ServerState.now());
        wallet.transactions.add(0, tx);
    }

    // ---- JSON ----

    static String reply(JsonObject reply) {
        reply.addProperty("e", 0);
        reply.addProperty("message", "");
        return reply.toString();
    }

    static String error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("e", code);
        reply.addProperty("message", message);
        return reply.toString();
    }

    static JsonObject parse(String data) {
        JsonElement element = data == null || data.isEmpty() ? null : JsonParser.parseString(data);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /** The strings of the first list in the request: the coins a request names. */
    static ArrayList<String> strings(String data) {
        ArrayList<String> result = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : parse(data).entrySet()) {
            if (entry.getValue().isJsonArray()) {
                for (JsonElement item : entry.getValue().getAsJsonArray()) {
                    result.add(item.getAsString());
                }
                break;
            }
        }
        return result;
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static int intOf(JsonObject object, String name) {
        try {
            return Integer.parseInt(text(object, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] decode(String text) {
        if (text.matches("([0-9a-fA-F]{2})+")) {
            byte[] bytes = new byte[text.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
            }
            return bytes;
        }
        return Base64.getDecoder().decode(text);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Header 0x21: the market quote of each coin in the user's currency: its price, its change
     * (prices here don't move, so 0), the volume sent in it on this server and that volume's worth,
     * and whether the user follows it.
     */
    private synchronized String quotes(Wallet wallet) {
        JsonArray quotes = new JsonArray();
        for (String[] coin : COINS) {
            BigDecimal volume = BigDecimal.ZERO;
            for (Wallet each : wallets.values()) {
                for (JsonObject tx : each.transactions) {
                    if (coin[0].equals(text(tx, "coin")) && "send".equals(text(tx, "type"))) {
                        volume = volume.add(new BigDecimal(text(tx, "amount")).abs());
                    }
                }
            }
            BigDecimal price = price(coin, wallet);
            JsonObject quote = new JsonObject();
            quote.addProperty("symbol", coin[0]);
            quote.addProperty("curprice", price.toPlainString());
            quote.addProperty("gain", 0);
            quote.addProperty("vol", volume.toPlainString());
            quote.addProperty("amount", volume.multiply(price).setScale(2, RoundingMode.HALF_UP).toPlainString());
            quote.addProperty("focus", wallet.focus.contains(coin[0]) ? 1 : 0);
            quotes.add(quote);
        }
        JsonObject reply = new JsonObject();
        reply.add("quotes", quotes);
        return reply(reply);
    }

    /**
     * The collect code's data: the user's wallet id and name, and each coin the code may ask for
     * with the user's balance of it.
     */
    private synchronized JsonObject collectCodeInfo(ServerState.Account user) {
        Wallet wallet = wallet(user.id);
        JsonObject info = new JsonObject();
        info.addProperty("guid", java.util.UUID.nameUUIDFromBytes(("wallet:" + user.id).getBytes()).toString());
        String name = (user.firstName + " " + user.lastName).trim();
        info.addProperty("username", user.username != null && !user.username.isEmpty() ? user.username : name);
        JsonArray symbols = new JsonArray();
        for (Map.Entry<String, BigDecimal> balance : wallet.balances.entrySet()) {
            JsonObject coin = new JsonObject();
            coin.addProperty("coin_type", balance.getKey());
            coin.addProperty("pic_url", "");
            coin.addProperty("balance", balance.getValue().toPlainString());
            symbols.add(coin);
        }
        info.add("symbols", symbols);
        info.addProperty("qr_record_url", org.normebex.messenger.ApplicationLoader.applicationContext.getString(x260ky.m720gs.a2m0t.wz00h.R.string.web_base_url)
                + "/wallet/qr_record?guid=" + info.get("guid").getAsString());
        return info;
    }

    private FiatWalletService fiat;

    /** Money in cents reaching the user's fiat wallet from a top-up channel. */
    public void topUpFiat(int userId, long cents) {
        fiat.topUp(userId, cents);
    }

    /** A coin's withdrawal chain: its fixed fee (taken from the amount) and the smallest and largest withdrawal. */
    static JsonArray chains(String symbol) {
        String[][] limits = {{"USDT", "1", "10", "100000"}, {"BTC", "0.0005", "0.001", "10"}, {"ETH", "0.005", "0.01", "100"}};
        JsonArray chains = new JsonArray();
        for (String[] limit : limits) {
            if (limit[0].equals(symbol)) {
                JsonObject chain = new JsonObject();
                chain.addProperty("name", symbol);
                chain.addProperty("minFee", limit[1]);
                chain.addProperty("percentMinFee", limit[1]);
                chain.addProperty("minWithdraw", limit[2]);
                chain.addProperty("maxWithdraw", limit[3]);
                chains.add(chain);
            }
        }
        return chains;
    }

    /** A coin's icon and whether it can be bought with money (only the coin the order service sells). */
    private static String coinIcon(JsonObject request) {
        String coin = text(request, "coin_type");
        JsonObject icon = new JsonObject();
        icon.addProperty("coin_type", coin);
        icon.addProperty("pic_url", "");
        icon.addProperty("buy_coins_support", CoinOrderService.COIN.equals(coin) ? 1 : 0);
        JsonArray icons = new JsonArray();
        icons.add(icon);
        JsonObject reply = new JsonObject();
        reply.add("icon_info", icons);
        return reply(reply);
    }

    /** The fiat wallet's balance in cents. */
    public long fiatMoney(int userId) {
        synchronized (fiat) {
            return fiat.account(userId).money;
        }
    }

    /** The number of the account of the kind (1 Alipay, 2 bank card) bound for withdrawals, null when none is. */
    public String boundAccount(int userId, int bindType) {
        synchronized (fiat) {
            for (JsonObject bind : fiat.account(userId).binds) {
                if (bind.get("bindType").getAsInt() == bindType) {
                    return bind.get("accountNumber").getAsString();
                }
            }
            return null;
        }
    }

    private PaySettingService paySettings;
    /** The users whose bound pay email passed its code for a change ("checkemail"). */
    private final java.util.Set<Integer> emailChangeChecked = new java.util.HashSet<>();

    /** Whether the user has pay without password (nosecrectpay) or fingerprint pay (fingerpay) on. */
    public boolean payWayOn(int userId, String payWay) {
        PaySettingService.Settings own = paySettings.settings(userId);
        return payWay.equals("fingerpay") ? own.fingerprint : own.noPassword;
    }

    private TradeService trades;

    private OrderPayService orderPay;

    /** An order a mini program has the user pay from the wallet (as its backend would place it); its id. */
    public String createOrder(String appName, String title, String coin, String amount) {
        return orderPay.create(appName, title, coin, amount);
    }

    /** The order's state: 0 waiting, 1 paid, 3 called off, -1 no such order. */
    public int orderStatus(String orderId) {
        return orderPay.status(orderId);
    }

    /** A guaranteed trade the starter offers the receiver (the starter's coins are held); its id. */
    public String startTrade(int starter, int receiver, String fromSymbol, String fromAmount, String toSymbol, String toAmount) {
        return trades.startTrade(starter, receiver, fromSymbol, fromAmount, toSymbol, toAmount);
    }

    /** The user's deposit address of the coin, made as the deposit page asks for it. */
    public synchronized String depositAddress(int userId, String coin) {
        depositAddresses(wallet(userId), new ArrayList<>(java.util.Collections.singletonList(coin)));
        return wallet(userId).addresses.get(coin);
    }
}
