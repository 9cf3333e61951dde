/*
 * Response payload with an integer result and a required order_info.
 */
package org.normebex.ui.wallet.model

data class TransactionResData(
    var result:Int = 0,
    var order_info: OrderInfo
): BaseResponse()
