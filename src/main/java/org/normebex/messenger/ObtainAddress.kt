package org.normebex.messenger

/** Finding the server's addresses. */
object ObtainAddress {

    /** One address of a datacenter. */
    data class AddressInfo @JvmOverloads constructor(
        @JvmField val ip: String,
        @JvmField val port: Int,
        @JvmField val flags: Int = 0,
    )
}
