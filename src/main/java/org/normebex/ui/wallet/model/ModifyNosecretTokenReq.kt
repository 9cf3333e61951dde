package org.normebex.ui.wallet.model

import org.normebex.messenger.AndroidUtilities

/**
 * Defaults to action "modify"; deviceId is fetched anew for every instance constructed.
 */
data class ModifyNosecretTokenReq(
    var pubkeyId:Int = 0,
    var token:String = "",
    var action:String = "modify",
    var deviceId:String = (AndroidUtilities.getDeviceId()),
    var payType:String = "nosecrectpay"
) : BaseRequest()
