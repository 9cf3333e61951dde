package org.normebex.messenger

/** A datacenter: its id and the addresses it is reached at. */
data class DataCenter @JvmOverloads constructor(
    @JvmField val id: Int,
    @JvmField val ips: ArrayList<ObtainAddress.AddressInfo>,
    @JvmField val isTls: Boolean,
    @JvmField val secret: String? = null,
    @JvmField val tag: String? = null,
)
