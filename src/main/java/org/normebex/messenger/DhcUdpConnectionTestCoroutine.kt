/*
 * Times one UDP request to an address, with the packet built from account and cause, and returns
 * the elapsed milliseconds with the raw response.
 */
package org.normebex.messenger

@Suppress("PrivatePropertyName")
internal object DhcUdpConnectionTestCoroutine {

    suspend operator fun invoke(
        currentAccount: Int, cause: ObtainAddress.Cause?, addressInfo: ObtainAddress.AddressInfo
    ): Pair<Long, ByteArray> {
        val obtainAddressPacket = ObtainAddress.buildRequestPacket(currentAccount, cause, 1)

        // Only the send is timed, not packet building.
        val startTimeMillis = System.currentTimeMillis()
        val response = ObtainAddress.sendUdpRequest(addressInfo, obtainAddressPacket)
        val endTimeMillis = System.currentTimeMillis()
        val durationTime = endTimeMillis - startTimeMillis

        return Pair(durationTime, response)
    }
}
