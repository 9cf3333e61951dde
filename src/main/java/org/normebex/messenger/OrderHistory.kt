package org.normebex.messenger

import java.io.Serializable

/**
 * One record of the fiat wallet's money details: [tradeId] orders the records (the paging cursor),
 * [createTime] is "yyyy-MM-dd HH:mm:ss" in the asked time zone, [amount] is in yuan, [orderType] the
 * kind (1 transfer, 2 red packet, 3 refund, 4 top-up, 5 withdrawal, 6 payment, 7 receipt),
 * [action] the service's action flag ([KIND_ACTIONS], [ACTION_TRADE]) and [data] its JSON details.
 */
data class OrderHistory(
    val tradeId: Long = 0L,
    val orderId: String = "",
    val createTime: String = "",
    val amount: Double = 0.0,
    val orderType: Long = 0L,
    val status: String = "",
    val userId: Long = 0L,
    val action: Long = 0L,
    val data: String = ""
) : Serializable {
    companion object {
        /**
         * The action flag of each kind of record, in the order of the kinds 1 to 7: a transfer
         * between users (0x80) and money paid to the user's collect code (1 shl 42) carry the
         * payer's remark.
         */
        @JvmField
        val KIND_ACTIONS = longArrayOf(0x80L, 0x4L, 0x8L, 0x1L, 0x2L, 0x20L, 1L shl 42)

        /** A trade's money: its data is a [TradeInfo] naming the action that started the trade. */
        const val ACTION_TRADE = 0x800000000L

        /** The kind (1 to 7) of a record with the action flag; a trade is a payment, 0 for none known. */
        @JvmStatic
        fun kindOf(action: Long): Long = if (action == ACTION_TRADE) 6L else (KIND_ACTIONS.indexOf(action) + 1).toLong()
    }
}
