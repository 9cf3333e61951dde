package org.normebex.messenger

/**
 * The slider captcha's challenge as the server sends it in captcha_para.data: the background image
 * url, the puzzle piece url and the piece's y in the 960x540 image space.
 */
data class CaptchaSliderData(
    val bg: String?,
    val fg: String?,
    val y: Float,
)
