package org.normebex.messenger

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.coroutineScope
import okhttp3.OkHttpClient
import okhttp3.Request
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Finding the server's addresses: the backup servers named by the config hosts (UDP, then TCP),
 * the UDP probe hosts and the DNS-over-HTTPS lookups, all answering with a [ConfigInfo] as JSON.
 */
object ObtainAddress {

    private const val TIMEOUT_MS = 3000
    private const val CONNECT_WAIT_MS = 10_000L

    /** One address of a datacenter. */
    data class AddressInfo @JvmOverloads constructor(
        @JvmField val ip: String,
        @JvmField val port: Int,
        @JvmField val flags: Int = 0,
    ) {
        val address: String get() = ip
    }

    /** Why an address is looked for: the service in use and the server it failed on (host:port). */
    data class Cause(@JvmField val use: String?, @JvmField val srvHost: String)

    /** What a backup server tells: where to connect, and how. */
    data class ConfigInfo(
        val addresses: List<AddressInfo> = emptyList(),
        val secondaryAddresses: List<AddressInfo> = emptyList(),
        val backupAddresses: List<AddressInfo> = emptyList(),
        val protocol: String? = null,
        val secret: String? = null,
        val tag: String? = null,
    )

    @Volatile private var lastConnectTime = 0L
    @Volatile private var currentDataCenter: DataCenter? = null
    @Volatile private var backupConnecting = false
    @Volatile private var reportedConfig: ConfigInfo? = null

    private val http by lazy { OkHttpClient() }

    private fun setting(id: Int): List<String> =
        ApplicationLoader.applicationContext.resources.getStringArray(id).filter { it.isNotBlank() }

    fun configAddresses(): List<String> = setting(R.array.backup_config_hosts)

    fun configTcpAddresses(): List<String> = setting(R.array.backup_config_tcp_hosts)

    fun dohGoogleUrl(): String = ApplicationLoader.applicationContext.getString(R.string.doh_google_url)

    fun dohFlareUrl(): String = ApplicationLoader.applicationContext.getString(R.string.doh_flare_url)

    /** Keeps the config a check found (flag tells which check), for the lookup that waits on it. */
    fun reportResult(currentAccount: Int, flag: Int, info: ConfigInfo?) {
        FileLog.debug("address check $flag account $currentAccount: $info")
        if (info != null) reportedConfig = info
    }

    fun buildRequestPacket(currentAccount: Int, cause: Cause?, type: Int): ByteArray =
        Gson().toJson(mapOf("uid" to UserConfig.getInstance(currentAccount).clientUserId, "type" to type,
            "use" to cause?.use, "srvHost" to cause?.srvHost)).toByteArray()

    fun sendUdpRequest(addressInfo: AddressInfo, packet: ByteArray): ByteArray = DatagramSocket().use { socket ->
        socket.soTimeout = TIMEOUT_MS
        socket.send(DatagramPacket(packet, packet.size, InetSocketAddress(addressInfo.ip, addressInfo.port)))
        val reply = DatagramPacket(ByteArray(8192), 8192)
        socket.receive(reply)
        reply.data.copyOf(reply.length)
    }

    private fun parse(reply: ByteArray?): ConfigInfo? =
        runCatching { Gson().fromJson(String(reply!!), ConfigInfo::class.java) }.getOrNull()

    /** Asks a config host over UDP. */
    fun requestConfigInfo(currentAccount: Int, addressInfo: AddressInfo, cause: Cause?): ConfigInfo? =
        runCatching { parse(sendUdpRequest(addressInfo, buildRequestPacket(currentAccount, cause, 0))) }
            .onFailure { FileLog.error("config udp ${addressInfo.ip}", it) }.getOrNull()

    /** Asks a config host over TCP: the packet and the reply each go with their length first. */
    fun checkAddress(currentAccount: Int, addressInfo: AddressInfo, cause: Cause?): ConfigInfo? = runCatching {
        Socket().use { socket ->
            socket.connect(InetSocketAddress(addressInfo.ip, addressInfo.port), TIMEOUT_MS)
            socket.soTimeout = TIMEOUT_MS
            val packet = buildRequestPacket(currentAccount, cause, 0)
            DataOutputStream(socket.getOutputStream()).apply { writeInt(packet.size); write(packet); flush() }
            val input = DataInputStream(socket.getInputStream())
            parse(ByteArray(input.readInt()).also { input.readFully(it) })
        }
    }.onFailure { FileLog.error("config tcp ${addressInfo.ip}", it) }.getOrNull()

    fun udpCheck(addressInfo: AddressInfo): ConfigInfo? =
        requestConfigInfo(UserConfig.selectedAccount, addressInfo, null)

    /** A DNS-over-HTTPS lookup whose TXT answer holds the config. */
    fun dohCheck(url: String): ConfigInfo? = runCatching {
        http.newCall(Request.Builder().url(url).header("accept", "application/dns-json").build()).execute().use {
            JsonParser.parseString(it.body!!.string()).asJsonObject.getAsJsonArray("Answer")
                .firstNotNullOfOrNull { answer -> parse(answer.asJsonObject["data"].asString.trim('"').toByteArray()) }
        }
    }.onFailure { FileLog.error("doh $url", it) }.getOrNull()

    fun isWaitingConnect(): Boolean = System.currentTimeMillis() - lastConnectTime < CONNECT_WAIT_MS

    fun setLastConnectTime(time: Long) {
        lastConnectTime = time
    }

    fun setCurrentDataCenter(dataCenter: DataCenter) {
        currentDataCenter = dataCenter
    }

    /** The backup datacenter applied last. */
    fun getBackupDataCenter(): DataCenter? = currentDataCenter

    fun isBackupConnecting(): Boolean = backupConnecting

    fun setBackupConnecting(connecting: Boolean) {
        backupConnecting = connecting
    }

    suspend fun applyDatacenterAddress(currentAccount: Int, dataCenter: DataCenter) =
        ApplyDatacenterAddressCoroutine(dataCenter, currentAccount)

    suspend fun connectAddress(currentAccount: Int, configInfo: ConfigInfo?): Boolean =
        ConnectAddressCoroutine(configInfo, currentAccount)

    /** The config of the first config host that answers, else of the probes and lookups. */
    suspend fun getBackupAddressInfo(currentAccount: Int, cause: Cause?): ConfigInfo? = coroutineScope {
        reportedConfig = null
        addressFromConfigScope(currentAccount, cause ?: Cause(null, ""))
            ?: run { networkCheckAddressScope(currentAccount); reportedConfig }
    }

    /** Tests the backup addresses over UDP and applies the one that answers fastest. */
    suspend fun connectByCause(currentAccount: Int, cause: Cause?) {
        val dataCenter = getBackupDataCenter() ?: return
        val best = dataCenter.ips.mapNotNull { info ->
            runCatching { DhcUdpConnectionTestCoroutine(currentAccount, cause, info) }.getOrNull()
                ?.takeIf { it.second.isNotEmpty() }?.let { it.first to info }
        }.minByOrNull { it.first } ?: return
        applyDatacenterAddress(currentAccount, dataCenter.copy(ips = arrayListOf(best.second)))
    }
}
