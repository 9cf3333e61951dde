package org.normebex.messenger

import android.os.Build

/** What the device's system build is, as the update check reports it. */
object RomUtils {

    /** The maker's name in lower case, e.g. "google"; "unknown" when the build gives none. */
    @JvmStatic
    fun getChannel(): String {
        val maker = Build.MANUFACTURER
        return if (maker.isNullOrEmpty()) "unknown" else maker.lowercase()
    }

    /** Whether the device is a Huawei or Honor one, whose pay sheet keeps typed digits otherwise. */
    @JvmStatic
    fun isHuaweiOrHonor(): Boolean = getChannel() == "huawei" || getChannel() == "honor"
}
