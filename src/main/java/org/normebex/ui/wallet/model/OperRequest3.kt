package org.normebex.ui.wallet.model

import org.normebex.messenger.AndroidUtilities

/**
 * Renews fingerprint pay (header 23) with the fingerpay token of the last set instead of a fresh
 * one: action "modify", like ModifyNosecretTokenReq for pay without password.
 */
data class OperRequest3(
    var pubkeyId: Int = 0,
    var pwd: String = "",
    var pubkey: String = "",
    var token: String = "",
    var action: String = "modify",
    var deviceId: String = (AndroidUtilities.getDeviceId()),
    var payType: String = "fingerpay"
) : BaseRequest()
