/*
 * Request payload for the "set" action, sending pwd and pubkey for a pubkey id.
 */
package org.normebex.ui.wallet.model

import org.normebex.messenger.AndroidUtilities

data class NosecretpaySetReq(
    var pubkeyId:Int = 0,
    var pwd:String = "",
    var pubkey: String = "",
    var action:String = "set",
    var deviceId:String = (AndroidUtilities.getDeviceId()),
    var payType:String = "nosecrectpay"
) : BaseRequest()
