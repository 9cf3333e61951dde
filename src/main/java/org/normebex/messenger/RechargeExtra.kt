/*
 * Pairs an integer channel with an integer fee as SliderData, with no range checks.
 */
package org.normebex.messenger

import slider.SliderData

data class RechargeExtra(
    val channel: Int,
    val fee: Int
) : SliderData
