package org.normebex.ui.components.qrCode

/** The text a QR scan decoded. */
class QrScanResult(val result: String)
