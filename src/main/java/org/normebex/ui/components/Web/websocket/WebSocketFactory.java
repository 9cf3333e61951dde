package org.normebex.ui.components.Web.websocket;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * WebSockets for a game page, handed to it as the JavaScript object WebSocketFactory:
 * getInstance(url) opens one and returns its id, send(id, text) and close(id) use it. What happens
 * on a socket reaches the page as window.onWebSocketEvent(id, type, data) with type open, message,
 * close or error.
 */
public class WebSocketFactory {

    private final Handler handler;
    private final WebView webView;
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();

    public WebSocketFactory(Handler handler, WebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    @JavascriptInterface
    public String getInstance(String url) {
        String id = "ws" + nextId.incrementAndGet();
        Request request = new Request.Builder().url(url).build();
        sockets.put(id, client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                dispatch(id, "open", "");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                dispatch(id, "message", text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                sockets.remove(id);
                dispatch(id, "close", reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets.remove(id);
                dispatch(id, "error", String.valueOf(t.getMessage()));
            }
        }));
        return id;
    }

    @JavascriptInterface
    public boolean send(String id, String text) {
        WebSocket socket = sockets.get(id);
        return socket != null && socket.send(text);
    }

    @JavascriptInterface
    public void close(String id) {
        WebSocket socket = sockets.remove(id);
        if (socket != null) {
            socket.close(1000, null);
        }
    }

    /** Closes the sockets still open and lets the client's threads end, for a page that has closed. */
    public void closeAll() {
        for (String id : sockets.keySet()) {
            close(id);
        }
        client.dispatcher().executorService().shutdown();
    }

    private void dispatch(String id, String type, String data) {
        String script = "window.onWebSocketEvent && window.onWebSocketEvent(" + JSONObject.quote(id) + ","
                + JSONObject.quote(type) + "," + JSONObject.quote(data == null ? "" : data) + ");";
        handler.post(() -> webView.evaluateJavascript(script, null));
    }
}
