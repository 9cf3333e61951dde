/*
 * Manages one OkHttp WebSocket whose URL a subclass supplies and forwards each event to an
 * optional listener. A failure, or a close with a code other than 1000, closes the socket and
 * schedules a new connect one second later, up to five attempts in a row. Any received message
 * resets that count.
 */
package org.normebex.tgnet

import java.nio.charset.Charset
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.normebex.messenger.FileLog

abstract class WebSocketClient {

    private var client : OkHttpClient? = null
    var listener : WebSocketListener? = null

    private var reconnectAttempts = 0
    private val maxRetries = 5
    protected var socket : WebSocket? = null

    init {
        client = OkHttpClient.Builder()
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .connectTimeout(3, TimeUnit.SECONDS)
            .build()

    }

    abstract val url : String


    /**
     * A fresh Timer for each attempt runs once after 1000 ms, cancels itself so its thread ends,
     * then calls connect.
     */
    private fun scheduleReconnect() {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                connect()
            }
        }, 1000)
    }


    private fun retryConnection(){
        closeSocket()
        // Once five retries have run with no message in between, further failures are not retried
        // until a message resets the count.
        if(reconnectAttempts>=maxRetries){
            return
        }
        reconnectAttempts++
        scheduleReconnect()
    }

    fun closeSocket(){
        // Code 1000 is the code that onClosed treats as a normal close and does not retry.
        socket?.close(1000, null)
        socket = null
    }

    /**
     * Starts the connection asynchronously and returns this at once so calls can be chained; the
     * socket field holds the new WebSocket.
     */
    fun connect(): WebSocketClient {
        FileLog.p("WebSocketClient url = "+url)
        socket = client?.newWebSocket(Request.Builder().url(url).build(), object :
            WebSocketListener(){
            override fun onOpen(webSocket: WebSocket, response: Response) {
                FileLog.p("WebSocketClient on open ")
                listener?.onOpen(webSocket,response)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // A received message shows the link works, so the retry count restarts at zero.
                reconnectAttempts = 0
                listener?.onMessage(webSocket,text)
                FileLog.p("WebSocketClient on message  ")
                FileLog.p("WebSocketClient on message $text")
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                listener?.onMessage(webSocket,bytes)
                reconnectAttempts = 0
                FileLog.p("WebSocketClient on message  ")
                FileLog.p("WebSocketClient on message ${bytes.string(Charset.defaultCharset())}")
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                listener?.onClosing(webSocket,code,reason)
                FileLog.p("WebSocketClient on closing ")
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                listener?.onClosed(webSocket,code,reason)
                // The listener sees the close first; a non-1000 code then goes through
                // retryConnection, which also clears the socket reference.
                if(code!=1000){
                    retryConnection()
                }
                FileLog.p("WebSocketClient on close ")
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                listener?.onFailure(webSocket,t,response)
                retryConnection()
                FileLog.p("WebSocketClient on failure ")
            }

        })
        return this
    }

    fun sendText(data : String): Boolean? {
        // Null when no socket is set; otherwise OkHttp's result, which is false when the message
        // cannot be queued.
        return socket?.send(data)
    }

}
