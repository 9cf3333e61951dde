/*
 * A wallet result that wraps a WithdrawLimitData value and adds no members.
 */
package org.normebex.messenger

data class WithdrawLimit(
    val data: WithdrawLimitData
) : WalletResult()
