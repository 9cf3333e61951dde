package org.normebex.ui.wallet.model

/** Asks for the user's addresses of one coin (header 18). */
class AddressRequest(val coin_type: String) : BaseRequest()
