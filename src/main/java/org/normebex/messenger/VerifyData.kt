/*
 * Holds two strings, href and k, as SliderData, and validates neither of them.
 */
package org.normebex.messenger

import slider.SliderData

data class VerifyData(
    val href: String,
    val k: String
) : SliderData
