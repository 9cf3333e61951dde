package org.normebex.ui.wallet.model

/** The wallet's main info request (header 6): no parameters besides the common ones. */
class MainInfoRequest : BaseRequest()
