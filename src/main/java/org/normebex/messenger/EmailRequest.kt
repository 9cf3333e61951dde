package org.normebex.messenger

import slider.SliderData

/**
 * Only keyId (the user's id) and action are required; the others default to empty or zero.
 */
data class EmailRequest(
    val keyId: Int,
    val action: String,
    val email: String = "",
    val oldemail: String? = "",
    val type: Int = 0,
    val code: String = "",
    val pwd: String? = "",
    val pubKeyId: Int = 0
) : SliderData
