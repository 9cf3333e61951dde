// Stand-in for the web servers the app talks to over HTTP (not available here): the mini-program
// backend (catalogue, recent use, recommendations, search, share info), the mini programs' pages and
// the OAuth server, and the statistics server (the lines the app uploads) and the log server (the log files), the web wallet's pages (a scanned pay code's, a collect code's ledger),
// the files the messenger stand-in publishes here (its captchas' pictures and pages) and the customer service page (/service: the topics it keeps). One small server on 127.0.0.1 at the port of the app's web_base_url setting;
// every answer is computed from the state kept here.
package org.normebex.stubs.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs one local HTTP server whose handler answers every request from static state held in this
 * class, dispatching under the class lock by path to HTML pages, published bytes, OAuth replies,
 * an AES-CBC encrypted update check, upload collectors and JSON catalogue routes, with 404 when
 * nothing matches. Request bodies are read as JSON when they start with a brace, otherwise as form
 * fields. Callers fill the state through addApp, addClient, publish, addServiceTopic and
 * publishVersion, and read back what the app sent through logs, statistics, tokensOf and recentOf.
 * Call start before addApp and addClient, because both build icon addresses from the base URL that
 * start records. In OAuth, an authorize call creates a session, and a token call uses that session
 * up, so each session yields one token. stop shuts the server down and clears all the state.
 */
public final class WebStandIn {

    /** A mini program of the catalogue. */
    public static final class App {
        public final String appId;
        public final String name;
        public final String logo;
        public final String desc;

        App(String appId, String name, String logo, String desc) {
            this.appId = appId;
            this.name = name;
            this.logo = logo;
            this.desc = desc;
        }

        String link() {
            return "webapp://game?appid=" + appId + "&appName=" + name + "&appIconUrl=" + logo;
        }
    }

    private static HttpServer server;
    private static String base;
    private static final Gson gson = new Gson();
    private static final Map<String, App> apps = new LinkedHashMap<>();
    private static final Map<String, LinkedList<String>> recent = new HashMap<>();
    private static final Map<String, String> shareInfo = new HashMap<>();
    private static final Map<String, String[]> clients = new LinkedHashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, List<String>> tokens = new HashMap<>();
    private static final List<String> statistics = new ArrayList<>();
    private static final List<String> logs = new ArrayList<>();
    private static final Map<String, byte[]> published = new HashMap<>();
    private static final Map<String, String> serviceTopics = new LinkedHashMap<>();
    private static int nextId = 1;

    private WebStandIn() {
    }

