package org.normebex.ui.wallet.model

import org.normebex.messenger.AndroidUtilities

/** Turns fingerprint pay off (header 23); the screen sends it with key id 0 and empty fields. */
data class CaptchaRequest2(
    var pubkeyId: Int = 0,
    var pwd: String = "",
    var pubkey: String = "",
    var action: String = "cancel",
    var deviceId: String = (AndroidUtilities.getDeviceId()),
    var payType: String = "fingerpay"
) : BaseRequest()
