package org.normebex.ui.main

import org.normebex.messenger.FileLog

/** The discover tab's moments strip failed to load: logged, the strip keeps what it shows. */
object MomentErrorCallback : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        FileLog.e(e)
    }
}
