/*
 * Checks for an intercepting proxy by trying a TCP connect to a probe address on port 80 with a
 * 2-second timeout, and counts a completed connect as a proxy being present. checkProxy runs the
 * probe on the IO dispatcher and then switches to Main to deliver the result. After the callback
 * it cancels proxyScope through destroy, so each instance is meant for a single check.
 */
package org.normebex.tgnet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.normebex.messenger.FileLog
import java.net.InetSocketAddress
import java.net.Socket

class Proxy {
    companion object {
        private const val PROXY_PORT = 80
        private const val DEFAULT_ADDRESS = "240.0.0.1"
        private const val CONNECT_TIMEOUT_MS = 2000
    }

    private val proxyScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * 通用代理检测 (自动判断）
     * @callback 在主线程返回结果
     * @param address 探测用 IP
     */
    @JvmOverloads
    fun checkProxy(address: String = DEFAULT_ADDRESS, callback: (Boolean) -> Unit) {
        // The blocking socket work runs on IO, so the main thread is never held for up to the 2000
        // ms timeout.
        proxyScope.launch(Dispatchers.IO) {
            val hasProxy = detectByInvalidIp(address)

            withContext(Dispatchers.Main) {
                callback.invoke(hasProxy)
                // Cancels the scope that is running this coroutine, after the callback has already
                // received the result.
                destroy()
            }
        }

    }

    /**
     * 检测当前设备是否存在系统代理
     * 通过连接到一个无效IP地址检测代理
     */
    private suspend fun detectByInvalidIp(address: String): Boolean = withContext(Dispatchers.IO) {
        FileLog.p("check proxy start")
        var hasSystemProxy = false

        try {
            // use closes the socket on every path, including when connect throws.
            Socket().use { socket ->
                val socketAddress = InetSocketAddress(address, PROXY_PORT)
                socket.connect(socketAddress, CONNECT_TIMEOUT_MS)
                // connect either returns with the socket connected or throws, so reaching this
                // check means the connect succeeded.
                if (socket.isConnected) {
                    hasSystemProxy = true
                    FileLog.p("has proxy $socketAddress")
                }
            }
        } catch (e: Exception) {
            FileLog.p("not proxy ${e.message}")
        }
        FileLog.p("check proxy end")
        hasSystemProxy
    }

    fun destroy() {
        try {
            proxyScope.cancel()
            FileLog.p("destroy proxyScope success")
        } catch (t: Throwable) {
            FileLog.x("destroy proxyScope failed ", t)
        }
    }
}
