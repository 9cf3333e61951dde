package org.normebex.messenger

import java.io.Serializable

/**
 * One record of the fiat wallet's money details: [tradeId] orders the records (the paging cursor),
 * [createTime] is "yyyy-MM-dd HH:mm:ss" in the asked time zone, [amount] is in yuan, [orderType] the
 * kind (1 transfer, 2 red packet, 3 refund, 4 top-up, 5 withdrawal, 6 payment, 7 receipt),
 * [action] the service's action flags and [data] its JSON details.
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
) : Serializable
