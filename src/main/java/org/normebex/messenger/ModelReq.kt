package org.normebex.messenger

/** The pay-password and pay-email requests of the wallet's payment service. */
object ModelReq {
    data class SetPwdRequest(val uid: Int, val password: String, val pubkeyid: Int)

    data class ChangePwdRequest(val uid: Int, val code: String, val password: String, val pubkeyid: Int, val type: Int, val email: String)

    data class BindEmailRequest(val uid: Int, val token: String, val password: String, val pubkeyid: Int)

    data class GetEmailCodeRequest(val uid: Int, val action: String, val email: String, val type: Int)

    /** Checks the email code; the reply opens setting a new pay password. */
    data class VerifyRequest(val uid: Int, val code: String, val type: Int, val email: String, val action: String = "verify")

    /** Asks for the account's pay email. */
    data class CheckRequest(val uid: Int, val action: String)

    /** Asks for the fiat wallet's balance. */
    data class InfoReq(val keyid: Long)

    /** Asks for the fiat wallet's records of a month, counted in the time zone given. */
    data class RecordReq(val keyid: Long, val year: Int, val month: Int, val timezone: String, val page: Int)

    /**
     * A page of the money details: records of [orderType] (0 all) from [startTime] up to, not
     * including, [endTime] ("yyyyMMdd", empty for no bound), older than [tradeIdEnd] (0 from the
     * newest), at most [count].
     */
    data class OrderPageRequest(val uid: Int, val startTime: String, val endTime: String, val timezone: String,
                                val orderType: Int, val tradeIdStart: Long, val tradeIdEnd: Long, val count: Int)

    /** Asks for the sums of a month's records of [orderType] (0 all). */
    data class MonthOrderRequest(val uid: Int, val year: Int, val month: Int, val timezone: String, val orderType: Int)

    /** Asks for the details of the user's record [orderId] with the action flag [action]. */
    data class OrderRequest(val uid: Int, val orderId: String, val action: Long)
}
