package org.normebex.messenger

/**
 * The details of one money-details record (the order detail request's reply): its kind
 * [typeCode] (as [OrderHistory.orderType]), its time as text ([timeString], "yyyy-MM-dd HH:mm:ss"
 * in UTC) or, when that is empty, in seconds ([timestamp]), the [orderNumber], the record's action
 * [flag] and the payer's [remark].
 */
data class TransactionRecord(
    val typeCode: Long = 0L,
    val timeString: String = "",
    val timestamp: Long = 0L,
    val orderNumber: String = "",
    val flag: Long = 0L,
    val remark: String = ""
)
