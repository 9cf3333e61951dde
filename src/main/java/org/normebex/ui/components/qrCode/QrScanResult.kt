package org.normebex.ui.components.qrCode

/** The text a QR scan decoded. */
class QrScanResult(@JvmField val text: String) {
    val result: String
        get() = text
}
