/*
 * Subclasses BaseResponse, adding a single non-null data field holding the ThirdPartyClientData.
 */
package org.normebex.messenger

data class ThirdPartyClientInfo(
    val data: ThirdPartyClientData
) : BaseResponse()
