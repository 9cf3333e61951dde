/*
 * Keeps one WebSocket open to a wallet push endpoint, sends a ping every few seconds and hands
 * each incoming JSON event to the subscribers registered for its "active" type. ensureConnected
 * first fetches a token over the messenger connection, then opens the socket with that token in
 * the URL. On open, the retry counter is reset and every stored subscription is sent again. On
 * failure, the socket is dropped and a reconnect is scheduled with a growing delay. The subscribes
 * map is shared by caller threads and the socket listener, so every access locks on the map
 * itself.
 */
package org.normebex.ui.wallet.utils

import com.google.gson.Gson
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.UserConfig
import org.normebex.messenger.WalletCurrentUserInfo
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.wallet.model.WalletPushReq
import org.normebex.ui.wallet.model.WalletPushResp
import org.normebex.ui.wallet.model.WalletCurrentUserInfoReq
import org.normebex.ui.wallet.model.getWalletInfo

object WalletPush {
    private var socket: WebSocket? = null
    private var client: OkHttpClient? = null
    private const val heartbeatDelayMs = 3000L
    private var heartBeatJob: Job? = null
    val gson = Gson()
    private var reconnectAttempts = 0
    /**
     * Set while a token request is in flight so ensureConnected does not start a second one; it is
     * cleared from the request callback, hence volatile.
     */
    @Volatile
    private var tokenPending = false
    private var logTag = "WalletPush--"

    /**
     * Maps an event type to its subscribers; several subscribers may share one type and even the
     * same subscribeJson.
     */
    private var subscribes: HashMap<String, java.util.ArrayList<Subscription<*>>> = HashMap()

    /**
     * onMessage receives an instance of eventClass parsed from the whole message text, or null if
     * parsing yields none.
     */
    class Subscription<T> constructor(
        val type: String,
        val subscribeJson: String,
        val unsubscribeJson: String,
        val eventClass: Class<T>,
        val onMessage: (msg: Any?) -> Unit
    )
    private val heartActive = "heart"
    private val pingActive = "ping"

    private var listener = object : WebSocketListener() {

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            heartBeatJob?.cancel()
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)

            heartBeatJob?.cancel()
            closeSocket()
            // A non-null response means the handshake got an HTTP reply, which is treated as a
            // token problem, so a new token is fetched before reopening; without a reply the
            // socket reopens with the current token.
            scheduleReconnect(response != null)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)

            val active = gson.fromJson(text, WalletPushResp::class.java)
            // heart and ping replies only keep the link alive and go to no subscriber.
            if (active.active == heartActive || active.active == pingActive) {
            } else synchronized(subscribes) {
                for (key in subscribes.keys) {
                    // Empty keys are skipped, so an event with an empty active reaches no one;
                    // each matching subscriber gets its own parse of the text, run while the lock
                    // is held.
                    if (key.isNotEmpty() && key == active.active) {
                        subscribes[key]?.forEach {
                            it.onMessage(gson.fromJson(text, it.eventClass))
                        }
                    }
                }
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)

            // Resetting the counter makes the first retry after the next failure immediate.
            reconnectAttempts = 0

            // 启动心跳
            startHeartbeat()

            // 重新订阅所有
            synchronized(subscribes) { for (key in subscribes.keys) {
                // subscribe sends only when a socket exists, so this also delivers subscriptions
                // registered while disconnected.
                subscribes[key]?.forEach {
                    socket?.send(it.subscribeJson)
                }
            } }
        }
    }

    private fun openSocket() {
        client = OkHttpClient.Builder()
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .connectTimeout(3, TimeUnit.SECONDS)
            .build()


        socket = client?.newWebSocket(
            Request.Builder()
                .get()
                .url(MomentManager.getInstance().getWalletPushUrl() + "token=" + URLEncoder.encode(getWalletInfo().token, "UTF-8"))
                .build(),
            listener
        )
    }

    private fun scheduleReconnect(tokenError: Boolean) {
        // The counter is post-incremented, so attempt 0 waits 0 ms, attempt 5 waits 500 ms, and
        // from attempt 100 on the wait stays at 10000 ms.
        val delay = min(10000L, reconnectAttempts++ * 100L)
        AndroidUtilities.runOnUIThread( {
            if (tokenError) {
                fetchToken()
            } else {
                openSocket()
            }
        }, delay)
    }

    private fun fetchToken() {
        val connect = TLRPC2.ConnectionRequest()
        connect.header = 21L
        connect.data = WalletCurrentUserInfoReq().toJson()
        // 通过通道获取token
        tokenPending = true
        // The socket is reopened whatever the outcome; if no token arrives, the previous token is
        // used again.
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(connect) { response: TLObject?, _: TLRPC.RpcError? ->
            if (response is TLRPC.CaptchaAnswer) {
                if (!response.data.isNullOrEmpty()) {
                    val walletCurrentUserInfo = gson.fromJson(response.data, WalletCurrentUserInfo::class.java)
                    val token = walletCurrentUserInfo.token
                    getWalletInfo().token = token
                }
            }

            tokenPending = false
            openSocket()
        }

    }

    private fun startHeartbeat() {
        // A new job starts on each open; the first ping goes out after 3 s, then one every 3 s
        // until onClosed or onFailure cancels it.
        heartBeatJob = CoroutineScope(Dispatchers.IO).launch {
            delay(heartbeatDelayMs)
            while (true) {
                // 发送心跳包
                socket?.send(gson.toJson(WalletPushReq("ping")))
                delay(heartbeatDelayMs)
            }
        }
    }

    fun ensureConnected() {
        // A non-null socket means a connection is open or being opened.
        if (socket != null || tokenPending) {
            return
        }
        fetchToken()
    }

    fun closeSocket() {
        // Code 1000 is a normal closure; clearing the fields lets ensureConnected start a fresh
        // connection later.
        socket?.close(1000, null)
        socket = null
        client = null
    }

    fun subscribe(subscribe: Subscription<*>?) {
        if (subscribe == null) {
            return
        }

        synchronized(subscribes) {
            // The subscriber is stored even without a socket and is sent on the next open.
            var list = subscribes.getOrPut(subscribe.type) {
                java.util.ArrayList()
            }
            list.add(subscribe)
        }

        socket?.send(subscribe.subscribeJson)
    }

    fun unsubscribe(subscribe: Subscription<*>?) {
        if (subscribe == null) {
            return
        }

        var contains = false
        synchronized(subscribes) {
            // An unknown type returns without sending any cancel.
            var list = subscribes[subscribe.type] ?: return
            list.remove(subscribe)

            // The cancel is sent only if no remaining subscriber shares both type and subscribeJson.
            for (i in list) {
                if (i.type == subscribe.type && i.subscribeJson == subscribe.subscribeJson) {
                    contains = true
                    break
                }
            }
        }

        if (contains == false) {
            // 判断还有没有其他订阅
            socket?.send(subscribe.unsubscribeJson)
        }

    }
}
