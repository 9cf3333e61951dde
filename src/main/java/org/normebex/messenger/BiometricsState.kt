/*
 * Wraps a single result string as SliderData, with no parsing or validation.
 */
package org.normebex.messenger

import slider.SliderData

data class BiometricsState(
    val result: String
) : SliderData
