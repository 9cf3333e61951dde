/*
 * Groups four integer fields describing a failed payment, exposed as SliderData, without range
 * checks.
 */
package org.normebex.messenger

import slider.SliderData

data class PayFailureInfo(
    val resultCode: Int,
    val errnoForIm: Int,
    val errortimes: Int,
    val freezeTime: Int
) : SliderData
