package org.normebex.ui.fans

/** An order paid to a fans page: what is bought, its amount and coin. */
class FansOrder(val title: String, val amount: String, val coinType: String)
