/*
 * Holds a biometric auth mode number and its tip text as SliderData.
 */
package org.normebex.messenger

import slider.SliderData

data class BiometricAuthentication(
    val auth_mode: Int,
    val auth_tips: String
) : SliderData
