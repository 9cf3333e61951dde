package org.normebex.messenger.support.fingerprint

import android.content.Context
import androidx.core.hardware.fingerprint.FingerprintManagerCompat

/** Whether this device can check a fingerprint: the sensor, and the fingerprints enrolled on it. */
class FingerprintSupport private constructor(private val manager: FingerprintManagerCompat) {

    fun isHardwareDetected(): Boolean = manager.isHardwareDetected

    fun hasEnrolledFingerprints(): Boolean = manager.hasEnrolledFingerprints()

    /** A sensor with at least one fingerprint enrolled. */
    fun isAvailable(): Boolean = isHardwareDetected() && hasEnrolledFingerprints()

    companion object {
        @JvmStatic
        fun from(context: Context): FingerprintSupport = FingerprintSupport(FingerprintManagerCompat.from(context))
    }
}
