package org.normebex.messenger.pwdRp

import com.google.gson.Gson
import org.normebex.ui.redpacket.jsondata.CoinInfo

/**
 * The JSON the password red packet requests carry (ConnectionRequest headers 50 to 55) and the
 * replies PwdRpController parses.
 */
open class RpRequest {
    fun toJson(): String = Gson().toJson(this)
}

/** Every reply: e is 0 on success, else an error code with its message; detail holds the result. */
class RpResponse<T>(val e: Int, val message: String, val detail: T)

/** Header 50: the sender's coins, allowed types, and the latest sent and received packets (limit of each). */
class PwdRpConfigRequest(val limit: Int) : RpRequest()

/** Header 51: a page of the sent or received history ("sent" or "recv") of one year. */
class PwdRpHistoryRequest(val type: String, val year: String, val offset: Int, val limit: Int) : RpRequest()

/** Header 52: a packet's detail. */
class ReceiveInfoRequest(val rpmId: String) : RpRequest()

/** Header 54: the packet that a claim password opens. */
class PwdCheckRequest(val pwd: String) : RpRequest()

/** Header 55: claims a share of a packet. */
class ReceiveRedPacketRequest(val rpmId: String) : RpRequest()

/**
 * Header 53: a packet to send. pwd is its claim password; password is the pay password, encrypted
 * with the key exchanged with the server, filled in just before it is sent.
 */
class PendingRedPacket(
    val time: String,
    val pwd: String,
    val rpm_type: Int,
    val recv_type: Int,
    val amount: Float,
    val count: Int,
    var password: String,
    val address: String?,
    val symbol: String,
    val message: String
) : RpRequest()

class RedPacketConfig(
    val currencys: ArrayList<CoinInfo> = arrayListOf(),
    val grpm_type: ArrayList<TypeItem> = arrayListOf(),
    val recv_type: ArrayList<TypeItem> = arrayListOf(),
    /** Whether the account has a pay password set. */
    val pw: Boolean = false,
    val token: String = "",
    val sent: ArrayList<RedPacketDetail> = arrayListOf(),
    val recv: ArrayList<RedPacketDetail> = arrayListOf(),
    val countLimit: String = "100",
    val groupLimit: String = "1000",
    val signalLimit: String = "200",
    val dayLimit: String = "3000",
    /** The sender's address a sent packet names. */
    val address: String = ""
) {
    class TypeItem(val type: Int = 0)
}

/** A sent packet, or the share of one that the user received, as the lists show it. */
class RedPacketDetail(
    val rpmid: String = "",
    val uid: Int = 0,
    val name: String = "",
    val rpm_type: Int = 0,
    val totalnum: Int = 0,
    val remainnum: Int = 0,
    val expire: Int = 0,
    val time: Long = 0,
    val amount: String = "",
    val coin_type: String = ""
) {
    val isAllReceived: Boolean
        get() = remainnum == 0

    val isExpired: Boolean
        get() = expire == 1
}

class RedPacketHistory(
    val data: ArrayList<RedPacketDetail> = arrayListOf(),
    val totalAmount: String = "0",
    val totalCount: Int = 0,
    val bestluckCount: Int = 0
)

/** The packet a claim password opens. */
class PwdCheckResult(
    val rpmId: String = "",
    val rpmType: Int = 0,
    val fromuid: Int = 0,
    val fromname: String = "",
    val message: String = "",
    /** 1 when every share is taken or the user already has one. */
    val robed: Int = 0
)

/** A packet's detail, with the shares taken so far. */
class PwdRpInfo(
    val rpmId: String = "",
    val rpmType: Int = 0,
    val fromUid: Int = 0,
    val name: String = "",
    val message: String = "",
    val symbol: String = "",
    /** What the user received, or for the sender what is left. */
    val amount: String = "0",
    val totalAmount: String = "0",
    val totalNumber: Int = 0,
    val robed: Int = 0,
    val expire: Int = 0,
    /** Seconds from sending until the last share was taken. */
    val totalTime: Int = 0,
    /** The claim password, for the sender only. */
    val tokenstring: String = "",
    val expireTime: Long = 0,
    val toUids: ArrayList<PwdRpItem> = arrayListOf()
)

/** One share taken. */
class PwdRpItem(
    val uid: Int = 0,
    val name: String = "",
    val number: String = "",
    val date: Long = 0,
    val bestluck: Int = 0
)

/** A sent packet's claim password and when it expires. */
class PwdTokenResult(val tokenstring: String = "", val expireTime: Long = 0)
