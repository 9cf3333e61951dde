package org.normebex.messenger

/**
 * A row of the money details list: a month's header ([monthSum] set, [key] the month) or one of
 * its records ([orderHistories] set, [key] its year and month).
 */
data class OrderListItem(
    val key: String,
    val monthSum: MonthSum?,
    val orderHistories: OrderHistory?,
    var isEnd: Boolean = false
)
