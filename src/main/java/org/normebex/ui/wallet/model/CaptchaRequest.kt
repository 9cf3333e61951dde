package org.normebex.ui.wallet.model

import org.normebex.messenger.AndroidUtilities

/**
 * Turns fingerprint pay on (header 23): the pay password encrypted with the exchanged key
 * pubkeyId, and the device key's public key (encrypted the same way) that later payments are
 * signed with.
 */
data class CaptchaRequest(
    var pubkeyId: Int = 0,
    var pwd: String = "",
    var pubkey: String = "",
    var action: String = "set",
    var deviceId: String = (AndroidUtilities.getDeviceId()),
    var payType: String = "fingerpay"
) : BaseRequest()
