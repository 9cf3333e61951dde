package org.normebex.ui.transaction

import org.normebex.messenger.LocaleController
import x260ky.m720gs.a2m0t.wz00h.R

/** The other side paid a guaranteed trade: the trade is done. Done closes it. */
class TransactionResultActivity : DealResultActivity() {

    override fun resultText(): String =
        LocaleController.getString("GuaranteedTradingSuccessful", R.string.GuaranteedTradingSuccessful)
}