    /** Starts the server at the address the app's setting names, e.g. http://127.0.0.1:18080. */
    public static synchronized void start(String baseUrl) throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", WebStandIn::handle);
        server.start();
        base = baseUrl;
    }

    public static void stop() {
        HttpServer running;
        synchronized (WebStandIn.class) {
            running = server;
            server = null;
        }
        // Stopped outside the lock: it waits for a request in hand, whose handler takes the lock.
        if (running != null) {
            running.stop(0);
        }
        synchronized (WebStandIn.class) {
            clear();
        }
    }

    private static void clear() {
        apps.clear();
        recent.clear();
        shareInfo.clear();
        clients.clear();
        sessions.clear();
        tokens.clear();
        statistics.clear();
        logs.clear();
        published.clear();
        serviceTopics.clear();
        latest = null;
    }

    /** Puts a mini program into the catalogue; its page is served under /webapp/{appId}/. */
    public static synchronized App addApp(String appId, String name, String desc) {
        App app = new App(appId, name, base + "/webapp/" + appId + "/logo.png", desc);
        apps.put(appId, app);
        return app;
    }

    /** Serves the bytes at the path (a page if it ends in .html, else a PNG): what another stand-in publishes here. */
    public static synchronized void publish(String path, byte[] content) {
        published.put(path, content);
    }

    /** Registers an OAuth client (a web app that may ask users to sign in with their account). */
    public static synchronized void addClient(String clientId, String name, String redirectUri) {
        clients.put(clientId, new String[]{name, base + "/oauth/icon/" + clientId + ".png", redirectUri});
    }

    /** The access tokens handed out for a client, in order. */
    public static synchronized List<String> tokensOf(String clientId) {
        return new ArrayList<>(tokens.getOrDefault(clientId, new ArrayList<>()));
    }

    /** Puts a topic, a question and its answer, on the customer service page. */
    public static synchronized void addServiceTopic(String question, String answer) {
        serviceTopics.put(question, answer);
    }

    /** The log files the app uploaded, in order: "type uid name content". */
    public static synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    /** The statistics lines the app uploaded, in order. */
    public static synchronized List<String> statistics() {
        return new ArrayList<>(statistics);
    }

    /** The ids of the mini programs the user opened, the latest first. */
    public static synchronized List<String> recentOf(int uid) {
        return new ArrayList<>(recentList(String.valueOf(uid)));
    }

    private static LinkedList<String> recentList(String uid) {
        return recent.computeIfAbsent(uid, k -> new LinkedList<>());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String body = new String(bytes, StandardCharsets.UTF_8);
        JsonObject req = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : form(body);
        Object answer;
        String type = "application/json";
        synchronized (WebStandIn.class) {
            if (path.startsWith("/webapp/")) {
                String appId = path.split("/")[2];
                App app = apps.get(appId);
                if (app == null) {
                    send(exchange, 404, "text/plain", "no such app");
                    return;
                }
                answer = page(app);
                type = "text/html";
            } else if (published.containsKey(path)) {
                byte[] out = published.get(path);
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "image/png");
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
                return;
            } else if (path.startsWith("/oauth/")) {
                answer = oauth(path, req);
            } else if (latest != null && path.equals(URI.create((String) latest[1]).getPath())) {
                // The published build's file, at its download address.
                sendBytes(exchange, ("build " + latest[0]).getBytes(StandardCharsets.UTF_8));
                return;
            } else if (path.equals("/app/checkUpdate")) {
                sendBytes(exchange, checkUpdate(req));
                return;
            } else if (path.equals("/statistics")) {
                req.getAsJsonArray("lines").forEach(line -> statistics.add(line.getAsString()));
                answer = result(true, "", null);
            } else if (path.equals("/log/upload")) {
                logs.add(req.get("type").getAsInt() + " " + req.get("uid").getAsInt() + " " + req.get("name").getAsString() + " "
                        + new String(java.util.Base64.getDecoder().decode(req.get("data").getAsString()), StandardCharsets.UTF_8));
                answer = result(true, "", null);
            } else if (path.equals("/render") || path.equals("/wallet/qr_record")) {
                answer = walletPage(path, exchange.getRequestURI().getQuery());
                type = "text/html";
            } else if (path.equals("/service")) {
                answer = servicePage();
                type = "text/html";
            } else if (path.equals("/sdk/get_login_info")) {
                answer = sdkLoginInfo(exchange.getRequestURI().getQuery());
            } else {
                answer = backend(path, req);
                if (answer == null) {
                    send(exchange, 404, "text/plain", "not found");
                    return;
                }
            }
        }
        send(exchange, 200, type, answer instanceof String ? (String) answer : gson.toJson(answer));
    }

    private static String page(App app) {
        return "<!DOCTYPE html><html><head><title>" + app.name + "</title></head><body><h1>" + app.name + "</h1>"
                + "<pre id=\"out\"></pre><script>"
                + "function onNativeResponse(name, result) {"
                + " document.getElementById('out').textContent += name + ': ' + JSON.stringify(result) + '\\n'; }"
                + "messageHandlers.jsCall('getAppVersion', '{}');"
                + "</script></body></html>";
    }

    /** The web wallet's pages: a scanned pay code's page (/render, its content) and a collect code's ledger (its wallet id). */
    private static String walletPage(String path, String query) {
        JsonObject params = form(query == null ? "" : query);
        String title = path.equals("/render") ? "Pay" : "Ledger";
        String subject = path.equals("/render") ? (params.has("content") ? params.get("content").getAsString() : "")
                : (params.has("guid") ? params.get("guid").getAsString() : "");
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p id=\"subject\">"
                + subject.replace("<", "&lt;") + "</p></body></html>";
    }

    /** The customer service page: its topics in the order they were put, or a line saying there are none yet. */
    private static String servicePage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Customer service</title></head><body><h1>Customer service</h1>");
        for (Map.Entry<String, String> topic : serviceTopics.entrySet()) {
            html.append("<h2>").append(escape(topic.getKey())).append("</h2><p>").append(escape(topic.getValue())).append("</p>");
        }
        if (serviceTopics.isEmpty()) {
            html.append("<p>No topics yet</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonObject form(String body) {
        JsonObject req = new JsonObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                req.addProperty(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return req;
    }

    private static Map<String, Object> result(boolean success, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("code", success ? 0 : 1);
        m.put("message", message);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    /** The OAuth server: client info, a session for an authorized client, a token for the session. */
    private static Object oauth(String path, JsonObject req) {
        if (path.startsWith("/oauth/client/")) {
            String clientId = path.substring("/oauth/client/".length());
            String[] client = clients.get(clientId);
            if (client == null) {
                return result(false, "no such client", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("client_id", clientId);
            data.put("client_name", client[0]);
            data.put("client_type", "web");
            data.put("client_icon", client[1]);
            data.put("redirect_uri", client[2]);
            data.put("description", client[0]);
            return result(true, "", data);
        }
        if (path.equals("/oauth/authorize")) {
            String clientId = str(req, "client_id");
            String[] client = clients.get(clientId);
            if (client == null || !client[2].equals(str(req, "redirect_uri"))) {
                return result(false, "unknown client or redirect", null);
            }
            String session = "s" + (nextId++);
            sessions.put(session, clientId);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("session_id", session);
            data.put("client_id", clientId);
            data.put("expire", 600);
            return result(true, "", data);
        }
        if (path.equals("/oauth/token")) {
            String clientId = sessions.remove(str(req, "session_id"));
            if (clientId == null) {
                return result(false, "no such session", null);
            }
            String token = "t" + (nextId++) + "-" + str(req, "open_id");
            tokens.computeIfAbsent(clientId, k -> new ArrayList<>()).add(token);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("access_token", token);
            data.put("expires_in", "3600");
            data.put("token_type", "bearer");
            data.put("scope", "profile");
            return result(true, "", data);
        }
        return null;
    }

    private static String str(JsonObject req, String key) {
        return req.has(key) && !req.get(key).isJsonNull() ? req.get(key).getAsString() : "";
    }

    private static int num(JsonObject req, String key, int def) {
        return req.has(key) ? req.get(key).getAsInt() : def;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", "ok");
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    private static Map<String, Object> program(App app) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("appId", app.appId);
        m.put("name", app.name);
        m.put("iconUrl", app.logo);
        m.put("icon", "");
        m.put("chatId", "");
        m.put("betaType", "");
        m.put("needRelaunch", false);
        return m;
    }

    private static Map<String, Object> appletInfo(App app) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("appId", app.appId);
        m.put("name", app.name);
        m.put("logo", app.logo);
        m.put("url", app.link());
        m.put("desc", app.desc);
        return m;
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, int current, int size) {
        int from = Math.max(0, (current - 1) * size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", all.size());
        m.put("total_page", (all.size() + size - 1) / size);
        m.put("current_page", current);
        m.put("page_size", size);
        m.put("apps", from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size)));
        return m;
    }

    private static void markUsed(String uid, String appId) {
        if (!apps.containsKey(appId)) {
            return;
        }
        LinkedList<String> list = recentList(uid);
        list.remove(appId);
        list.addFirst(appId);
    }

    private static Object backend(String path, JsonObject req) {
        String uid = str(req, "uid");
        switch (path) {
            case "/console/program/saveProgramUserStatisticApp":
            case "/console/applet/used":
                markUsed(uid, str(req, "app_id"));
                return ok(null);
            case "/console/applet/fineUsedList": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String id : recentList(uid)) {
                    list.add(program(apps.get(id)));
                }
                return ok(list);
            }
            case "/console/applet/delmru":
                recentList(uid).remove(str(req, "app_id"));
                return ok(null);
            case "/console/applet/getByName": {
                App app = apps.get(str(req, "app_id"));
                return ok(app == null ? null : appletInfo(app));
            }
            case "/console/applet/findAppletRecommendList": {
                List<Map<String, Object>> all = new ArrayList<>();
                for (App app : apps.values()) {
                    all.add(appletInfo(app));
                }
                return ok(page(all, num(req, "current_page", 1), num(req, "page_size", 10)));
            }
            case "/console/applet/search": {
                String title = str(req, "title").toLowerCase(Locale.ROOT);
                List<Map<String, Object>> all = new ArrayList<>();
                for (App app : apps.values()) {
                    if (!title.isEmpty() && app.name.toLowerCase(Locale.ROOT).contains(title)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("link", app.link());
                        m.put("logo", app.logo);
                        m.put("title", app.name);
                        m.put("desc", app.desc);
                        all.add(m);
                    }
                }
                return ok(page(all, num(req, "current_page", 1), num(req, "page_size", 20)));
            }
            case "/console/applet/findAppAdList":
                return ok(page(new ArrayList<>(), 1, 10));
            case "/console/applet/shareinfo": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("share_info", shareInfo.get(uid));
                return ok(m);
            }
            case "/console/applet/saveShareInfo":
                shareInfo.put(uid, str(req, "share_info"));
                return ok(null);
            case "/console/applet/getAppletDiscovery":
            case "/console/applet/saveAppletDiscovery":
                return ok(null);
            default:
                return null;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The client that started a QR login, from the clients added: code 0 and its data, else 404. */
    private static Map<String, Object> sdkLoginInfo(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String clientId = params.get("client_id");
        String[] client = clientId == null ? null : clients.get(clientId);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (client == null || params.getOrDefault("session_id", "").isEmpty()) {
            reply.put("code", 404);
            return reply;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("client_id", clientId);
        data.put("client_name", client[0]);
        data.put("client_type", "web");
        data.put("client_icon", client[1]);
        data.put("redirect_uri", client[2]);
        data.put("description", "");
        data.put("resource", "");
        reply.put("code", 0);
        reply.put("data", data);
        return reply;
    }

    // ---- The update server: which build of the app is the newest ----

    /** The key and cipher the app's update check reads the answer with (16-byte IV first, then AES-CBC of the JSON). */
    private static final String UPDATE_KEY = "PLACEHOLDER_KEY_";
    private static final java.security.SecureRandom random = new java.security.SecureRandom();
    /** The newest build published: version, download address, release notes; null while the app's own build is the newest. */
    private static Object[] latest;

    /** Publishes a build as the newest one; its file is served at the address's path. */
    public static synchronized void publishVersion(String version, String url, String... notes) {
        latest = new Object[]{version, url, notes};
    }

    /** Up to date unless a published build's version is above the one the app sends; then that build's notes, version and address. */
    private static byte[] checkUpdate(JsonObject req) {
        String asked = str(req, "Version");
        Map<String, Object> info = new LinkedHashMap<>();
        boolean newer = latest != null && compareVersions((String) latest[0], asked) > 0;
        info.put("uptodate", !newer);
        info.put("des", newer ? latest[2] : new String[0]);
        info.put("version", newer ? latest[0] : asked);
        info.put("url", newer ? latest[1] : "");
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE,
                    new javax.crypto.spec.SecretKeySpec(UPDATE_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new javax.crypto.spec.IvParameterSpec(iv));
            byte[] data = cipher.doFinal(gson.toJson(info).getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + data.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(data, 0, out, 16, data.length);
            return out;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Dotted versions compared part by part as numbers ("3.10" is above "3.9"); a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = part(x, i);
            long q = part(y, i);
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static void sendBytes(HttpExchange exchange, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
