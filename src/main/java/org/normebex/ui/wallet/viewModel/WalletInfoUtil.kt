/*
 * Reads one entry of a wallet info's list and throws a NullPointerException naming the given
 * context when that entry is null.
 */
package org.normebex.ui.wallet.viewModel

import org.normebex.ui.wallet.model.WalletModel

object WalletInfoUtil {
    /**
     * 通用安全访问工具，提供错误上下文
     */
    @JvmStatic
    fun requireInfoAt(
        info: WalletModel.WalletInfo,
        index: Int,
        context: String
    ): Any = info.info[index] ?: throw NullPointerException("$context must not be null")
}
