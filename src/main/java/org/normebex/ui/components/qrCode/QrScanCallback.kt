package org.normebex.ui.components.qrCode

/** What a scanning camera view reports to its screen. */
interface QrScanCallback {
    /** Whether the last frames were all dark, so that the screen offers its torch. */
    fun onDarkChanged(isDark: Boolean)

    fun onQrCodeScanned(text: String?)

    fun onCameraReady()
}
